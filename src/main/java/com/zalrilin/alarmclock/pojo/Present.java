/*
 * Holds one gift from the goods list as a serializable object with no logic: its id, name, price,
 * picture URL and popularity.
 */
package com.zalrilin.alarmclock.pojo;

import java.io.Serializable;

/**
 * 礼物 (goods list item)
 */
public class Present implements Serializable {

	private long id;
	private String name;
	private int price;
	/**
	 * Returned by getUrl exactly as set; no media prefix is added here.
	 */
	private String url;
	private int popularity;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public int getPrice() {
		return price;
	}

	public void setPrice(int price) {
		this.price = price;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getPopularity() {
		return popularity;
	}

	public void setPopularity(int popularity) {
		this.popularity = popularity;
	}
}
