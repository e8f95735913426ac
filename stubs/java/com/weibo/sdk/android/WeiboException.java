// Stand-in for the Sina Weibo SDK: a sign-in that failed at the service.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
}
