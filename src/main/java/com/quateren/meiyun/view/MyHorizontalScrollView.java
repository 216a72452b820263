/*
 * Passes every scroll change to the one registered listener after the normal HorizontalScrollView
 * handling.
 */
package com.quateren.meiyun.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/** A horizontal scroller that reports each scroll step. */
public class MyHorizontalScrollView extends HorizontalScrollView {

	public interface ScrollBottomListener {
		void onScroll(int l, int t, int oldl, int oldt);
	}

	private ScrollBottomListener listener;

	public MyHorizontalScrollView(Context context) {
		super(context);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollBottomListener(ScrollBottomListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// super runs first so the view's own scroll handling is done before the listener sees the
		// new offset l and the old offset oldl.
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null)
			listener.onScroll(l, t, oldl, oldt);
	}
}
