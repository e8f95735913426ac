// Stand-in for the Sina Weibo SDK: a sign-in token (the app only keeps it).
package com.weibo.sdk.android;

public class Oauth2AccessToken {

	public Oauth2AccessToken(String token, String expiresIn) {
	}
}
