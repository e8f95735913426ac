// Stand-in for the Sina Weibo SDK: the app key and redirect address a sign-in is made for; the sign-in
// stand-in needs neither.
package com.weibo.sdk.android;

public class Weibo {

	public static Weibo getInstance(String appKey, String redirectUrl) {
		return new Weibo();
	}
}
