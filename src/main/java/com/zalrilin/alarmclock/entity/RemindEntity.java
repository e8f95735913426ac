package com.zalrilin.alarmclock.entity;

public class RemindEntity extends BaseEntity {
}
