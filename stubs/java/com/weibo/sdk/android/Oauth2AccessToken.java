// Stand-in for the Sina Weibo SDK: a sign-in token and the time it expires.
package com.weibo.sdk.android;

public class Oauth2AccessToken {

	final String token;
	/** Milliseconds since the epoch; 0 when expiresIn is not a number. */
	final long expiresTime;

	public Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		long expires = 0;
		try {
			expires = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
		} catch (NumberFormatException e) {
		}
		this.expiresTime = expires;
	}
}
