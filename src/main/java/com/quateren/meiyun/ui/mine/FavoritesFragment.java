/*
 * Shows the signed-in user's favourites of one type, chosen by the argument set in newInstance, in
 * a list whose rows open QasDetailActivity. The view is inflated and loaded only on the first
 * onCreateView and returned again on later calls. Loading needs both a network and a signed-in
 * user: with no network a message is shown, and with no user the screen hands over to login.
 * Otherwise a progress dialog covers the request, and the callback closes it, fills
 * QasFavoritesAdapter and binds row taps to the returned list.
 */
package com.quateren.meiyun.ui.mine;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quateren.meiyun.engine.api.IRequestClient;
import com.quateren.meiyun.engine.model.EveryDayTopic;
import com.quateren.meiyun.engine.model.UserInfoBean;
import com.quateren.meiyun.manager.GlobalManager;
import com.quateren.meiyun.ui.BaseFragment;
import com.quateren.meiyun.ui.knowledge.QasDetailActivity;
import com.quateren.meiyun.ui.login.LoginWithPwdActivity;
import com.quateren.meiyun.utils.MyLog;
import com.quateren.meiyun.utils.NetworkUtil;
import com.quateren.smartmami.R;

import java.util.List;

public class FavoritesFragment extends BaseFragment {
    private static final String tag = FavoritesFragment.class.getSimpleName();

    private ListView listView;
    private TextView emptyView;
    private View view;
    private ProgressDialog pd;
    /**
     * Stays 1 when the fragment is built without arguments.
     */
    private int type = 1;

    /**
     * Stores the type in the arguments bundle, which Android restores when it recreates the
     * fragment; onCreateView reads it from there.
     */
    public static FavoritesFragment newInstance(int type) {
        FavoritesFragment fragment = new FavoritesFragment();
        Bundle args = new Bundle();
        args.putInt("favorites_type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Detach the kept view from any old parent before returning it; a View can have only one
        // parent.
        if (view != null) {
            ViewGroup p = (ViewGroup) view.getParent();
            if (p != null) {
                p.removeView(view);
            }
        } else {
            view = inflater.inflate(R.layout.fragment_favorites_acticle, null);
            // Touching outside does not close the dialog; only the request callbacks below dismiss
            // it.
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Loading ...");
            pd.setCanceledOnTouchOutside(false);

            // Local and final so the callback can reach it; this instance is bound only to this
            // view.
            final QasFavoritesAdapter adapter = new QasFavoritesAdapter(getActivity());

            listView = (ListView) view.findViewById(R.id.lv_content_list);
            listView.setAdapter(adapter);

            emptyView = (TextView) view.findViewById(R.id.tv_empty_text);
            listView.setEmptyView(emptyView);

            // Read before the request below, which sends type to the server.
            if (getArguments() != null) {
                type = getArguments().getInt("favorites_type");
            }

            if (NetworkUtil.isNetworkAvailable(getActivity())) {
                UserInfoBean userInfoBean = GlobalManager.getManager().getUserInfoBean();

                // With no signed-in user, a warning is shown and the login screen opens in place of
                // this page, which loads when it is opened again signed in.
                if (userInfoBean == null) {
                    Toast.makeText(getActivity(), getString(R.string.warning_not_login), Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(getActivity(), LoginWithPwdActivity.class));
                    // Closes the hosting activity, so the favourites screen as a whole is left,
                    // not only this page.
                    getActivity().finish();
                } else {
                    // Shown just before the request so the dialog covers its whole duration.
                    pd.show();
                    GlobalManager.getManager().getRequestClient().getAllFavoritesTopic(
                            userInfoBean.getUserId(), userInfoBean.getToken(), type,
                            new IRequestClient.RequestListener() {
                                @Override
                                public void onRequestSucceed(Object obj) {
                                    // Both callbacks dismiss first, so the dialog closes whatever
                                    // the outcome.
                                    if (pd != null) pd.dismiss();
                                    // The empty-list text is set only when the returned list is
                                    // empty; a null result would fail at the size check.
                                    final List<EveryDayTopic> datas = (List<EveryDayTopic>) obj;
                                    adapter.setNewData(datas);
                                    if (datas.size() == 0) {
                                        emptyView.setText("列表为空");
                                    }
                                    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                            // Uses the list captured by this callback, the same
                                            // one given to the adapter, so row positions line up.
                                            EveryDayTopic data = datas.get(position);
                                            Intent intent = new Intent(getActivity(), QasDetailActivity.class);
                                            // The detail screen receives the topic id from
                                            // EveryDayTopic under the same key the knowledge
                                            // fragment uses.
                                            intent.putExtra("topic_id", data.getTopicId());
                                            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                            startActivity(intent);
                                        }
                                    });
                                }

                                @Override
                                public void onRequestFailed(int errorNo, String strMsg) {
                                    if (pd != null) pd.dismiss();
                                    MyLog.i("get fail, reson = " + strMsg);
                                    emptyView.setText("列表为空");
                                }
                            });
                }
            } else {
                // No dialog is shown on this path, so nothing needs dismissing.
                emptyView.setText("当前无网络");
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
}
