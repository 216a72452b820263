/*
 * Draws nine dots in a 3 by 3 grid from the top-left corner, colouring each dot whose digit occurs
 * anywhere in the pattern string; the digits' order and the lines between them are not drawn.
 */
package com.quateren.meiyun.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/** A small copy of the gesture pad showing which dots a pattern such as "0125" uses. */
public class LocusPwdThumbnailView extends View {

	private String points = "";
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LocusPwdThumbnailView(Context context) {
		super(context);
	}

	public LocusPwdThumbnailView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSelectPoints(String points) {
		// Null is stored as an empty string so onDraw can always search it.
		this.points = points == null ? "" : points;
		invalidate();
	}

	public void reset() {
		setSelectPoints("");
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Cells are a third of the shorter side: 90 by 120 gives 30, so dot 4 sits at (45, 45)
		// with radius 7.5.
		float cell = Math.min(getWidth(), getHeight()) / 3f;
		for (int dot = 0; dot < 9; dot++) {
			paint.setColor(points.indexOf(String.valueOf(dot)) >= 0 ? Color.parseColor("#f06292") : Color.LTGRAY);
			canvas.drawCircle((dot % 3 + 0.5f) * cell, (dot / 3 + 0.5f) * cell, cell / 4, paint);
		}
	}
}
