package com.quateren.meiyun.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quateren.smartmami.R;

/** One row of the record tab's state list: a name, an optional value and a check mark. */
public class StatusItemView extends LinearLayout {

	private final TextView name;
	private final TextView subName;
	private final ImageView check;
	private boolean checked;

	public StatusItemView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.set_status_item, this, true);
		name = (TextView) findViewById(R.id.tv_item_name);
		subName = (TextView) findViewById(R.id.tv_item_sub_name);
		check = (ImageView) findViewById(R.id.iv_check_icon);
		setChecked(false);
	}

	public void setItemName(String text) {
		name.setText(text);
	}

	/** type 1 is the bleeding amount, 2 the discharge. */
	public void setSubName(String text, int type) {
		subName.setText(text);
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		check.setImageResource(checked ? R.drawable.record_selected : R.drawable.record_deselected);
	}

}
