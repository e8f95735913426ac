/*
 * Adapts an array to WheelAdapter, giving each element's toString as its text and a fixed maximum
 * length set at construction.
 */
package com.zalrilin.alarmclock.view;

public class WheelArrayAdapter<T> implements WheelAdapter{
	
	/**
	 * Returned by getMaximumLength when no length was given.
	 */
	public static final int DEFAULT_LENGTH = -1;
	
    private T[] items;
    private int length;
    
    public WheelArrayAdapter(T[] items, int length) {
        this.items = items;
        this.length = length;
    }
    
    public WheelArrayAdapter(T[] items) {
        this(items, DEFAULT_LENGTH);
    }
    
    @Override
    public String getItem(int index) {
        // An out-of-range index gives null instead of throwing; for example, index 3 on a
        // three-item array returns null.
        if (index >= 0 && index < items.length) {
            return items[index].toString();
        }
        return null;
    }
 
    @Override
    public int getItemsCount() {
        return items.length;
    }

	@Override
	public int getMaximumLength() {
		return length;
	}
}
