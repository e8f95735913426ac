/*
 * Supplies a wheel with its item count, the text of each item by index, and a maximum length
 * value.
 */
package com.zalrilin.alarmclock.view;

public interface WheelAdapter {

    public int getItemsCount();

    public String getItem(int index);
    
    public int getMaximumLength();
}
