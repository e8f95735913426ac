/*
 * Holds a member's profile, counters, relationship flags and push settings as filled by several
 * response parsers. getId and setId are redirected to BasePojo's memberId, so an id set either way
 * reads back from both. Several setters translate parser names or values: setResourceName fills
 * sourceName, setNewUser fills sinaFirstLogin, and setSecretVideoState turns a number into
 * showSecretVideo. The methods ending in Str format sex, age and place for display.
 */
package com.zalrilin.alarmclock.entity;

import com.zalrilin.alarmclock.pojo.BasePojo;
import com.zalrilin.alarmclock.util.StringUtil;

/**
 * 会员信息. Its id is the member id of BasePojo, which also holds the names and the avatar.
 */
public class MemberEntity extends BasePojo {

	private String uaiToken;
	private String coverUrl;
	private String introduceVideoUrl;
	private long weiboUserId;
	// 0 保密, 1 男, 2 女
	private int sex;
	private int age;
	private String birthDay;
	private String constellation;
	private String signature;
	private String province;
	private int provinceId;
	private String city;
	private int cityId;
	private String district;
	private int sourceID;
	// SourceName: set by the login/space parsers as sourceName, by the search parser as resourceName
	private String sourceName;
	/**
	 * Counters default to 0 and are stored as given; nothing here keeps them non-negative.
	 */
	private int popularityNumber;
	private int fansNumber;
	private int presentNumber;
	private int loveNumber;
	private int goodNumber;
	private int virtualCurrency;
	// 0 none, 1 following, 2 mutual
	private int follow;
	/**
	 * relationship is an int separate from follow, and nothing here keeps the two in step.
	 */
	private int relationship;
	private boolean fans;
	private boolean attention;
	private boolean defaultFollow;
	private boolean hasInvite;
	// NewUser at login: a new Sina user sees the recommend screens
	private boolean sinaFirstLogin;
	// IsExistSecretVideo: 1 shows the secret video mark
	private boolean showSecretVideo;
	private boolean allowMessage;
	private boolean quietlyLike;
	private boolean bindSinaWeibo;
	private boolean bindMobile;
	/**
	 * Push switches are kept as ints exactly as set; no range is checked here.
	 */
	private int receiveLikePush;
	private int receiveMessagePush;
	private int receiveFollowPush;
	private int receiveVideoPush;
	// 我的助手列表中的助手ID
	private long assistantId;

	/**
	 * The id lives only in BasePojo's memberId, not in a separate field, so getId and getMemberId
	 * cannot disagree.
	 */
	public Long getId() {
		return getMemberId();
	}

	/**
	 * Both setId overloads forward to setMemberId, one with a primitive value and one with a boxed
	 * value.
	 */
	public void setId(long id) {
		setMemberId(id);
	}

	public void setId(Long id) {
		setMemberId(id);
	}

	public String getUaiToken() {
		return uaiToken;
	}

	public void setUaiToken(String uaiToken) {
		this.uaiToken = uaiToken;
	}

	/**
	 * The same picture for the grid, which shows it uncropped.
	 */
	public String getAvatarUrl2() {
		// Returns exactly getAvatarUrl, so any change to the avatar URL shows here too.
		return getAvatarUrl();
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}

	public void setIntroduceVideoUrl(String introduceVideoUrl) {
		this.introduceVideoUrl = introduceVideoUrl;
	}

	public long getWeiboUserId() {
		return weiboUserId;
	}

	public void setWeiboUserId(long weiboUserId) {
		this.weiboUserId = weiboUserId;
	}

	public int getSex() {
		return sex;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}

	/**
	 * "" for a value outside 0 to 2.
	 */
	public String getSexStr() {
		// A member built without a sex value keeps the default 0 and so reads 保密, not an empty
		// string.
		switch (sex) {
		case 0:
			return "保密";
		case 1:
			return "男";
		case 2:
			return "女";
		default:
			return "";
		}
	}

	public int getAge() {
		return age;
	}

	public void setAge(int age) {
		this.age = age;
	}

	/**
	 * "" when no age is known.
	 */
	public String getAgeStr() {
		// The default age 0, and any negative value, count as unknown.
		return age > 0 ? String.valueOf(age) : "";
	}

	public String getBirthDay() {
		return birthDay;
	}

	public void setBirthDay(String birthDay) {
		this.birthDay = birthDay;
	}

	public String getConstellation() {
		return constellation;
	}

	public void setConstellation(String constellation) {
		this.constellation = constellation;
	}

	public String getSignature() {
		return signature;
	}

	public void setSignature(String signature) {
		this.signature = signature;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public int getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(int provinceId) {
		this.provinceId = provinceId;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getCityId() {
		return cityId;
	}

	public void setCityId(int cityId) {
		this.cityId = cityId;
	}

	public String getDistrict() {
		return district;
	}

	/**
	 * Province and city joined by a space; blank parts are left out.
	 */
	public String getCityStr() {
		StringBuilder sb = new StringBuilder();
		if (StringUtil.isNotBlank(province)) {
			sb.append(province);
		}
		if (StringUtil.isNotBlank(city)) {
			// The space is added only when province is already in the builder: 广东 and 深圳 give 广东
			// 深圳, while city alone gives just the city.
			sb.append(sb.length() > 0 ? " " : "").append(city);
		}
		return sb.toString();
	}

	public void setSourceID(int sourceID) {
		this.sourceID = sourceID;
	}

	public void setSourceName(String sourceName) {
		this.sourceName = sourceName;
	}

	/**
	 * Writes the same field as setSourceName, so whichever setter runs last wins.
	 */
	public void setResourceName(String resourceName) {
		this.sourceName = resourceName;
	}

	public int getPopularityNumber() {
		return popularityNumber;
	}

	public void setPopularityNumber(int popularityNumber) {
		this.popularityNumber = popularityNumber;
	}

	public int getFansNumber() {
		return fansNumber;
	}

	public void setFansNumber(int fansNumber) {
		this.fansNumber = fansNumber;
	}

	public int getPresentNumber() {
		return presentNumber;
	}

	public void setPresentNumber(int presentNumber) {
		this.presentNumber = presentNumber;
	}

	public int getLoveNumber() {
		return loveNumber;
	}

	public void setLoveNumber(int loveNumber) {
		this.loveNumber = loveNumber;
	}

	public void setGoodNumber(int goodNumber) {
		this.goodNumber = goodNumber;
	}

	public int getVirtualCurrency() {
		return virtualCurrency;
	}

	public void setVirtualCurrency(int virtualCurrency) {
		this.virtualCurrency = virtualCurrency;
	}

	public int getFollow() {
		return follow;
	}

	public void setFollow(int follow) {
		this.follow = follow;
	}

	public int getRelationship() {
		return relationship;
	}

	public void setRelationship(int relationship) {
		this.relationship = relationship;
	}

	public void setFans(boolean fans) {
		this.fans = fans;
	}

	public boolean isAttention() {
		return attention;
	}

	public void setAttention(boolean attention) {
		this.attention = attention;
	}

	public boolean isDefaultFollow() {
		return defaultFollow;
	}

	public void setDefaultFollow(boolean defaultFollow) {
		this.defaultFollow = defaultFollow;
	}

	public boolean isHasInvite() {
		return hasInvite;
	}

	public void setHasInvite(boolean hasInvite) {
		this.hasInvite = hasInvite;
	}

	public boolean isSinaFirstLogin() {
		return sinaFirstLogin;
	}

	/**
	 * The field is named for the Sina first login but is filled from the NewUser value, and
	 * isSinaFirstLogin returns it.
	 */
	public void setNewUser(boolean newUser) {
		this.sinaFirstLogin = newUser;
	}

	public boolean isShowSecretVideo() {
		return showSecretVideo;
	}

	public void setSecretVideoState(int secretVideoState) {
		// Only exactly 1 shows the mark; 0, 2 or any other value gives false.
		this.showSecretVideo = secretVideoState == 1;
	}

	public boolean isAllowMessage() {
		return allowMessage;
	}

	public void setAllowMessage(boolean allowMessage) {
		this.allowMessage = allowMessage;
	}

	public void setQuietlyLike(boolean quietlyLike) {
		this.quietlyLike = quietlyLike;
	}

	public void setBindSinaWeibo(boolean bindSinaWeibo) {
		this.bindSinaWeibo = bindSinaWeibo;
	}

	public void setBindMobile(boolean bindMobile) {
		this.bindMobile = bindMobile;
	}

	public void setReceiveLikePush(int receiveLikePush) {
		this.receiveLikePush = receiveLikePush;
	}

	public int getReceiveMessagePush() {
		return receiveMessagePush;
	}

	public void setReceiveMessagePush(int receiveMessagePush) {
		this.receiveMessagePush = receiveMessagePush;
	}

	public int getReceiveFollowPush() {
		return receiveFollowPush;
	}

	public void setReceiveFollowPush(int receiveFollowPush) {
		this.receiveFollowPush = receiveFollowPush;
	}

	public int getReceiveVideoPush() {
		return receiveVideoPush;
	}

	public void setReceiveVideoPush(int receiveVideoPush) {
		this.receiveVideoPush = receiveVideoPush;
	}

	/**
	 * Reads 0 when no assistant was set, since the field is a primitive long.
	 */
	public long getAssistantId() {
		return assistantId;
	}

	public void setAssistantId(long assistantId) {
		this.assistantId = assistantId;
	}
}
