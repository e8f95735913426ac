/*
 * Serializable base holding a nullable Long id; setId(long) boxes its argument, so it never stores
 * null.
 */
package com.zalrilin.alarmclock.entity;

import java.io.Serializable;

public class BaseEntity implements Serializable {
	private static final long serialVersionUID = 1L;

	private Long id;

	public Long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setId(Long id) {
		this.id = id;
	}
}
