/*
 * Builds the home screen: a header showing today's computed data above a list of knowledge
 * categories, with the category set chosen from the day's phase. Each onResume or user-info change
 * calls update(), which reads today's record on a worker thread, converts it, and posts back
 * through the handler. That posted step fills the header, maps the phase to a status and calls
 * updateData. updateData loads categories over the network, or from local data when offline, and
 * installs a click listener that opens the detail screen. Observers are registered in onStart and
 * removed in onStop.
 */
package com.quateren.meiyun.ui.main;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norratix.smartMami.outPutData;
import com.quateren.meiyun.engine.api.IRequestClient;
import com.quateren.meiyun.engine.api.IUserDataManager;
import com.quateren.meiyun.engine.model.DataRecord;
import com.quateren.meiyun.engine.model.KnowledgeCategoryItem;
import com.quateren.meiyun.engine.model.UserInfoBean;
import com.quateren.meiyun.manager.GlobalManager;
import com.quateren.meiyun.manager.PlistLoader;
import com.quateren.meiyun.ui.BaseFragment;
import com.quateren.meiyun.ui.knowledge.KnowledgeDetailActivity;
import com.quateren.meiyun.utils.MyLog;
import com.quateren.meiyun.utils.NetworkUtil;
import com.quateren.meiyun.utils.UIUtils;
import com.quateren.meiyun.view.HomeHeader;
import com.quateren.smartmami.R;

import java.util.Date;
import java.util.List;

public class MeiyunFragment extends BaseFragment {

	/**
	 * Kept across onCreateView calls so the inflated layout, header and adapter are built only
	 * once per fragment instance.
	 */
	View view;
	private ListView articleListView;
	private PromoteTopicAdapter adapter;
	private HomeHeader header;
	private ProgressDialog pd;
	/**
	 * Re-runs update() on user-info changes, but only between onStart and onStop, where it is
	 * registered.
	 */
	private GlobalManager.UserInfoChangedObserver observer = new GlobalManager.UserInfoChangedObserver() {

		@Override
		public void onUserInfoChanged() {
			update();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// A reused view must first be detached from its previous parent, since the framework
		// refuses to add a view that already has one.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			view = inflater.inflate(R.layout.fragment_main, null);
			header = new HomeHeader(inflater);
			articleListView = (ListView) view
					.findViewById(R.id.lv_content_list);
			// The header occupies list position 0, which is why both click listeners subtract one
			// before indexing datas.
			articleListView.addHeaderView(header.getHeadView());
			adapter = new PromoteTopicAdapter(getActivity());
			articleListView.setAdapter(adapter);
			pd = new ProgressDialog(getActivity());
			pd.setMessage("Loading ...");
			pd.setCanceledOnTouchOutside(false);
		}
		return view;
	}

	/**
	 * Returns early when detached, because the network check and the detail Intent both need the
	 * activity.
	 */
	private void updateData(int status) {
		if(this.getActivity()==null){
			return ;
		}
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			GlobalManager
					.getManager()
					.getRequestClient()
					.fetchKnowledgeCategoryForPhycicleStatus(
							status,
							new IRequestClient.RequestListener() {

								@Override
								public void onRequestSucceed(Object result) {
									MyLog.i("onRequestSucceed = " + result);
									if (pd != null) {
										pd.dismiss();
									}
									@SuppressWarnings("unchecked")
									final List<KnowledgeCategoryItem> datas = (List<KnowledgeCategoryItem>) result;
									if (datas == null || datas.size() == 0) {
										return;
									}
									adapter.setNewData(datas);

									// The listener captures this exact list, so clicks index the
									// same data the adapter was just given; every successful load
									// replaces it.
									articleListView
											.setOnItemClickListener(new AdapterView.OnItemClickListener() {

												@Override
												public void onItemClick(
														AdapterView<?> parent,
														View view,
														int position, long id) {
													// the list header occupies position 0
													position = position - 1;
													// Clicking the header gives 0 - 1 = -1 and is
													// ignored; list position 1 maps to datas index 0.
													if (position < 0) {
														return;
													}
													KnowledgeCategoryItem bean = datas
															.get(position);

													Intent intent = new Intent(
															getActivity(),
															KnowledgeDetailActivity.class);
													intent.putExtra("topic_id",
															bean.id);
													intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
													startActivity(intent);
												}
											});
								}

								@Override
								public void onRequestFailed(int errorno,
										String msg) {
									if (pd != null) {
										pd.dismiss();
									}
									MyLog.i("get fail, reson = " + msg);
								}
							});
		} else {
			// Offline, the local data is loaded with 0 rather than status, so this list does not
			// follow the day's phase.
			final List<KnowledgeCategoryItem> datas = PlistLoader
					.loadLocalData(0);
			adapter.setNewData(datas);
			articleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// the list header occupies position 0
					position = position - 1;
					if (position < 0) {
						return;
					}
					KnowledgeCategoryItem bean = datas.get(position);
					Intent intent = new Intent(getActivity(),
							KnowledgeDetailActivity.class);
					intent.putExtra("topic_id", bean.id);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				}
			});
		}
	}
    /**
     * Its callback body is empty, so record changes do not refresh the screen; only onResume and
     * user-info changes do.
     */
    private IUserDataManager.DataRecordChangedObserver recordObserver = new IUserDataManager.DataRecordChangedObserver() {
		
		@Override
		public void onDataChanged(String userid, DataRecord record) {
		}
	};
	@Override
	public void onStart() {
		super.onStart();
		GlobalManager.getManager().addObserver(observer);
		GlobalManager.getManager().getUserDataMgr().addDataRecordChangedObserver(recordObserver);
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment; update() uses it to hand
	 * results back from its worker thread.
	 */
	Handler handler = new Handler();
	@Override
	public void onResume() {
		super.onResume();
		update();
	}

	private void update() {
		// Relies on header existing, which holds because onCreateView runs before onStart and
		// onResume.
		header.updateView();
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				UserInfoBean bean = GlobalManager.getManager().getUserInfoBean();
				String userId = "";
				if (bean == null) {
					//用户不存在时取设备ID
					userId = GlobalManager.getManager().getDeviceUuid();
				} else {
					userId = bean.getUserId();
				}

				Date date = new Date();
				DataRecord dataRecord = GlobalManager.getManager().getUserDataMgr()
						.getDataRecordByDate(userId, date);
				// With no stored record for today, a fresh one for the same user and date is
				// converted instead.
				if (dataRecord == null) {
					dataRecord = new DataRecord(userId, date);
				}
				final outPutData data = GlobalManager.getManager()
						.getUserDataMgr().changeOutPutData(dataRecord);

				MyLog.i("MeiyunFragment user =" + bean);
				// Header and list views are touched only after posting back, never on the worker
				// thread.
				handler.post(new Runnable() {
							public void run() {
								header.fillData(data);
								int status = 0;
								// Phase 0 gives status 3, phases 2 and 4 give status 2, and
								// anything else gives 1; for example, DayPhase[0] = 4 requests
								// status 2.
								if (data.DayPhase[0] == 0) {
									status = 3;
								} else if (data.DayPhase[0] == 2
										|| data.DayPhase[0] == 4) {
									status = 2;
								} else {
									status = 1;
								}
								MyLog.i("status = " + data.DayPhase[0]
										+ ", type = " + status);
								updateData(status);
								// Because update() runs on every resume, this dialog reappears
								// each time the value is exactly 100.
								if (data.PregnancyProb == 100) {
									UIUtils.showCustomDialog(getActivity(), R.string.alert_content_for_pregnant);
								}
							}
						});
			}
		}).start();
	}

	@Override
	public void onStop() {
		super.onStop();
		GlobalManager.getManager().removeObserver(observer);
		GlobalManager.getManager().getUserDataMgr().removeDataRecordChangedObserver(recordObserver);
	}

}
