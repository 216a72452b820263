/*
 * Adds only the two constructors to ScrollView, so it scrolls and lays out exactly as a ScrollView
 * does.
 */
package com.quateren.meiyun.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** The record tab's vertical scroller. */
public class MyScrollView extends ScrollView {

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
