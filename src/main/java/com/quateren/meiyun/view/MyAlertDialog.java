/*
 * Collects settings in an AlertDialog.Builder; show() then creates the dialog, applies the
 * outside-touch flag and keeps the dialog so dismiss and the button handlers can reach it.
 * builder() must come before every setter, since each one writes to the builder it makes.
 */
package com.quateren.meiyun.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 提示框: title, message or a custom view, and up to two buttons; a button closes the dialog
 * after its listener has run.
 */
public class MyAlertDialog {

	private final Context context;
	private AlertDialog.Builder builder;
	private AlertDialog dialog;
	/**
	 * Kept here and applied in show() because the created dialog takes this setting, not the
	 * builder.
	 */
	private boolean cancelOutside = true;

	public MyAlertDialog(Context context) {
		this.context = context;
	}

	public MyAlertDialog builder() {
		builder = new AlertDialog.Builder(context);
		return this;
	}

	public MyAlertDialog setTitle(String title) {
		builder.setTitle(title);
		return this;
	}

	public MyAlertDialog setMsg(String msg) {
		builder.setMessage(msg);
		return this;
	}

	public MyAlertDialog setView(View view) {
		builder.setView(view);
		return this;
	}

	public MyAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
		builder.setPositiveButton(text, click(listener, DialogInterface.BUTTON_POSITIVE));
		return this;
	}

	public MyAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
		builder.setNegativeButton(text, click(listener, DialogInterface.BUTTON_NEGATIVE));
		return this;
	}

	public MyAlertDialog setCanceledOnTouchOutside(boolean cancel) {
		cancelOutside = cancel;
		return this;
	}

	public MyAlertDialog setCancelListener(DialogInterface.OnCancelListener listener) {
		builder.setOnCancelListener(listener);
		return this;
	}

	public void show() {
		dialog = builder.create();
		dialog.setCanceledOnTouchOutside(cancelOutside);
		dialog.show();
	}

	public void dismiss() {
		// Does nothing before show() has created the dialog.
		if (dialog != null)
			dialog.dismiss();
	}

	/**
	 * Adapts a View listener to a dialog button: on a tap it passes the button view for which,
	 * read from the dialog show() stored; a button can only be tapped after show(), so dialog is
	 * set by then.
	 */
	private DialogInterface.OnClickListener click(final View.OnClickListener listener, final int which) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface d, int w) {
				if (listener != null)
					listener.onClick(dialog.getButton(which));
			}
		};
	}
}
