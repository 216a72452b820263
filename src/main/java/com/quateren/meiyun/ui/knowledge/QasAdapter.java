/*
 * Adapts EveryDayTopic entries to rows. Each row has a title, content, time, like and comment
 * counts, and a strip of image thumbnails. setNewData also rebuilds imageUrls, one flat list of
 * every image URL across all topics. Tapping a thumbnail opens ImagePagerActivity with that whole
 * list, so the pager can move across all topics' images.
 */
package com.quateren.meiyun.ui.knowledge;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quateren.meiyun.engine.model.EveryDayTopic;
import com.quateren.smartmami.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class QasAdapter extends BaseAdapter {
	private List<EveryDayTopic> datas;
	/**
	 * All topics' image URLs in order, shared by the thumbnail click listeners.
	 */
	private ArrayList<String> imageUrls = new ArrayList<String>();
	private Context context;
	private LayoutInflater inflater;

	public QasAdapter(Context context) {
		this.context = context;
		datas = null;
		inflater = LayoutInflater.from(context);
	}

	public void setNewData(List<EveryDayTopic> items) {
		datas = items;
		// The flat URL list is rebuilt from scratch on each load. Topics with images [a, b], then
		// none, then [c], give [a, b, c].
		imageUrls.clear();
		for (EveryDayTopic data : datas) {
			if (data.getIconUrl() != null && data.getIconUrl().size() > 0) {
				for (int i = 0; i < data.getIconUrl().size(); i++) {
					imageUrls.add(data.getIconUrl().get(i));
				}
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as empty before the first load.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int location) {
		return datas.get(location);
	}

	@Override
	public long getItemId(int arg0) {
		// The row id is the position.
		return arg0;
	}

	@Override
	public View getView(int location, View converView, ViewGroup parent) {
		if (converView == null) {
			converView = inflater.inflate(R.layout.qas_list_item, null);
		}

		final TextView nameView = (TextView) converView
				.findViewById(R.id.tv_item_name);
		final TextView signView = (TextView) converView
				.findViewById(R.id.tv_item_sign);
		final TextView timeView = (TextView) converView
				.findViewById(R.id.tv_reply_time);
		final TextView rateView = (TextView) converView
				.findViewById(R.id.tv_comment_count);
		final TextView likeView = (TextView) converView
				.findViewById(R.id.tv_like_count);

		EveryDayTopic data = datas.get(location);
		nameView.setText(data.getTitle());
		signView.setText(data.getContent());
		timeView.setText(data.getAddTime());
		// Each count is written in front of its localized label.
		likeView.setText(data.getLikeCount() + context.getString(R.string.like_label));
		rateView.setText(data.getCommentCount() + context.getString(R.string.rate_label));

		LinearLayout llImage = (LinearLayout) converView
				.findViewById(R.id.ll_image_group);
		// Clears image views left from a recycled row, whether or not this topic has images.
		llImage.removeAllViews();
		if (data.getIconUrl() != null && data.getIconUrl().size() > 0) {
			// Each thumbnail is a square whose side is the topic_pic_width dimension, with
			// four_dip of padding on its left and right.
			int width = (int) context.getResources().getDimension(
					(R.dimen.topic_pic_width));
			int padding = (int) context.getResources().getDimension(
					R.dimen.four_dip);
			for (int i = 0; i < data.getIconUrl().size(); i++) {
				ImageView iv = new ImageView(context);
				// The view is added first and then given LinearLayout params, which match the
				// strip it sits in.
				llImage.addView(iv);
				iv.setLayoutParams(new LinearLayout.LayoutParams(width,
						width));
				iv.setPadding(padding, 0, padding, 0);
				final String url = data.getIconUrl().get(i);
				ImageLoader.getInstance().displayImage(url, iv,
						new SimpleImageLoadingListener());
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// indexOf returns the first match. With [a, b, c], tapping c opens the
						// pager at index 2. If two topics share one URL, tapping either opens at
						// the first one.
						int index = imageUrls.indexOf(url);
						imageBrower(index, imageUrls);
					}
				});
			}
		}

		return converView;
	}

	/**
	 * Starts the image pager with the full URL list and the index to show first.
	 */
	protected void imageBrower(int position, ArrayList<String> urls) {
		Intent intent = new Intent(context, ImagePagerActivity.class);
		intent.putExtra("image_urls", urls);
		intent.putExtra("image_index", position);
		context.startActivity(intent);
	}
}
