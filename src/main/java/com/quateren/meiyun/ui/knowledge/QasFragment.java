/*
 * Shows the topic list under a slide-show banner. onCreateView builds the view, dialog and adapter
 * once and reuses them later. fetchTopics runs on every resume. It also runs when the user stops
 * scrolling at the end of a list that has at least 30 rows including the banner. Each fetch asks
 * the request client for topics with the arguments 0 and 30 and replaces the adapter's data. A
 * click opens QasDetailActivity with the topic's id and comment count. This screen has no offline
 * data, only a message.
 */
package com.quateren.meiyun.ui.knowledge;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quateren.meiyun.engine.api.IRequestClient;
import com.quateren.meiyun.engine.model.EveryDayTopic;
import com.quateren.meiyun.manager.GlobalManager;
import com.quateren.meiyun.ui.BaseFragment;
import com.quateren.meiyun.utils.MyLog;
import com.quateren.meiyun.utils.NetworkUtil;
import com.quateren.meiyun.view.SlideShowView;
import com.quateren.smartmami.R;

import java.util.List;

public class QasFragment extends BaseFragment {

	private static final String tag = QasFragment.class.getSimpleName();
	private View view;

	private QasAdapter adapter;
	private ProgressDialog pd;

	private ListView listView;
	private TextView emptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view from an earlier call is reused after being detached from its old parent,
		// because a view can have only one parent.
		if (null != view) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {

			view = inflater.inflate(R.layout.fragment_qas, null);

			pd = new ProgressDialog(getActivity());
			pd.setMessage("Loading ...");
			pd.setCanceledOnTouchOutside(false);
			adapter = new QasAdapter(getActivity());
			listView = (ListView) view.findViewById(R.id.lv_content_list);

			SlideShowView slideShowView = new SlideShowView(getActivity());
			slideShowView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, (int) getActivity()
							.getResources().getDimension(
									R.dimen.knowleage_banner_height)));
			// 将slideShowView作为头部添加到listview中
			listView.addHeaderView(slideShowView);

			// The banner header is added before setAdapter, as older platform versions require.
			listView.setAdapter(adapter);
			emptyView = (TextView) view.findViewById(R.id.tv_empty_text);
			listView.setEmptyView(emptyView);
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// reload when the end of a full page is reached
						if (view.getLastVisiblePosition() == view.getCount() - 1) {
							if (view.getCount() >= 30) {
								fetchTopics();
							}
						}
						break;

					default:
						break;
					}
				}

				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {

				}
			});
		}
		return view;

	}

	@Override
	public void onResume() {
		super.onResume();
		// The list reloads every time the fragment resumes.
		fetchTopics();
	}

	private void fetchTopics() {
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			IRequestClient requestClient = GlobalManager.getManager()
					.getRequestClient();
			// The dialog is shown before the request, and both callbacks dismiss it.
			pd.show();
			requestClient.fetchTopicList(0, 30, new IRequestClient.RequestListener() {

				@Override
				public void onRequestSucceed(Object items) {
					if (pd != null) {
						pd.dismiss();
					}
					// This is an unchecked cast: the request client is expected to deliver
					// EveryDayTopic objects.
					final List<EveryDayTopic> datas = (List<EveryDayTopic>) items;
					adapter.setNewData(datas);
					if (datas.size() == 0) {
						emptyView.setText("列表为空");
					}
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// the list has a header view, which opens nothing
							position = position - 1;
							// Position 0 is the banner and becomes -1, which is ignored. Position
							// 1 opens datas.get(0).
							if (position < 0)
								return;
							EveryDayTopic item = datas.get(position);
							Intent intent = new Intent(getActivity(),
									QasDetailActivity.class);
							intent.putExtra("topic_id", item.getTopicId());
							// The comment count travels with the topic id to QasDetailActivity.
							intent.putExtra("commentCount",
									item.getCommentCount());
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);

						}
					});

				}

				@Override
				public void onRequestFailed(int errorNo, String strMsg) {
					if (pd != null) {
						pd.dismiss();
					}
					MyLog.i("get fail, reson = " + strMsg);
					// On failure the last loaded topics stay in the list.
					emptyView.setText("列表为空");
				}
			});
		} else {
			// When offline, nothing is loaded; the adapter keeps its previous data, and the text
			// shows only when the list is empty.
			emptyView.setText("当前无网络");
		}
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
