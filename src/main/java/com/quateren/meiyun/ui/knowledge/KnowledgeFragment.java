/*
 * Shows knowledge categories in a list that has a slide-show banner as its first row. onCreateView
 * builds the view, progress dialog and adapter once and hands back the same view on later calls.
 * onResume calls fetchTopic every time. fetchTopic loads the categories from the request client
 * when a network is available, or from PlistLoader when it is not. It then gives them to the
 * adapter and installs a click listener tied to that exact list. Clicking a category opens
 * KnowledgeTopicActivity with the category's id, title and article count.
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
import com.quateren.meiyun.engine.model.KnowledgeLibItem;
import com.quateren.meiyun.manager.GlobalManager;
import com.quateren.meiyun.manager.PlistLoader;
import com.quateren.meiyun.ui.BaseFragment;
import com.quateren.meiyun.utils.MyLog;
import com.quateren.meiyun.utils.NetworkUtil;
import com.quateren.meiyun.view.SlideShowView;
import com.quateren.smartmami.R;

import java.util.List;

public class KnowledgeFragment extends BaseFragment {

	private static final String tag = KnowledgeFragment.class.getSimpleName();
	private View view;

	private KnowledgeAdapter adapter;
	private ProgressDialog pd;

	private ListView listView;
	private TextView emptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view from an earlier call is reused. It must be detached from its old parent first,
		// because a view can have only one parent and adding it again throws.
		if (null != view) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {

			// The view is inflated without a root, so it is not attached here; the fragment's
			// container receives the returned view.
			view = inflater.inflate(R.layout.fragment_qas, null);

			pd = new ProgressDialog(getActivity());
			pd.setMessage(getString(R.string.loading_ch));
			pd.setCanceledOnTouchOutside(false);
			adapter = new KnowledgeAdapter(getActivity());
			listView = (ListView) view.findViewById(R.id.lv_content_list);

			SlideShowView slideShowView = new SlideShowView(getActivity());
			// The banner needs AbsListView.LayoutParams because it lives inside a ListView. It
			// fills the width, and its height comes from a dimension resource.
			slideShowView.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, (int) getActivity()
							.getResources().getDimension(
									R.dimen.knowleage_banner_height)));
			// 将slideShowView作为头部添加到listview中
			listView.addHeaderView(slideShowView);

			// The header is added before setAdapter, as older platform versions require.
			listView.setAdapter(adapter);
			emptyView = (TextView) view.findViewById(R.id.tv_empty_text);
			// fetchTopic sets the empty view's text later, depending on how loading ended.
			listView.setEmptyView(emptyView);

		}
		return view;

	}

	private void fetchTopic() {
		// The online path is asynchronous and shows a dialog. The offline path reads local data at
		// once and shows no dialog.
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			IRequestClient requestClient = GlobalManager.getManager()
					.getRequestClient();
			// The dialog is shown before the request, and each of the two callbacks dismisses it.
			pd.show();
			requestClient
					.fetchKnowledgeCategoryData(new IRequestClient.RequestListener() {

						@Override
						public void onRequestSucceed(Object items) {
							if (pd != null) {
								pd.dismiss();
							}
							// This is an unchecked cast: the request client is expected to deliver
							// a List of KnowledgeLibItem.
							final List<KnowledgeLibItem> datas = (List<KnowledgeLibItem>) items;
							adapter.setNewData(datas);
							if (datas.size() == 0) {
								emptyView.setText(R.string.empty_list);
							}
							// The listener is replaced on every load so that click positions index
							// into the list that is currently shown.
							listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// the list has a header view, which opens nothing
									position = position - 1;
									// Position 0 is the banner: it becomes -1 and opens nothing.
									// Row position 3 maps to datas.get(2).
									if (position < 0)
										return;
									KnowledgeLibItem item = datas.get(position);
									Intent intent = new Intent(getActivity(),
											KnowledgeTopicActivity.class);
									// KnowledgeTopicActivity reads these three extras to set its
									// title and to request the category's articles.
									intent.putExtra("category_id", item.id);
									intent.putExtra("category_title",
											item.title);
									intent.putExtra("article_count", item.count);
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
							// On failure the adapter keeps whatever data it last had; only the
							// empty text changes.
							emptyView.setText(R.string.empty_list);
						}
					});
		} else {
			// Offline, the bundled category list stands in for the server data.
			final List<KnowledgeLibItem> datas = PlistLoader
					.loadLocalKnowledgeNode();
			adapter.setNewData(datas);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					position = position - 1;
					if (position < 0)
						return;
					KnowledgeLibItem item = datas.get(position);
					Intent intent = new Intent(getActivity(),
							KnowledgeTopicActivity.class);
					intent.putExtra("category_id", item.id);
					intent.putExtra("category_title", item.title);
					intent.putExtra("article_count", item.count);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);

				}
			});
			// This text is visible only when the local list is empty.
			emptyView.setText(R.string.net_connect_error);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Data reloads on every resume, including each return from KnowledgeTopicActivity.
		fetchTopic();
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
