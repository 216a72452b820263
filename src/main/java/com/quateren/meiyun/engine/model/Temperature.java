package com.quateren.meiyun.engine.model;

/** 抽检读数: one thermometer reading and when it was taken. */
public class Temperature {
	private int id;
	private long time;
	private float degree;

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public float getDegree() {
		return degree;
	}

	public void setDegree(float degree) {
		this.degree = degree;
	}
}
