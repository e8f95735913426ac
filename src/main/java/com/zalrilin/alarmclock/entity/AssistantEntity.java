package com.zalrilin.alarmclock.entity;

public class AssistantEntity extends BaseEntity {
}
