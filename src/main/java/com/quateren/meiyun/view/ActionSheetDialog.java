/*
 * Collects item names and their listeners in two parallel lists, then shows them as a plain list
 * dialog, where the tapped position picks the listener at the same index.
 */
package com.quateren.meiyun.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

/** 底部操作表: a list of actions; the listener gets the chosen item counted from 1. */
public class ActionSheetDialog {

	public enum SheetItemColor {
		Blue
	}

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private final Context context;
	private final List<String> names = new ArrayList<String>();
	private final List<OnSheetItemClickListener> listeners = new ArrayList<OnSheetItemClickListener>();

	public ActionSheetDialog(Context context) {
		this.context = context;
	}

	/**
	 * Empties both lists so a reused instance starts with no items.
	 */
	public ActionSheetDialog builder() {
		names.clear();
		listeners.clear();
		return this;
	}

	public ActionSheetDialog addSheetItem(String name, SheetItemColor color, OnSheetItemClickListener listener) {
		names.add(name);
		listeners.add(listener);
		return this;
	}

	public void show() {
		new AlertDialog.Builder(context).setItems(names.toArray(new String[names.size()]),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A null listener is allowed, and the tap then only closes the list.
						// Example: the third item arrives as which 2, so its listener gets 3.
						if (listeners.get(which) != null)
							listeners.get(which).onClick(which + 1);
					}
				}).show();
	}
}
