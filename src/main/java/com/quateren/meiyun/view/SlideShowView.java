/*
 * Shows one picture at a time with a row of dots marking which; while attached to a window, a task
 * that reposts itself advances to the next picture every 5000 ms.
 */
package com.quateren.meiyun.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.quateren.smartmami.R;

/** 轮播图: the list header banner, switching between its two pictures every few seconds. */
public class SlideShowView extends FrameLayout {

	private static final int[] PICTURES = { R.drawable.banner, R.drawable.share_default_rect_image };
	private final ImageView image;
	private final View[] dots;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private int current;

	private final Runnable next = new Runnable() {
		@Override
		public void run() {
			// Wraps around: with two pictures, index 1 moves to 0. The task then queues itself
			// again.
			show((current + 1) % PICTURES.length);
			handler.postDelayed(this, 5000);
		}
	};

	public SlideShowView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this, true);
		image = (ImageView) findViewById(R.id.image);
		// dots is sized to match PICTURES, and show marks the dot at the same index.
		dots = new View[] { findViewById(R.id.v_dot1), findViewById(R.id.v_dot2) };
		show(0);
	}

	private void show(int index) {
		current = index;
		image.setImageResource(PICTURES[index]);
		for (int i = 0; i < dots.length; i++)
			dots[i].setBackgroundResource(i == index ? R.drawable.blue_circle_default : R.drawable.gray_circle_default);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The first switch comes 5000 ms after attaching; detaching removes the pending task, so
		// nothing runs against a detached view.
		handler.postDelayed(next, 5000);
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(next);
		super.onDetachedFromWindow();
	}
}
