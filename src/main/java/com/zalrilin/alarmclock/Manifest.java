/*
 * Exposes the app's custom permission name as a compile-time string constant.
 */
package com.zalrilin.alarmclock;

public final class Manifest {
    public static final class permission {
        public static final String JPUSH_MESSAGE="com.zalrilin.alarmclock.permission.JPUSH_MESSAGE";
    }
}
