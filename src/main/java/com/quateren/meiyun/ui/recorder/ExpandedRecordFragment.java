/*
 * Inflates the record layout and ties its sliding top panel to a calendar label, so the label is
 * visible only while the panel is closed. The label is raised first and the panel after it, so the
 * panel draws above the label while it opens. On closing, the label is raised again so it sits
 * above its siblings.
 */
package com.quateren.meiyun.ui.recorder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quateren.meiyun.ui.BaseFragment;
import com.quateren.meiyun.view.Panel;
import com.quateren.smartmami.R;

public class ExpandedRecordFragment extends BaseFragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_jilu, null);
		Panel panel = (Panel) view.findViewById(R.id.top_panel);
		final TextView tv = (TextView) view.findViewById(R.id.tv_show_calander);
		panel.getHandle().setVisibility(View.VISIBLE);
		tv.bringToFront();
		panel.bringToFront();
		panel.setOnPanelListener(new Panel.OnPanelListener() {
			@Override
			public void onPanelOpened(Panel panel) {
				tv.setVisibility(View.GONE);
			}

			@Override
			public void onPanelClosed(Panel panel) {
				tv.setVisibility(View.VISIBLE);
				tv.bringToFront();
			}
		});
		return view;
	}
}
