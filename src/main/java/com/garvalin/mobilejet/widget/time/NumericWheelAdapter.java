/*
 * Wheel adapter for a range of consecutive integers, each formatted with an optional String.format
 * pattern.
 */
package com.garvalin.mobilejet.widget.time;

/**
 * minValue..maxValue 的整数，format 为 null 时直接显示数字。
 */
public class NumericWheelAdapter implements WheelAdapter {

	private int minValue;
	private int maxValue;
	private String format;

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		// The range is inclusive, so 0..59 gives 60 items.
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		int value = minValue + index;
		return format != null ? String.format(format, value) : Integer.toString(value);
	}

	@Override
	public int getMaximumLength() {
		// Compares the texts of the first and last values: for 1..31 these are 1 and 2 characters
		// long, so the result is 2.
		return Math.max(getItem(0).length(), getItem(getItemsCount() - 1).length());
	}
}
