/*
 * Shows KnowledgeLibItem rows with title, description and the item's count followed by "篇", plus a
 * topic icon picked by row position. The adapter starts empty, and setNewData swaps in a list and
 * refreshes the view. The icon set depends on the shared preference "app_state": the value 1
 * selects iconResforBiyun, any other value iconRes. Rows after the fifth all reuse the first icon
 * of the chosen set.
 */
package com.quateren.meiyun.ui.knowledge;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateren.meiyun.MeiyunApplication;
import com.quateren.meiyun.engine.model.KnowledgeLibItem;
import com.quateren.smartmami.R;

import java.util.List;

public class KnowledgeAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<KnowledgeLibItem> datas;
    /**
     * Five icons, one for each of the first five rows by position.
     */
    private int[] iconRes = {
            R.drawable.bbs_icon_1, R.drawable.bbs_icon_2, R.drawable.bbs_icon_3,
            R.drawable.bbs_icon_4, R.drawable.bbs_icon_5
    };
    /**
     * Used when app_state is 1; it must have at least as many entries as iconRes, since the bound
     * check below uses iconRes.length for both arrays.
     */
    private int[] iconResforBiyun = {
            R.drawable.bbs_icon_11, R.drawable.bbs_icon_12, R.drawable.bbs_icon_13,
            R.drawable.bbs_icon_14, R.drawable.bbs_icon_15
    };

    public KnowledgeAdapter(Context c) {
        this.context = c;
        this.datas = null;
        inflater = LayoutInflater.from(this.context);
    }

    /**
     * Keeps the given list reference; a null list makes the adapter show no rows.
     */
    public void setNewData(List<KnowledgeLibItem> datas) {
        this.datas = datas;
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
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
        if (converView == null) {
            converView = inflater.inflate(R.layout.knowledge_list_item, null);
        }
        TextView nameView = (TextView) converView.findViewById(R.id.tv_item_name);
        TextView subNameView = (TextView) converView.findViewById(R.id.tv_item_sign);
        TextView countView = (TextView) converView.findViewById(R.id.tv_read_count);
        KnowledgeLibItem data = datas.get(location);
        nameView.setText(data.title);
        subNameView.setText(data.describe);
        countView.setText(data.count + "篇");
        ImageView topicView = (ImageView) converView.findViewById(R.id.iv_topic_icon);
        // Position 2 gives icon index 2; position 7 is past index 4, so it falls back to index 0.
        if (location <= (iconRes.length - 1)) {
            if (MeiyunApplication.getSharedPreferencesUtil().getValue("app_state",
                    0) == 1) {
                topicView.setImageResource(iconResforBiyun[location]);
            } else {
                topicView.setImageResource(iconRes[location]);
            }
        } else {
            if (MeiyunApplication.getSharedPreferencesUtil().getValue("app_state",
                    0) == 1) {
                topicView.setImageResource(iconResforBiyun[0]);
            } else {
                topicView.setImageResource(iconRes[0]);
            }
        }

        return converView;
    }
}
