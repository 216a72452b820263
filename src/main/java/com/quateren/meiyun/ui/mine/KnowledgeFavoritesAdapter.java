/*
 * Adapter that shows favourite knowledge items as rows with a title and an image loaded by
 * Universal Image Loader. The list starts empty and is swapped wholesale through setNewData, which
 * refreshes the attached ListView.
 */
package com.quateren.meiyun.ui.mine;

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

public class KnowledgeFavoritesAdapter extends BaseAdapter {
    private List<KnowledgeCategoryItem> datas;
    private LayoutInflater inflater;
    private Context context;

    public KnowledgeFavoritesAdapter(Context context) {
        this.context = context;
        // Null until setNewData is called; getCount treats that as zero rows.
        this.datas = null;
        this.inflater = LayoutInflater.from(context);
    }

    public void setNewData(List<KnowledgeCategoryItem> datas) {
        this.datas = datas;
        // Makes the attached ListView ask for the count and rows again, which also hides or shows
        // its empty view.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Only this method checks for null; the ListView calls getItem and getView only for
        // positions below this count.
        return (datas == null ? 0 : datas.size());
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable across data changes.
        return position;
    }

    @Override
    public View getView(int location, View converView, ViewGroup parent) {
        // Recycled rows are reused as they are, and both fields below are set on every call, so no
        // stale text or image stays.
        if (converView == null) {
            converView = inflater.inflate(R.layout.article_fav_item, null);
        }

        TextView  nameTextView = (TextView)converView.findViewById(R.id.tv_title);
        ImageView iconView     = (ImageView)converView.findViewById(R.id.iv_pic);

        KnowledgeCategoryItem data = datas.get(location);

        nameTextView.setText(data.title);

        // Loads the image by URL into the reused row image view; the library cancels an earlier
        // load bound to that view.
        ImageLoader.getInstance().displayImage(data.imageUrl, iconView, new SimpleImageLoadingListener());
        return converView;
    }
}
