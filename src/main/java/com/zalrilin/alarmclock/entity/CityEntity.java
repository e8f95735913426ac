package com.zalrilin.alarmclock.entity;

import java.io.Serializable;

/**
 * 城市. Read from the serialized raw/uai_area file, so serialVersionUID must stay as it is.
 */
public class CityEntity extends BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long cityId;
	private String cityName;
	private Long provinceId;

	public Long getCityId() {
		return cityId;
	}

	public void setCityId(Long cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public Long getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(Long provinceId) {
		this.provinceId = provinceId;
	}
}
