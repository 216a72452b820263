/*
 * Shows the signed-in user's favourite knowledge articles in a list, fetched once when the
 * fragment first builds its view. onCreateView inflates the layout a single time and keeps it in
 * the view field, so later calls hand back the same view with the list already filled. updateData
 * asks the shared request client for favourites of type 2, and its callback passes the result to
 * KnowledgeFavoritesAdapter and then wires row taps to KnowledgeDetailActivity. The empty-view
 * text reports an empty result, a failed request or no network.
 */
package com.quateren.meiyun.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quateren.meiyun.engine.api.IRequestClient;
import com.quateren.meiyun.engine.model.KnowledgeCategoryItem;
import com.quateren.meiyun.engine.model.UserInfoBean;
import com.quateren.meiyun.manager.GlobalManager;
import com.quateren.meiyun.ui.BaseFragment;
import com.quateren.meiyun.ui.knowledge.KnowledgeDetailActivity;
import com.quateren.meiyun.utils.MyLog;
import com.quateren.meiyun.utils.NetworkUtil;
import com.quateren.smartmami.R;

import java.util.List;

public class FavoriteKnowledgeFragment extends BaseFragment {
    /**
     * Created together with the view and filled by the request callback; it exists only after the
     * first onCreateView.
     */
    KnowledgeFavoritesAdapter adapter;
    private ListView topicListView;
    private TextView emptyView;
    View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A view kept from an earlier call may still hang on its old container, and a View can
        // have only one parent, so it is detached before being returned again.
        if (view != null) {
            ViewGroup p = (ViewGroup) view.getParent();
            if (p != null) {
                p.removeView(view);
            }
        } else {
            // First call only: everything below, including the network request, runs once for this
            // fragment instance.
            view = inflater.inflate(R.layout.fragment_favorites_acticle, null);
            adapter = new KnowledgeFavoritesAdapter(getActivity());

            topicListView = (ListView)view.findViewById(R.id.lv_content_list);
            topicListView.setAdapter(adapter);

            emptyView = (TextView) view.findViewById(R.id.tv_empty_text);
            // While the adapter holds no data its count is 0, so the list shows this text view in
            // place of rows.
            topicListView.setEmptyView(emptyView);

            // Must follow the lookups above, because both the callback and the no-network branch
            // write to emptyView and adapter.
            updateData();
        }
        return view;
    }

    /**
     * With no network the message is set at once; with no signed-in user only a log line is
     * written and the empty view keeps its layout text.
     */
    private void updateData() {
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            UserInfoBean userInfoBean = GlobalManager.getManager().getUserInfoBean();
            if (userInfoBean != null) {
                // Type 2 selects knowledge-article favourites; FavoritesFragment asks for type 1.
                GlobalManager.getManager().getRequestClient().getAllFavoritesTopic(
                        userInfoBean.getUserId(), userInfoBean.getToken(), 2,
                        new IRequestClient.RequestListener() {
                            @Override
                            public void onRequestSucceed(Object obj) {
                                // The client is expected to hand back a list of
                                // KnowledgeCategoryItem; the size check below would fail on null.
                                final List<KnowledgeCategoryItem> datas = (List<KnowledgeCategoryItem>) obj;
                                adapter.setNewData(datas);
                                if (datas.size() == 0) {
                                    emptyView.setText("当前无收藏");
                                }
                                // The listener captures this same list, so position n in the list
                                // view maps to datas.get(n) as long as the adapter keeps that
                                // list.
                                topicListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        KnowledgeCategoryItem data = datas.get(position);
                                        Intent intent = new Intent(getActivity(), KnowledgeDetailActivity.class);
                                        intent.putExtra("topic_id", data.id);
                                        // SINGLE_TOP reuses a detail activity already on top of
                                        // the stack in place of stacking another copy.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                        startActivity(intent);
                                    }
                                });
                            }

                            @Override
                            public void onRequestFailed(int errorNo, String strMsg) {
                                MyLog.i("get fail, reson = " + strMsg);
                                // On failure the adapter keeps no data, so this text is what the
                                // user sees.
                                emptyView.setText("列表为空");
                            }
                        });
            } else {
                MyLog.i("user is null");
            }
        } else {
            emptyView.setText("当前无网络");
        }
    }
}
