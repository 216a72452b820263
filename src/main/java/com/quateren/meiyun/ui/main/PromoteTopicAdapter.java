/*
 * Binds knowledge-category items to list rows showing title, subtitle, read count and an icon. The
 * icon comes from one of two five-entry sets, chosen by the stored "app_state" value.
 */
package com.quateren.meiyun.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateren.meiyun.MeiyunApplication;
import com.quateren.meiyun.engine.model.KnowledgeCategoryItem;
import com.quateren.smartmami.R;

import java.util.List;

public class PromoteTopicAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context context;
	private List<KnowledgeCategoryItem> datas;
	/**
	 * Both arrays hold five entries and are indexed by an item's subTitleId, so that field must
	 * lie in 0 to 4.
	 */
	private int[] iconRes = { 
			R.drawable.bbs_icon_1,
			R.drawable.bbs_icon_2,
			R.drawable.bbs_icon_3,
			R.drawable.bbs_icon_4,
			R.drawable.bbs_icon_5 };
	private int[] iconResforBiyun = { 
			R.drawable.bbs_icon_11,
			R.drawable.bbs_icon_12,
			R.drawable.bbs_icon_13,
			R.drawable.bbs_icon_14,
			R.drawable.bbs_icon_15 };



	/**
	 * Stores the caller's list itself and redraws every visible row.
	 */
	public void setNewData(List<KnowledgeCategoryItem> datas) {
		this.datas = datas;
		notifyDataSetChanged();
	}

	public PromoteTopicAdapter(Context context, List<KnowledgeCategoryItem> datas) {
		this.context = context;
		this.datas = datas;
		inflater = LayoutInflater.from(context);
	}

	public PromoteTopicAdapter(Context context) {
		this.context = context;
		datas = null;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so the one-argument constructor shows an empty list until
		// setNewData is called.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		// Only meaningful for positions below getCount.
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int location, View converView, ViewGroup parent) {
		// Recycled rows skip inflation, but their child views are still looked up on every bind.
		if (converView == null) {
			converView = inflater.inflate(R.layout.app_list_item, null);
		}
		TextView name = (TextView) converView.findViewById(R.id.tv_item_name);
		TextView sign = (TextView) converView.findViewById(R.id.tv_item_sign);
		TextView readCount = (TextView) converView.findViewById(R.id.tv_read_count);
		ImageView icon = (ImageView) converView.findViewById(R.id.iv_head_icon);
		KnowledgeCategoryItem bean = datas.get(location);		
		name.setText(bean.title);
		sign.setText(bean.subTitle);
		readCount.setText("浏览：" + bean.readCount);
		// Only rows 0 to 4 use the item's subTitleId as the icon index; for example, row 2 with
		// subTitleId 3 shows bbs_icon_4, or bbs_icon_14 when app_state is 1. Later rows always
		// show the first icon.
		if(location<=iconRes.length-1){
			// A missing preference reads as 0 and selects iconRes.
			if(MeiyunApplication.getSharedPreferencesUtil().getValue("app_state", 0) == 1){
				icon.setImageResource(iconResforBiyun[bean.subTitleId]);
			}else {
				icon.setImageResource(iconRes[bean.subTitleId]);
			}
		}else {
			if(MeiyunApplication.getSharedPreferencesUtil().getValue("app_state", 0) == 1){
				icon.setImageResource(iconResforBiyun[0]);
			}else {
				icon.setImageResource(iconRes[0]);
			}
		}
		

		return converView;
	}

}
