package com.quateren.meiyun.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.TypedValue;
import android.view.View;

import com.quateren.meiyun.utils.Point;

import java.util.ArrayList;
import java.util.List;

/**
 * 体温曲线: the temperature and saliva points joined by lines, on CoordinateView's scale (a
 * 300dp chart whose grid lines are 24dp and 0.5 degree apart, 40 degrees 10dp from the top).
 * Points marked STATE_CHECK_ERROR are days with no reading and are drawn hollow.
 */
public class TempLineView extends View {

	public int top_margin;
	public int temp_margin;
	public int baseY;
	public int textSize;
	public int saliva_margin;
	public float baseTemp = 35.5f;
	public float per_temp_height;

	private List<Point> temperPoint = new ArrayList<Point>();
	private List<Point> salivaPoint = new ArrayList<Point>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TempLineView(Context context) {
		super(context);
		top_margin = dp(10);
		temp_margin = dp(74);
		textSize = dp(12);
		baseY = temp_margin - textSize;
		saliva_margin = dp(60);
		per_temp_height = dp(48);
		paint.setStrokeWidth(dp(2));
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	public List<Point> getTemperPoint() {
		return temperPoint;
	}

	public void setTemperPoint(List<Point> points) {
		temperPoint = points;
	}

	public List<Point> getSalivaPoint() {
		return salivaPoint;
	}

	public void setSalivaPoint(List<Point> points) {
		salivaPoint = points;
	}

	/** The number of days the chart spans; its width comes from its layout. */
	public void setLength(int days) {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawLine(canvas, temperPoint, Color.parseColor("#f06292"));
		drawLine(canvas, salivaPoint, Color.parseColor("#4a90e2"));
	}

	private void drawLine(Canvas canvas, List<Point> points, int color) {
		paint.setColor(color);
		Point last = null;
		for (Point point : points) {
			if (point.state == Point.STATE_NORMAL) {
				if (last != null)
					canvas.drawLine(last.x, last.y, point.x, point.y, paint);
				last = point;
				paint.setStyle(Paint.Style.FILL);
			} else {
				paint.setStyle(Paint.Style.STROKE);
			}
			canvas.drawCircle(point.x, point.y, dp(4), paint);
		}
	}
}
