// Stand-in for the Umeng social share SDK: marks Sina Weibo sign-in for sharing; the share stand-in needs no sign-in.
package com.umeng.socialize.sso;

public class SinaSsoHandler {
}
