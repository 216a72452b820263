package com.quateren.meiyun.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 测温水位: a gauge filled from the bottom as the reading rises from 32 to 42 degrees, with the
 * reading or a text in the middle. Safe to update from any thread.
 */
public class SinkView extends View {

	private volatile float temperature;
	private volatile String text;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SinkView(Context context) {
		super(context);
	}

	public SinkView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTempelature(float temperature) {
		this.temperature = temperature;
		this.text = null;
		postInvalidate();
	}


	public void setText(String text) {
		this.text = text;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float level = Math.max(0, Math.min(1, (temperature - 32f) / 10f));
		paint.setColor(Color.parseColor("#f8bbd0"));
		canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, paint);
		paint.setColor(Color.parseColor("#f06292"));
		canvas.drawRect(0, getHeight() * (1 - level), getWidth(), getHeight(), paint);
		paint.setColor(Color.BLACK);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(getHeight() / 6f);
		String shown = text != null ? text : String.format("%.2f℃", temperature);
		canvas.drawText(shown, getWidth() / 2f, getHeight() / 2f, paint);
	}
}
