package com.quateren.meiyun.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 手势密码盘: a 3×3 pad of dots numbered 0 to 8 row by row. A drag joins the dots it passes
 * over; lifting the finger hands the joined dots to the listener as digits in order, such as
 * "0125".
 */
public class LocusPassWordView extends View {

	public interface OnCompleteListener {
		void onComplete(String password);
	}

	private final StringBuilder password = new StringBuilder();
	private OnCompleteListener listener;
	private int dotColor = Color.parseColor("#f06292");
	private boolean error;
	private float touchX, touchY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LocusPassWordView(Context context) {
		super(context);
	}

	public LocusPassWordView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDotColor(int color) {
		dotColor = color;
		invalidate();
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		this.listener = listener;
	}

	public void clearPassword() {
		password.setLength(0);
		error = false;
		invalidate();
	}

	/** Shows the drawn pattern as wrong until it is cleared or a new one is drawn. */
	public void markError() {
		error = true;
		invalidate();
	}

	private float cell() {
		return Math.min(getWidth(), getHeight()) / 3f;
	}

	private float centreX(int dot) {
		return (dot % 3 + 0.5f) * cell() + (getWidth() - 3 * cell()) / 2;
	}

	private float centreY(int dot) {
		return (dot / 3 + 0.5f) * cell() + (getHeight() - 3 * cell()) / 2;
	}

	private int dotAt(float x, float y) {
		for (int dot = 0; dot < 9; dot++) {
			if (Math.hypot(x - centreX(dot), y - centreY(dot)) < cell() / 3)
				return dot;
		}
		return -1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		touchX = event.getX();
		touchY = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			clearPassword();
			// fall through: the first dot counts too
		case MotionEvent.ACTION_MOVE:
			int dot = dotAt(touchX, touchY);
			if (dot >= 0 && password.indexOf(String.valueOf(dot)) < 0)
				password.append(dot);
			break;
		case MotionEvent.ACTION_UP:
			if (password.length() > 0 && listener != null)
				listener.onComplete(password.toString());
			break;
		}
		invalidate();
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int color = error ? Color.RED : dotColor;
		paint.setStrokeWidth(cell() / 20);
		for (int dot = 0; dot < 9; dot++) {
			boolean chosen = password.indexOf(String.valueOf(dot)) >= 0;
			paint.setColor(chosen ? color : Color.LTGRAY);
			canvas.drawCircle(centreX(dot), centreY(dot), cell() / (chosen ? 5 : 8), paint);
		}
		paint.setColor(color);
		for (int i = 1; i < password.length(); i++) {
			int from = password.charAt(i - 1) - '0', to = password.charAt(i) - '0';
			canvas.drawLine(centreX(from), centreY(from), centreX(to), centreY(to), paint);
		}
	}
}
