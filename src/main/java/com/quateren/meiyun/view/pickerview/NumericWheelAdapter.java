/*
 * Supplies a wheel with the integers min through max as text, so 15..45 gives 31 items; any index
 * outside that range yields an empty string.
 */
package com.quateren.meiyun.view.pickerview;

/** The whole numbers from min to max, both included. */
public class NumericWheelAdapter implements WheelAdapter {

	private final int min;
	private final int max;

	public NumericWheelAdapter(int min, int max) {
		this.min = min;
		this.max = max;
	}

	@Override
	public int getItemsCount() {
		return max - min + 1;
	}

	@Override
	public String getItem(int index) {
		return index >= 0 && index < getItemsCount() ? String.valueOf(min + index) : "";
	}
}
