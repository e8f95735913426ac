// Stand-in for the Sina Weibo SDK: a sign-in that failed on the device.
package com.weibo.sdk.android;

public class WeiboDialogError extends Exception {
}
