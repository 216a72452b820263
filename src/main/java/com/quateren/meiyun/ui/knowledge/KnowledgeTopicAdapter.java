/*
 * Adapts a list of KnowledgeCategoryItem to rows that show a title, a read count and an icon. The
 * icon loads through ImageLoader. setNewData swaps the whole list and redraws.
 */
package com.quateren.meiyun.ui.knowledge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateren.meiyun.engine.model.KnowledgeCategoryItem;
import com.quateren.smartmami.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class KnowledgeTopicAdapter extends BaseAdapter {
	private List<KnowledgeCategoryItem> datas;
	private Context context;
	private LayoutInflater inflater;

	public KnowledgeTopicAdapter(Context context) {
		this.context = context;
		// The adapter starts without data; getCount reports 0 until setNewData is called, so the
		// list starts empty.
		datas = null;
		inflater = LayoutInflater.from(context);
	}

	public void setNewData(List<KnowledgeCategoryItem> items) {
		// The caller's list is kept by reference, and the whole list is replaced rather than
		// appended to.
		datas = items;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int location) {
		return datas.get(location);
	}

	@Override
	public long getItemId(int arg0) {
		// The row id is simply the position.
		return arg0;
	}

	@Override
	public View getView(int location, View converView, ViewGroup parent) {
		// A recycled row is reused as it is; every field below is overwritten, so no old values
		// stay.
		if (converView == null) {
			converView = inflater.inflate(
					R.layout.knowleage_top_topic_list_item, null);
		}

		final TextView nameView = (TextView) converView
				.findViewById(R.id.tv_item_name);
		final TextView countView = (TextView) converView
				.findViewById(R.id.tv_read_count);
		final ImageView iconView = (ImageView) converView
				.findViewById(R.id.iv_head_icon);

		KnowledgeCategoryItem data = datas.get(location);
		nameView.setText(data.title);
		// The read count is appended to a localized label; for example, a count of 12 yields the
		// label followed by 12.
		countView.setText(context.getString(R.string.read_count_title)
				+ data.readCount);
		// ImageLoader fills the icon asynchronously.
		ImageLoader.getInstance().displayImage(data.imageUrl, iconView,
				new SimpleImageLoadingListener());

		return converView;
	}
}
