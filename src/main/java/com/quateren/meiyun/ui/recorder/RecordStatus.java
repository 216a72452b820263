package com.quateren.meiyun.ui.recorder;

/** One row of the day's state list: its id, its name and whether it is marked. */
public class RecordStatus {
	public int id;
	public String name;
	public boolean isSelected;

	public RecordStatus(int id, String name) {
		this.id = id;
		this.name = name;
	}
}
