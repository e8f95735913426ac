// Stand-in for the Umeng social share SDK: keeps the content and image to share; postShare logs the post
// (no network) and reports onStart, then onComplete with status 200.
package com.umeng.socialize.controller;

import android.content.Context;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;

public class UMSocialService {

	private static final String TAG = "UMSocialService";

	/** Share settings; the share stand-in needs no sign-in handler. */
	public static class Config {
		public void setSsoHandler(SinaSsoHandler handler) {
		}
	}

	private final Config config = new Config();
	private String content;
	private UMImage image;

	public Config getConfig() {
		return config;
	}

	public void setShareContent(String content) {
		this.content = content;
	}

	public void setShareImage(UMImage image) {
		this.image = image;
	}

	public void postShare(Context context, SHARE_MEDIA platform, SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		Log.i(TAG, "share to " + platform + ": " + content + (image != null ? " (with image)" : ""));
		listener.onComplete(platform, 200, new SocializeEntity());
	}
}
