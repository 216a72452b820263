/*
 * Supplies list rows for a user's favourite topics. Each row shows a topic's title and the first
 * of its icon URLs, loaded through the shared image loader. The whole list is replaced through
 * setNewData, which also redraws the rows. Until that call the adapter reports no rows.
 */
package com.quateren.meiyun.ui.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateren.meiyun.engine.model.EveryDayTopic;
import com.quateren.meiyun.utils.MyLog;
import com.quateren.smartmami.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class QasFavoritesAdapter extends BaseAdapter {

	private Context context;
	private List<EveryDayTopic> datas;
	private LayoutInflater inflater;
	private int[] iconRes = { R.drawable.bbs_icon_1, R.drawable.bbs_icon_2,
			R.drawable.bbs_icon_3, R.drawable.bbs_icon_4, R.drawable.bbs_icon_5 };

	public QasFavoritesAdapter(Context context) {
		this.context = context;
		// Holds no list until setNewData runs, so getCount returns 0 and the list asks for no
		// views.
		this.datas = null;
		inflater = LayoutInflater.from(context);
	}

	public void setNewData(List<EveryDayTopic> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Expects setNewData to have been given a non-null list and a position below its size.
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The id is only the row index, so after a new list is set, the same id can refer to a
		// different topic.
		return position;
	}

	@Override
	public View getView(int location, View converView, ViewGroup parent) {
		// A recycled row is reused as is, and its title and picture are overwritten below. A new
		// row is inflated without a parent, so the root layout params in the XML are not applied.
		if (converView == null) {
			converView = inflater.inflate(R.layout.topic_fav_item, null);
		}
		TextView nameView = (TextView) converView.findViewById(R.id.tv_title);
		ImageView iconView = (ImageView) converView.findViewById(R.id.iv_pic);
		EveryDayTopic data = datas.get(location);
		nameView.setText(data.getTitle());

		MyLog.i("image = " + data.getIconUrl());
		// Only the first icon URL is loaded. A null or empty list loads no image for this row.
		if (data.getIconUrl() != null && data.getIconUrl().size() > 0) {
			MyLog.i("image = " + data.getIconUrl().get(0));
			ImageLoader.getInstance().displayImage(data.getIconUrl().get(0), iconView,
					new SimpleImageLoadingListener());
		} else {
			// Instead it clears a recycled row's picture and any load still running for it.
			ImageLoader.getInstance().displayImage(null, iconView);
		}

		return converView;
	}

}
