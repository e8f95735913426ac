/*
 * Carries one currency exchange option as plain data: the coins granted, the price, an extra bonus
 * amount, a key and a status, each with a getter and setter and no logic between them.
 */
package com.zalrilin.alarmclock.pojo;

import java.io.Serializable;

/**
 * 换金
 * 
 *
 */
public class Currency implements Serializable {
	
	private long id;
	private int  virtualCurrency;//换金币
	/**
	 * Price is a float, so amounts with cents may not be stored exactly.
	 */
	private float price;//价格
	private int extraCurrency;//优惠金额
	private String changKey;
	private int	status;
	
	public long getId() {
		return id;
	}
	public void setId(long id) {
		this.id = id;
	}
	
	public int getVirtualCurrency() {
		return virtualCurrency;
	}
	public void setVirtualCurrency(int virtualCurrency) {
		this.virtualCurrency = virtualCurrency;
	}
	public float getPrice() {
		return price;
	}
	public void setPrice(float price) {
		this.price = price;
	}
	public int getExtraCurrency() {
		return extraCurrency;
	}
	public void setExtraCurrency(int extraCurrency) {
		this.extraCurrency = extraCurrency;
	}
	public String getChangKey() {
		return changKey;
	}
	public void setChangKey(String changKey) {
		this.changKey = changKey;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	
	
	

}
