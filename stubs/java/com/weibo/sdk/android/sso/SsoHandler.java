// Stand-in for the Sina Weibo SDK sign-in: no Weibo app or server is reached. authorize() completes at once
// for the user chosen by Java system properties weibo.uid / weibo.token (defaults 1900000001 / token-<uid>),
// or is cancelled when weibo.cancel is "true".
package com.weibo.sdk.android.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.weibo.sdk.android.Weibo;
import com.weibo.sdk.android.WeiboAuthListener;

public class SsoHandler {

	/** Lifetime of a token given out here, in seconds. */
	static final String EXPIRES_IN = "86400";

	public SsoHandler(Activity activity, Weibo weibo) {
	}

	public void authorize(WeiboAuthListener listener) {
		if ("true".equals(System.getProperty("weibo.cancel"))) {
			listener.onCancel();
			return;
		}
		String uid = System.getProperty("weibo.uid", "1900000001");
		Bundle values = new Bundle();
		values.putString("access_token", System.getProperty("weibo.token", "token-" + uid));
		values.putString("expires_in", EXPIRES_IN);
		values.putString("uid", uid);
		listener.onComplete(values);
	}

	/** authorize() never leaves for another screen, so there is no result to take. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
