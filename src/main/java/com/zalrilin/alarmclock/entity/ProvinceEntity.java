package com.zalrilin.alarmclock.entity;

public class ProvinceEntity extends BaseEntity {
}
