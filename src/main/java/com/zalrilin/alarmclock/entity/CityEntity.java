package com.zalrilin.alarmclock.entity;

public class CityEntity extends BaseEntity {
}
