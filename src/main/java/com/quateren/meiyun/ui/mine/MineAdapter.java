/*
 * Adapter for the menu rows of MineFragment, each with an icon and a title. The list is supplied
 * once in the constructor and has no setter, so rows change only if the caller edits that same
 * list and refreshes the view.
 */
package com.quateren.meiyun.ui.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateren.smartmami.R;

import java.util.List;

public class MineAdapter extends BaseAdapter {
    private List<MineFragment.MineMenuItem> datas;
    private LayoutInflater inflater;
    private Context context;

    /**
     * datas must be non-null, since getCount calls size on it with no check.
     */
    public MineAdapter(Context context, List<MineFragment.MineMenuItem> datas) {
        this.context = context;
        this.datas = datas;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // One row per menu entry, in list order.
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int location, View converView, ViewGroup parent) {
        // A recycled row is reused and its icon and text are set again below.
        if (converView == null) {
            converView = inflater.inflate(R.layout.mine_list_item, null);
        }

        TextView  subNameView = (TextView)converView.findViewById(R.id.tv_item_sign);
        ImageView iconView    = (ImageView)converView.findViewById(R.id.iv_list_icon);

        MineFragment.MineMenuItem data = datas.get(location);

        // iconRes is a drawable resource id, and title is passed straight to setText.
        iconView.setImageResource(data.iconRes);
        subNameView.setText(data.title);

        return converView;
    }
}
