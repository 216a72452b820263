/*
 * Draws five rows from a WheelAdapter centred on the current item and turns vertical drags into
 * item changes. The middle row is white with the label appended, and the other rows are grey.
 * setCurrentItem is where every index is normalised, and both setAdapter and the touch handler go
 * through it. A cyclic wheel wraps the index, a plain wheel clamps it, and with no adapter or no
 * items it is 0. Each row is twice TEXT_SIZE high, and onMeasure asks for five rows.
 */
package com.quateren.meiyun.view.pickerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 滚轮选择器: shows the chosen item in the middle with two neighbours above and below; a drag
 * moves the choice one item per item height.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;
	/** Text size in pixels; callers set it from the screen height. */
	public int TEXT_SIZE = 36;

	private WheelAdapter adapter;
	private boolean cyclic;
	private String label;
	private int currentItem;
	private float lastY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		setCurrentItem(currentItem);
	}

	public WheelAdapter getAdapter() {
		return adapter;
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
	}

	public void setLabel(String label) {
		this.label = label;
		invalidate();
	}

	public void setCurrentItem(int index) {
		int count = adapter == null ? 0 : adapter.getItemsCount();
		if (count == 0) {
			currentItem = 0;
		} else if (cyclic) {
			// The double modulo keeps negative indices in range: with 12 items, -1 gives ((-1 %
			// 12) + 12) % 12 = 11.
			currentItem = ((index % count) + count) % count;
		} else {
			currentItem = Math.max(0, Math.min(count - 1, index));
		}
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	private int itemHeight() {
		return TEXT_SIZE * 2;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (adapter == null)
			return;
		paint.setTextSize(TEXT_SIZE);
		paint.setTextAlign(Paint.Align.CENTER);
		int middle = getHeight() / 2;
		// VISIBLE_ITEMS / 2 is 2 in integer division, so offsets run -2..2 around the current
		// item.
		for (int offset = -VISIBLE_ITEMS / 2; offset <= VISIBLE_ITEMS / 2; offset++) {
			int index = currentItem + offset;
			if (cyclic && adapter.getItemsCount() > 0)
				index = ((index % adapter.getItemsCount()) + adapter.getItemsCount()) % adapter.getItemsCount();
			// On a wheel that is not cyclic, an index past either end goes to the adapter
			// unchanged; NumericWheelAdapter returns an empty string for it, which leaves a blank
			// row.
			String text = adapter.getItem(index);
			if (offset == 0 && label != null)
				text += label;
			paint.setColor(offset == 0 ? Color.WHITE : Color.GRAY);
			// Adding TEXT_SIZE / 3 lowers the baseline so the glyphs sit about centred on their
			// row; at the default 36 px that is 12 px.
			canvas.drawText(text, getWidth() / 2f, middle + offset * itemHeight() + TEXT_SIZE / 3f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = event.getY();
		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// The cast truncates toward zero, so a drag shorter than one row (72 px at the default
			// size) changes nothing. lastY moves only once a step is taken, which lets short moves
			// add up.
			int steps = (int) ((lastY - event.getY()) / itemHeight());
			if (steps != 0) {
				setCurrentItem(currentItem + steps);
				lastY = event.getY();
			}
		}
		return true;
	}
}
