// Stand-in for the WeChat (Tencent mm) share SDK: a share service with no WeChat app on this device. It reports
// WeChat as not installed; sendReq logs the request and returns true.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.util.Log;

public class WXAPIFactory {

	private static final String TAG = "WXAPI";

	public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
		return new IWXAPI() {
			private String registeredAppId;

			@Override
			public boolean registerApp(String id) {
				registeredAppId = id;
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				return false;
			}

			@Override
			public boolean isWXAppSupportAPI() {
				return false;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				Log.i(TAG, "app " + registeredAppId + " sends " + req.transaction + " to scene " + req.scene
						+ ": " + req.message.title);
				return true;
			}
		};
	}
}
