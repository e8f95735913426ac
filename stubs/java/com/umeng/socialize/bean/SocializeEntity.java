// Stand-in for the Umeng social share SDK: what a finished share hands back (the app reads nothing of it).
package com.umeng.socialize.bean;

public class SocializeEntity {
}
