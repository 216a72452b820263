/*
 * Draws a month grid and takes taps on it. The shown calendar always sits on day 1 of the
 * displayed month and anchors the grid. Four date-keyed tables (forecast, period marks, records
 * and backgrounds) are filled by setters, and onDraw and the tap handler look each cell up in them
 * by the string DateCommonUtils.getDateString makes, so callers must key dates the same way.
 * Changing the month resets the selection and notifies the date listener.
 */
package com.quateren.meiyun.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norratix.smartMami.outPutData;
import com.quateren.meiyun.engine.model.DataRecord;
import com.quateren.meiyun.utils.DateCommonUtils;
import com.quateren.smartmami.R;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 月历: six weeks from the Sunday before the month's first day. Each day is coloured by its state
 * (as outPutData.DayPhase: 0 period, 1 and 3 safe, 2 fertile, 4 ovulation; -1 none), marked
 * period days override the forecast, and a recorded day gets a dot.
 */
public class CalendarView extends View {

	public interface OnCalendarClickListener {
		void onCalendarClick(int row, int col, String dateFormat, int state);
	}

	public interface OnCalendarDateChangedListener {
		void onCalendarDateChanged(int year, int month);
	}

	/** The selected-day background for each state. */
	public static int[] select_state_bg = { R.drawable.calendar_select_mentrual, R.drawable.calendar_select_save,
			R.drawable.calendar_select_easy, R.drawable.calendar_select_save, R.drawable.calendar_select_easy };

	/**
	 * Indexed by state, so only states 0 to 4 get a colour; the two safe states share one.
	 */
	private static final int[] STATE_COLORS = { Color.parseColor("#f48fb1"), Color.parseColor("#c8e6c9"),
			Color.parseColor("#ffcc80"), Color.parseColor("#c8e6c9"), Color.parseColor("#ce93d8") };

	private final Calendar shown = Calendar.getInstance();
	private int selectedDay;
	/**
	 * Maps a date string to its forecast state, rebuilt by fillData.
	 */
	private final Map<String, Integer> forecast = new HashMap<String, Integer>();
	private final Set<String> periodDays = new HashSet<String>();
	private final Set<String> recorded = new HashSet<String>();
	/**
	 * Maps a date string to a drawable painted under that day's circle.
	 */
	private final Map<String, Integer> backgrounds = new HashMap<String, Integer>();
	private OnCalendarClickListener clickListener;
	private OnCalendarDateChangedListener dateListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Today's day is read before shown moves to the 1st, so the first selection is today.
		selectedDay = shown.get(Calendar.DAY_OF_MONTH);
		shown.set(Calendar.DAY_OF_MONTH, 1);
	}

	public int getCalendarYear() {
		return shown.get(Calendar.YEAR);
	}

	/** 1 to 12. */
	public int getCalendarMonth() {
		return shown.get(Calendar.MONTH) + 1;
	}

	/** The selected day of the month, counted from 0. */
	public int getCalendarDate() {
		return selectedDay - 1;
	}

	/** month counted from 0. */
	public void setDates(int year, int month) {
		shown.set(year, month, 1);
		changed();
	}

	public void lastMonth() {
		shown.add(Calendar.MONTH, -1);
		changed();
	}

	public void nextMonth() {
		shown.add(Calendar.MONTH, 1);
		changed();
	}

	private void changed() {
		// Any month change selects day 1, and the listener gets a 1-based month.
		selectedDay = 1;
		if (dateListener != null)
			dateListener.onCalendarDateChanged(getCalendarYear(), getCalendarMonth());
		invalidate();
	}

	public void setCalendarDate() {
		invalidate();
	}

	public void removeAllBgColor() {
		backgrounds.clear();
		invalidate();
	}

	public void setCalendarDayBgColor(String date, int drawableRes) {
		backgrounds.put(date, drawableRes);
		invalidate();
	}

	/** Lays today's forecast on the days it covers: five days back and 29 ahead. */
	public void fillData(outPutData data) {
		// The table is cleared before the null check, so passing null removes every forecast
		// state.
		forecast.clear();
		if (data == null)
			return;
		Date today = new Date();
		for (int i = 0; i < data.DayPhase.length; i++)
			forecast.put(DateCommonUtils.getOneDay(i, today), data.DayPhase[i]);
		// The loop starts at 1 because offset 0 is today, which DayPhase[0] already set; past keys
		// and future keys never collide.
		for (int i = 1; i < data.PastDayPhase.length; i++)
			forecast.put(DateCommonUtils.getOneDay(-i, today), data.PastDayPhase[i]);
		invalidate();
	}

	public void setRecordedDate(List<DataRecord> records) {
		recorded.clear();
		for (int i = 0; records != null && i < records.size(); i++)
			recorded.add(records.get(i).getRecordDate());
		invalidate();
	}

	/** The days the user marked as period days. */
	public void setUserData(List<String> days) {
		periodDays.clear();
		if (days != null)
			periodDays.addAll(days);
		invalidate();
	}

	public void setOnCalendarClickListener(OnCalendarClickListener listener) {
		clickListener = listener;
	}

	public void setOnCalendarDateChangedListener(OnCalendarDateChangedListener listener) {
		dateListener = listener;
	}

	private int stateOf(String date) {
		// A user-marked period day overrides any forecast, and a date with neither gives -1, for
		// which onDraw paints no circle.
		if (periodDays.contains(date))
			return 0;
		Integer state = forecast.get(date);
		return state == null ? -1 : state;
	}

	/** The date shown in a cell of the six-week grid. */
	private Calendar cellDate(int row, int col) {
		Calendar day = (Calendar) shown.clone();
		// Steps back to the Sunday on or before the 1st, then forward by the cell index. Example:
		// if the 1st is a Wednesday, DAY_OF_WEEK is 4 and the offset starts at -3, so row 0 col 3
		// is the 1st and row 5 col 6 is 38 days after it.
		day.add(Calendar.DAY_OF_MONTH, -(shown.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY) + row * 7 + col);
		return day;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Height is six sevenths of the width so the cells come out square: width 700 gives height
		// 600 and 100 by 100 cells, unless the parent fixes the height.
		setMeasuredDimension(width, resolveSize(width * 6 / 7, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellWidth = getWidth() / 7f, cellHeight = getHeight() / 6f;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(cellHeight / 3);
		for (int row = 0; row < 6; row++) {
			for (int col = 0; col < 7; col++) {
				Calendar day = cellDate(row, col);
				String date = DateCommonUtils.getDateString(day.getTime());
				float left = col * cellWidth, top = row * cellHeight;
				// Paint order sets the layering: background, state circle, day number, then the
				// record dot on top.
				Integer background = backgrounds.get(date);
				if (background != null) {
					Drawable drawable = getResources().getDrawable(background);
					drawable.setBounds((int) left, (int) top, (int) (left + cellWidth), (int) (top + cellHeight));
					drawable.draw(canvas);
				}
				int state = stateOf(date);
				if (state >= 0) {
					paint.setColor(STATE_COLORS[state]);
					canvas.drawCircle(left + cellWidth / 2, top + cellHeight / 2, Math.min(cellWidth, cellHeight) / 3, paint);
				}
				// Leading and trailing days from the neighbouring months are drawn grey.
				boolean inMonth = day.get(Calendar.MONTH) == shown.get(Calendar.MONTH);
				paint.setColor(inMonth ? Color.BLACK : Color.GRAY);
				// Adding a ninth of the cell height to the baseline roughly centres the digits
				// vertically.
				canvas.drawText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)), left + cellWidth / 2,
						top + cellHeight / 2 + cellHeight / 9, paint);
				if (recorded.contains(date)) {
					paint.setColor(Color.parseColor("#e91e63"));
					canvas.drawCircle(left + cellWidth / 2, top + cellHeight * 0.85f, cellHeight / 16, paint);
				}
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && getWidth() > 0 && getHeight() > 0) {
			// Math.min keeps a touch at the right or bottom edge inside the grid; x equal to the
			// width would otherwise give column 7.
			int col = Math.min(6, (int) (event.getX() / (getWidth() / 7f)));
			int row = Math.min(5, (int) (event.getY() / (getHeight() / 6f)));
			Calendar day = cellDate(row, col);
			String date = DateCommonUtils.getDateString(day.getTime());
			// Only a day of the shown month becomes the selection, but the listener hears about
			// every tapped cell, with its date and state.
			if (day.get(Calendar.MONTH) == shown.get(Calendar.MONTH))
				selectedDay = day.get(Calendar.DAY_OF_MONTH);
			if (clickListener != null)
				clickListener.onCalendarClick(row, col, date, stateOf(date));
		}
		// Returning true consumes ACTION_DOWN, which is needed for the ACTION_UP of the same
		// gesture to reach this method.
		return true;
	}
}
