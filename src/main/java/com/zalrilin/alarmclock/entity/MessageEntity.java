package com.zalrilin.alarmclock.entity;

public class MessageEntity extends BaseEntity {
}
