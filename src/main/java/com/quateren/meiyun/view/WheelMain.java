/*
 * Sets up five cyclic number wheels at today's date and time, lets callers move them to given
 * values, and turns their positions back into text. A wheel's current item counts from its first
 * value, so the year is offset by START_YEAR, the month index equals the 0-based Calendar month,
 * the day is one less than the day, and hour and minute match their values.
 */
package com.quateren.meiyun.view;

import android.view.View;

import com.quateren.meiyun.view.pickerview.NumericWheelAdapter;
import com.quateren.meiyun.view.pickerview.WheelView;
import com.quateren.smartmami.R;

import java.util.Calendar;

/**
 * Drives the wheels of the timepicker layout. getTime() gives yyyy-MM-dd, followed by " HH:mm"
 * when the picker shows the time.
 */
public class WheelMain {

	private static final int START_YEAR = 1950, END_YEAR = 2100;

	public int screenheight;
	private final boolean hasTime;
	private final WheelView year, month, day, hour, minute;

	public WheelMain(View view) {
		this(view, false);
	}

	public WheelMain(View view, boolean hasTime) {
		this.hasTime = hasTime;
		year = (WheelView) view.findViewById(R.id.year);
		month = (WheelView) view.findViewById(R.id.month);
		day = (WheelView) view.findViewById(R.id.day);
		hour = (WheelView) view.findViewById(R.id.hour);
		minute = (WheelView) view.findViewById(R.id.min);
		Calendar today = Calendar.getInstance();
		// Item 74 stands for 2024, since the wheel starts at 1950.
		setUp(year, START_YEAR, END_YEAR, today.get(Calendar.YEAR) - START_YEAR, "年");
		setUp(month, 1, 12, today.get(Calendar.MONTH), "月");
		setUp(day, 1, 31, today.get(Calendar.DAY_OF_MONTH) - 1, "日");
		setUp(hour, 0, 23, today.get(Calendar.HOUR_OF_DAY), "时");
		setUp(minute, 0, 59, today.get(Calendar.MINUTE), "分");
		// With hasTime only hour and minute are visible, and without it only the date wheels;
		// hidden wheels keep their positions.
		int dateVisibility = hasTime ? View.GONE : View.VISIBLE;
		year.setVisibility(dateVisibility);
		month.setVisibility(dateVisibility);
		day.setVisibility(dateVisibility);
		hour.setVisibility(hasTime ? View.VISIBLE : View.GONE);
		minute.setVisibility(hasTime ? View.VISIBLE : View.GONE);
	}

	private void setUp(WheelView wheel, int min, int max, int current, String label) {
		wheel.setAdapter(new NumericWheelAdapter(min, max));
		wheel.setCyclic(true);
		wheel.setLabel(label);
		wheel.setCurrentItem(current);
	}

	/** month is 0-based, as in Calendar. */
	public void initDateTimePicker(int y, int m, int d) {
		year.setCurrentItem(y - START_YEAR);
		month.setCurrentItem(m);
		day.setCurrentItem(d - 1);
	}

	public void initTimePicker(int h, int m) {
		hour.setCurrentItem(h);
		minute.setCurrentItem(m);
	}

	public String getTime() {
		Calendar date = Calendar.getInstance();
		// clear() drops the current time and other fields, so the calendar holds just the picked
		// year and month and gives that month's real last day.
		date.clear();
		date.set(START_YEAR + year.getCurrentItem(), month.getCurrentItem(), 1);
		int lastDay = date.getActualMaximum(Calendar.DAY_OF_MONTH);
		// The day wheel runs to 31 in every month, so the day is capped at the month's last day:
		// 31 in February 2023 becomes 28.
		String text = String.format("%04d-%02d-%02d", date.get(Calendar.YEAR), month.getCurrentItem() + 1,
				Math.min(day.getCurrentItem() + 1, lastDay));
		if (hasTime)
			text += String.format(" %02d:%02d", hour.getCurrentItem(), minute.getCurrentItem());
		return text;
	}
}
