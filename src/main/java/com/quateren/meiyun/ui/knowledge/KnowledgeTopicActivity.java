/*
 * Lists the articles of one knowledge category. The category comes from the launching intent's
 * category_id, category_title and article_count extras. onCreate sets up the title bar, dialog,
 * adapter and list. onResume calls updateData each time. When online, updateData asks the request
 * client for the category's list. When offline, it falls back to local data from PlistLoader. In
 * both cases a click opens KnowledgeDetailActivity for the chosen item.
 */
package com.quateren.meiyun.ui.knowledge;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.quateren.meiyun.engine.api.IRequestClient;
import com.quateren.meiyun.engine.model.KnowledgeCategoryItem;
import com.quateren.meiyun.manager.GlobalManager;
import com.quateren.meiyun.manager.PlistLoader;
import com.quateren.meiyun.ui.BaseActivity;
import com.quateren.meiyun.utils.MyLog;
import com.quateren.meiyun.utils.NetworkUtil;
import com.quateren.smartmami.R;

import java.util.List;

public class KnowledgeTopicActivity extends BaseActivity {

	KnowledgeTopicAdapter adapter;
	private ListView topicListView;
	private ProgressDialog pd;
	private TextView emptyView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_knowleage_top);
		// The title bar needs the launching intent's category_title extra, so it is set up as soon
		// as the layout exists.
		initTitlebar();
		pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.loading_ch));
		pd.setCanceledOnTouchOutside(false);
		adapter = new KnowledgeTopicAdapter(this);
		topicListView = (ListView) findViewById(R.id.lv_content_list);
		topicListView.setAdapter(adapter);
		emptyView = (TextView) findViewById(R.id.tv_empty_text);
		// updateData sets the empty text to match the outcome of each load.
		topicListView.setEmptyView(emptyView);
	}

	private void updateData() {
		if (NetworkUtil.isNetworkAvailable(this)) {
			IRequestClient requestClient = GlobalManager.getManager()
					.getRequestClient();
			String categoryId = getIntent().getStringExtra("category_id");
			// If the extra is missing, the count defaults to 0.
			int articleCount = getIntent().getIntExtra("article_count", 0);

			pd.show();
			// The request passes the category id, 0 and the article count from the intent. The
			// listener runs once the request finishes.
			requestClient.fetchKnowledgeCategoryList(categoryId, 0, articleCount,
					new IRequestClient.RequestListener() {

						@Override
						public void onRequestSucceed(Object items) {
							if (pd != null) {
								pd.dismiss();
							}
							final List<KnowledgeCategoryItem> datas = (List<KnowledgeCategoryItem>) items;
							adapter.setNewData(datas);
							if (datas.size() == 0) {
								emptyView.setText(R.string.empty_list);
							}
							topicListView
									.setOnItemClickListener(new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(
												AdapterView<?> parent,
												View view, int position,
												long id) {
											// This list has no header row, so the click position
											// indexes datas directly.
											KnowledgeCategoryItem item = datas
													.get(position);
											Intent intent = new Intent(
													KnowledgeTopicActivity.this,
													KnowledgeDetailActivity.class);
											// KnowledgeDetailActivity receives only the item's id.
											intent.putExtra("topic_id", item.id);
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
							// On failure the previously shown items stay in the adapter.
							emptyView.setText(R.string.empty_list);
						}
					});
		} else {
			// The offline data is loaded with the argument 0 and does not use the category id from
			// the intent.
			final List<KnowledgeCategoryItem> datas = PlistLoader.loadLocalData(0);
			adapter.setNewData(datas);
			topicListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(
								AdapterView<?> parent,
								View view, int position,
								long id) {
							KnowledgeCategoryItem item = datas
									.get(position);
							Intent intent = new Intent(
									KnowledgeTopicActivity.this,
									KnowledgeDetailActivity.class);
							intent.putExtra("topic_id", item.id);
							intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);

						}
					});
			emptyView.setText(R.string.empty_list);
		}
	}

	private void initTitlebar() {
		final TextView titleView = (TextView) findViewById(R.id.tv_title_text);
		titleView.setText(getIntent().getStringExtra("category_title"));
		View backView = findViewById(R.id.iv_back_btn);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing the activity returns to the category list, whose onResume reloads it.
				finish();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The data reloads each time the activity comes back to the foreground.
		updateData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The dialog goes with the screen; onResume shows it again with the next load.
		pd.dismiss();
	}

}
