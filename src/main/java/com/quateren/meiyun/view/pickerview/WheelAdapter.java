package com.quateren.meiyun.view.pickerview;

/** The items a WheelView shows. */
public interface WheelAdapter {
	int getItemsCount();

	String getItem(int index);
}
