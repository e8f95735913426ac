package com.zalrilin.alarmclock.pojo;

import com.zalrilin.alarmclock.util.StringUtil;

import java.io.Serializable;

/**
 * 收到的礼物: one gift log (sender, goods, time) or, in a friend space, one goods kind with its count.
 */
public class PresentMessage extends BasePojo implements Serializable {

	private long presentId;
	private String goodsName;
	private String goodsUrl;
	private int presentNumber;
	private String create_time;
	private int popularity;
	private String type;

	public void setPresentId(long presentId) {
		this.presentId = presentId;
	}

	public void setGoodsName(String goodsName) {
		this.goodsName = goodsName;
	}

	public void setGoodsUrl(String goodsUrl) {
		this.goodsUrl = goodsUrl;
	}

	/**
	 * A relative picture path gets the media prefix.
	 */
	public String getGoodsFullUrl() {
		if (StringUtil.isBlank(goodsUrl) || StringUtil.startWith(goodsUrl, "http")) {
			return goodsUrl;
		}
		return String.format("%s%s", "http://s1.media.example/social", goodsUrl);
	}

	public int getPresentNumber() {
		return presentNumber;
	}

	public void setPresentNumber(int presentNumber) {
		this.presentNumber = presentNumber;
	}

	public String getCreate_time() {
		return create_time;
	}

	public void setCreate_time(String create_time) {
		this.create_time = create_time;
	}

	public void setPopularity(int popularity) {
		this.popularity = popularity;
	}

	public void setType(String type) {
		this.type = type;
	}
}
