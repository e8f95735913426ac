package com.zalrilin.alarmclock.pojo;

public class CommentMessage {
}
