/*
 * Lists every stored data record for the current user, grouped under month headings. onCreate
 * resolves the user id from the logged-in user's info, or falls back to the device UUID when there
 * is none, then fetches the records from the user data manager. It builds one mixed list in which
 * String entries are month headings and DataRecord entries are records. TempAndSalivaAdapter
 * renders Strings as plain text rows and records as rows showing date, temperature and saliva
 * value. Each month gets a single heading only when its records arrive next to each other.
 */
package com.quateren.meiyun.ui.recorder;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quateren.meiyun.engine.model.DataRecord;
import com.quateren.meiyun.engine.model.UserInfoBean;
import com.quateren.meiyun.manager.GlobalManager;
import com.quateren.meiyun.ui.BaseActivity;
import com.quateren.meiyun.utils.DateCommonUtils;
import com.quateren.meiyun.utils.MyLog;
import com.quateren.smartmami.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AllRecordsActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_records);
		initTitlebar();
		ListView lv = (ListView) findViewById(R.id.lv_content_list);
		String userId = null;
		UserInfoBean user = GlobalManager.getManager().getUserInfoBean();
		if (user != null)
			userId = user.getUserId();
		else
			userId = GlobalManager.getManager().getDeviceUuid();
		List<DataRecord> list = GlobalManager.getManager().getUserDataMgr()
				.getAllRecords(userId);
		// A null result leaves the ListView with no adapter, so the screen shows an empty list.
		if (list != null) {
			List<Object> listdata = new ArrayList<Object>();
			for (int i = 0; i < list.size(); i++) {
				DataRecord rec = list.get(i);

				String dateStr = rec.getRecordDate();
				long recordTime = rec.getRecordTime();
				String time = DateCommonUtils.simpleDateFormat.format(new Date(rec
								.getRecordTime()));
				MyLog.i("dateStr =" + dateStr + ",timeStr=" + recordTime + ",time ="
						+ time);

				// The record date is read as a yyyy-MM-dd style string: substring(0, 4) is the
				// year, (5, 7) the month, and (0, 7) the year-month key compared between
				// neighbours; a shorter string throws.
				String str = rec.getRecordDate().substring(5, 7);
				// a month header is inserted whenever the month or the year changes
				if (i > 0) {
					String lastStr = list.get(i - 1).getRecordDate()
							.substring(0, 7);
					if (!rec.getRecordDate().substring(0, 7).equals(lastStr)) {
						// The heading text is the year, the character 年, the two-digit month, then
						// 月.
						String month = rec.getRecordDate().substring(0, 4)
								+ "年" + str + "月";
						listdata.add(month);
					}
				} else {
					String month = rec.getRecordDate().substring(0, 4) + "年"
							+ str + "月";
					listdata.add(month);
				}
				// Each record follows any heading inserted for it, so the adapter list holds
				// records plus headings.
				listdata.add(rec);

			}
			MyLog.i("list size = " + listdata.size());
			lv.setAdapter(new TempAndSalivaAdapter(listdata));
		}
	}

	private void initTitlebar() {
		TextView titleView = (TextView) findViewById(R.id.tv_title_text);
		titleView.setText(R.string.all_recorder_title);
		View backView = findViewById(R.id.iv_back_btn);
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * Adapts the mixed heading/record list built in onCreate, choosing the row kind from each
	 * element's runtime class.
	 */
	public class TempAndSalivaAdapter extends BaseAdapter {
		List<Object> list;

		public TempAndSalivaAdapter(List<Object> list) {
			super();
			this.list = list;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int i) {
			return list.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public int getItemViewType(int position) {
			// Strings (month headings) are type 1 and everything else is type 0.
			if (list.get(position) instanceof String) {
				return 1;
			}
			return 0;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// month headers use a plain TextView layout, records use the item layout
			if (view == null) {
				if (getItemViewType(i) == 0) {
					view = LayoutInflater.from(AllRecordsActivity.this)
							.inflate(R.layout.all_records_item, null);
				} else {
					view = LayoutInflater.from(AllRecordsActivity.this)
							.inflate(R.layout.message, null);
				}
			} else {
				// A recycled view may be of either kind, so it is reused only when its class
				// matches: heading rows are bare TextViews, so a TextView is re-inflated for a
				// record row and any other view is re-inflated for a heading.
				if (getItemViewType(i) == 0) {
					if (view instanceof TextView) {
						view = LayoutInflater.from(AllRecordsActivity.this)
								.inflate(R.layout.all_records_item, null);
					}
				} else {
					if (!(view instanceof TextView)) {
						view = LayoutInflater.from(AllRecordsActivity.this)
								.inflate(R.layout.message, null);
					}
				}
			}
			if (getItemViewType(i) == 0) {
				if (view instanceof TextView) {
				} else {
					TextView dateLabel = (TextView) view
							.findViewById(R.id.tv_date_label);
					TextView tempLabel = (TextView) view
							.findViewById(R.id.tv_temper_label);
					TextView salivaLabel = (TextView) view
							.findViewById(R.id.tv_saliva_label);
					DataRecord temp = (DataRecord) list.get(i);
					// substring(5) drops the year and its separator, leaving the month-day part.
					dateLabel.setText(temp.getRecordDate().substring(5));
					float bbt = temp.getBbt();
					// A value below 0.0001 is shown as not recorded, since 0 stands for no entry;
					// otherwise it is shown with one decimal and the unit, so 36.48 becomes 36.5.
					if (bbt < 0.0001) {
						tempLabel.setText("未记录");
					} else {
						tempLabel.setText(String.format("%.1f "
								+ getString(R.string.temperlature_unit_text),
								bbt));
					}
					float sa = temp.getResistanceSaliva();
					if (sa < 0.0001) {
						salivaLabel.setText("未记录");
					} else {
						// The saliva value uses the same zero test and one decimal, but no unit.
						salivaLabel.setText(String.format("%.1f", sa));
					}
				}
			} else {
				((TextView) view).setText(list.get(i).toString());
			}
			return view;
		}
	}

	/**
	 * Plain holder with public id, date, temperature and integer saliva fields and no behaviour.
	 */
	public static class TempRecord {
		public int id;
		public String date;
		public float degree;
		public int saliva;
	}
}
