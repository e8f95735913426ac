package com.zalrilin.alarmclock.pojo;

import com.zalrilin.alarmclock.util.StringUtil;

import java.io.Serializable;

public class BasePojo implements Serializable {
	
	private Long memberId;
	private String uaiId;
	private String nickName;
	private String avatar;
	private String weiboNickName;
	private String weiboAvatar;

	
	

	public Long getMemberId() {
		return memberId;
	}

	public void setMemberId(Long memberId) {
		this.memberId = memberId;
	}

	public String getUaiId() {
		return uaiId;
	}

	public void setUaiId(String uaiId) {
		this.uaiId = uaiId;
	}

	/**
	 * Falls back to weiboNickName when nickName is blank, and to "" when both are blank, so this
	 * getter never returns null.
	 */
	public String getNickName() {
		if (StringUtil.isBlank(nickName)) {
			return StringUtil.isBlank(weiboNickName) ? "" : weiboNickName;
		}
		else{
			return nickName;
		}
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * @return the weiboNickName
	 */
	public String getWeiboNickName() {
		return weiboNickName;
	}

	/**
	 * @param weiboNickName the weiboNickName to set
	 */
	public void setWeiboNickName(String weiboNickName) {
		this.weiboNickName = weiboNickName;
	}

	/**
	 * @return the weiboAvatar
	 */
	public String getWeiboAvatar() {
		return weiboAvatar;
	}

	/**
	 * @param weiboAvatar the weiboAvatar to set
	 */
	public void setWeiboAvatar(String weiboAvatar) {
		this.weiboAvatar = weiboAvatar;
	}

    /**
     * 优爱头像
     */
    public String getAvatarUrl() {
        // Uses avatar only when it is non-blank and not the literal text "null". A value starting
        // with "http:" or "https:" is returned as is; any other value is appended to the media
        // base prefix. In every other case weiboAvatar is returned as stored, which may be null.
        return StringUtil.isNotBlank(avatar) && !StringUtil.equalsIgnoreCase(avatar, "null") ? ((StringUtil.startWith(avatar, "http:") || StringUtil.startWith(avatar, "https:")) ? this.avatar
                : String.format("%s%s", "http://s1.media.example/social", this.avatar)) : weiboAvatar;
	}
}
