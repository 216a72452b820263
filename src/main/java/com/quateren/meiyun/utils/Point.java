package com.quateren.meiyun.utils;

/** A point of the temperature chart; STATE_CHECK_ERROR marks a day with no reading. */
public class Point {

	public static final int STATE_NORMAL = 0;
	public static final int STATE_CHECK_ERROR = 1;

	public int x;
	public int y;
	public int state;
	public float value;

	public Point(int x, int y, int state) {
		this.x = x;
		this.y = y;
		this.state = state;
	}
}
