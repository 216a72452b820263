/*
 * Draws one of two background bitmaps with a knob at the right end when on and at the left end
 * when off. Until setImageResource decodes the bitmaps it takes the default View measure and draws
 * nothing; taps toggle through performClick and notify the listener, while setSwitchState changes
 * the state silently.
 */
package com.quateren.meiyun.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/** 滑动开关: a tap turns it over and tells the listener. */
public class MySlipSwitch extends View {

	public interface OnSwitchListener {
		void onSwitched(boolean isSwitchOn);
	}

	private Bitmap onBackground, offBackground, knob;
	private boolean switchOn;
	private OnSwitchListener listener;

	public MySlipSwitch(Context context) {
		super(context);
	}

	public MySlipSwitch(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setImageResource(int bgOn, int bgOff, int knobRes) {
		onBackground = BitmapFactory.decodeResource(getResources(), bgOn);
		offBackground = BitmapFactory.decodeResource(getResources(), bgOff);
		knob = BitmapFactory.decodeResource(getResources(), knobRes);
		// The measured size comes from the on background, so a layout pass is requested for the
		// new bitmaps.
		requestLayout();
	}

	public void setSwitchState(boolean on) {
		switchOn = on;
		invalidate();
	}


	public void setOnSwitchListener(OnSwitchListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (onBackground == null)
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		else
			setMeasuredDimension(onBackground.getWidth(), onBackground.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (onBackground == null)
			return;
		canvas.drawBitmap(switchOn ? onBackground : offBackground, 0, 0, null);
		float left = switchOn ? getWidth() - knob.getWidth() : 0;
		canvas.drawBitmap(knob, left, (getHeight() - knob.getHeight()) / 2f, null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only ACTION_UP toggles; returning true for ACTION_DOWN is what lets the UP arrive.
		if (event.getAction() == MotionEvent.ACTION_UP)
			performClick();
		return true;
	}

	@Override
	public boolean performClick() {
		// super runs any OnClickListener before the state flips, so that listener sees the old
		// state.
		super.performClick();
		switchOn = !switchOn;
		invalidate();
		if (listener != null)
			listener.onSwitched(switchOn);
		return true;
	}
}
