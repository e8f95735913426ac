// Stand-in for the WeChat (Tencent mm) share SDK: a request to send a message to a chat or to Moments.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req {
		/** To a single chat. */
		public static final int WXSceneSession = 0;
		/** To Moments (timeline). */
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
