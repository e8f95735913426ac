package com.zalrilin.alarmclock.entity;

public class MemberEntity extends BaseEntity {
}
