package com.zalrilin.alarmclock.entity;

import java.util.ArrayList;

/**
 * 省份. Read from the serialized raw/uai_area file, so serialVersionUID must stay as it is.
 */
public class ProvinceEntity extends BaseEntity {
	private static final long serialVersionUID = 1L;

	private Long provinceId;
	private String provinceName;
	private ArrayList<CityEntity> items;

	public Long getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(Long provinceId) {
		this.provinceId = provinceId;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public ArrayList<CityEntity> getItems() {
		return items;
	}
}
