package com.zalrilin.alarmclock.entity;

public class RemindMemoEntity extends BaseEntity {
}
