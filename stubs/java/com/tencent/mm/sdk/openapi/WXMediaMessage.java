// Stand-in for the WeChat (Tencent mm) share SDK: a message with a title, description, thumbnail and web page.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(WXWebpageObject mediaObject) {
	}
}
