package com.zalrilin.alarmclock.entity;

public class RemindHistoryEntity extends BaseEntity {
}
