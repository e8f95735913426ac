// Stand-in for the Umeng social share SDK: what a finished share hands back (the text and image that were posted).
package com.umeng.socialize.bean;

public class SocializeEntity {

	final String content;
	final Object image;

	public SocializeEntity(String content, Object image) {
		this.content = content;
		this.image = image;
	}
}
