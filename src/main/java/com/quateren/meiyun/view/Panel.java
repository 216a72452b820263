/*
 * Toggles the content child's visibility from clicks on the handle child and reports each change;
 * both children are looked up by id once inflation ends.
 */
package com.quateren.meiyun.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.quateren.smartmami.R;

/**
 * 抽屉面板: a handle (child panelHandle) that opens and closes the content (child panelContent)
 * and tells the listener.
 */
public class Panel extends LinearLayout {

	public interface OnPanelListener {
		void onPanelOpened(Panel panel);

		void onPanelClosed(Panel panel);
	}

	private View handle;
	private View content;
	private OnPanelListener listener;

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Both children must be present in the inflated layout; a missing handle makes the next
		// line fail.
		handle = findViewById(R.id.panelHandle);
		content = findViewById(R.id.panelContent);
		handle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// INVISIBLE counts as closed too, so the click makes the content VISIBLE; the
				// listener is told after the change.
				boolean open = content.getVisibility() != VISIBLE;
				content.setVisibility(open ? VISIBLE : GONE);
				if (listener != null) {
					if (open)
						listener.onPanelOpened(Panel.this);
					else
						listener.onPanelClosed(Panel.this);
				}
			}
		});
	}

	public View getHandle() {
		return handle;
	}

	public void setOnPanelListener(OnPanelListener listener) {
		this.listener = listener;
	}
}
