// Stand-in for the Umeng social share SDK: the share targets the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
	SINA
}
