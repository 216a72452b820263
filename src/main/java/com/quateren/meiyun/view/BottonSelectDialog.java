/*
 * Wraps an AlertDialog item list; builder() must run first, since setItem and show both use the
 * builder it creates.
 */
package com.quateren.meiyun.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/** 底部选择框: a list of choices; the listener gets the chosen item counted from 0. */
public class BottonSelectDialog {

	public interface OnSheetItemClickListener {
		void onClick(int which);
	}

	private final Context context;
	private AlertDialog.Builder builder;

	public BottonSelectDialog(Context context) {
		this.context = context;
	}

	public BottonSelectDialog builder() {
		builder = new AlertDialog.Builder(context);
		return this;
	}

	public BottonSelectDialog setItem(String[] items, final OnSheetItemClickListener listener) {
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The listener is called without a null check, so setItem needs one; the first
				// item passes 0.
				listener.onClick(which);
			}
		});
		return this;
	}

	public void show() {
		builder.show();
	}
}
