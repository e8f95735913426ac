// Stand-in for the Umeng social share SDK: keeps the content and image to share; postShare records the post
// (log line and in-memory list, no network) and reports onStart, then onComplete with status 200.
package com.umeng.socialize.controller;

import android.content.Context;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.SinaSsoHandler;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {

	private static final String TAG = "UMSocialService";

	/** Posts made so far, oldest first: "PLATFORM:content". */
	static final List<String> posts = new ArrayList<String>();

	/** Share settings; only the sign-in handler is kept. */
	public static class Config {
		SinaSsoHandler ssoHandler;

		public void setSsoHandler(SinaSsoHandler handler) {
			ssoHandler = handler;
		}
	}

	final String descriptor;
	private final Config config = new Config();
	private String content;
	private UMImage image;

	UMSocialService(String descriptor) {
		this.descriptor = descriptor;
	}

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
		synchronized (posts) {
			posts.add(platform + ":" + content);
		}
		Log.i(TAG, "share to " + platform + ": " + content + (image != null ? " (with image)" : ""));
		listener.onComplete(platform, 200, new SocializeEntity(content, image));
	}
}
