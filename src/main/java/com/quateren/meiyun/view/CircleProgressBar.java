/*
 * Repaints from two fields: progress, which setProgress may change from any thread through
 * postInvalidate, and the arc colour, whose setter uses invalidate and so belongs on the UI
 * thread.
 */
package com.quateren.meiyun.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** 首页圆环: an arc filled to the progress (0 to 100) with the value in the middle. */
public class CircleProgressBar extends View {

	private float progress;
	private int progressColor = Color.parseColor("#f06292");
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleProgressBar(Context context) {
		super(context);
	}

	public CircleProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgressColor(int color) {
		progressColor = color;
		invalidate();
	}

	public void setProgress(float progress) {
		this.progress = progress;
		postInvalidate();
	}


	@Override
	protected void onDraw(Canvas canvas) {
		// The stroke is a sixteenth of the width but at least 4 pixels, and the box is inset by it
		// to keep the ring inside the view: width 320 gives a 20-pixel stroke and a box from 20 to
		// 300.
		float stroke = Math.max(4, getWidth() / 16f);
		RectF box = new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(box, 0, 360, false, paint);
		paint.setColor(progressColor);
		// Starts at the top (-90 degrees) and sweeps clockwise, so progress 25 covers 90 degrees.
		canvas.drawArc(box, -90, 360 * progress / 100f, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(getHeight() / 5f);
		// The cast drops the fraction, so 37.9 shows as 37%.
		canvas.drawText((int) progress + "%", getWidth() / 2f, getHeight() / 2f + getHeight() / 15f, paint);
	}
}
