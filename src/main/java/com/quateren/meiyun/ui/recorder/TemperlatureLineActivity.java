/*
 * Shows the user's temperature and saliva readings as a horizontally scrolling line chart, with a
 * fixed coordinate overlay and today's values in text. onCreate picks the uid, sizes the chart
 * from the span of the stored records, and starts a background thread running setDataList.
 * setDataList turns each record into screen points and posts them to mHandler. On the main thread,
 * mHandler hands the points to lineView and coordinateView, redraws, and scrolls to the newest
 * end. Scroll events then feed the visible centre position to coordinateView so its labels follow
 * the chart.
 */
package com.quateren.meiyun.ui.recorder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quateren.meiyun.MeiyunApplication;
import com.quateren.meiyun.engine.model.DataRecord;
import com.quateren.meiyun.engine.model.UserInfoBean;
import com.quateren.meiyun.manager.GlobalManager;
import com.quateren.meiyun.ui.BaseActivity;
import com.quateren.meiyun.utils.DateCommonUtils;
import com.quateren.meiyun.utils.MyLog;
import com.quateren.meiyun.utils.Point;
import com.quateren.meiyun.view.CoordinateView;
import com.quateren.meiyun.view.MyHorizontalScrollView;
import com.quateren.meiyun.view.TempLineView;
import com.quateren.smartmami.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 用户数据折线图展示界面
 */
public class TemperlatureLineActivity extends BaseActivity {
	private TempLineView lineView;
	private CoordinateView coordinateView;
	private static final int MSG_TEMPERATURE_DATA_RECORDS = 1;
	private static final int MSG_SALIVA_DATA_RECORDS = 2;
	private static final int MSG_SET_LENGTH = 3;
	private Handler mHandler;
	private int mX = 0;
	private String uid = null;
	private MyHorizontalScrollView scrollView;
	private boolean moveLeft;
	/*
	 * 总的宽高
	 */
	int height;
	/**
	 * Chart width in pixels for the coordinate view (480dp); height (300dp) is shared by both
	 * views and is the base of every y value in setDataList.
	 */
	int coordWidth;

	/**
	 * Stays 1 when there are no records; otherwise it holds the pixel width of the line chart,
	 * which setDataList uses to place points from the right edge.
	 */
	private int lineWidth = 1;
	private Date today = new Date();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temper_line);
		initTitlebar();

		findViewById(R.id.tv_all_record_label).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(TemperlatureLineActivity.this, AllRecordsActivity.class));
			}
		});

		// Built on the main thread, so messages posted by the setDataList thread are handled on
		// the UI thread, where views may be touched.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case MSG_TEMPERATURE_DATA_RECORDS:
					List<Point> points = (List<Point>) msg.obj;
					lineView.setTemperPoint(points);
					// 设置显示坐标的散点图
					coordinateView.setTemperPoint(lineView.getTemperPoint());
					lineView.invalidate();
					break;
				case MSG_SALIVA_DATA_RECORDS:
					List<Point> salivaPoints = (List<Point>) msg.obj;
					lineView.setSalivaPoint(salivaPoints);
					// 设置显示坐标的散点图
					coordinateView.setSalivaPoint(lineView.getSalivaPoint());

					lineView.invalidate();
					// The saliva message is sent last, so scrolling to the full lineWidth brings
					// today's end of the chart into view once both series are set.
					scrollView.smoothScrollTo(lineWidth, 0);
					break;
				case MSG_SET_LENGTH:
					lineView.setLength(msg.arg1);
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};

		RelativeLayout coordinateParent = (RelativeLayout) findViewById(R.id.rl_coordinate_parent);
		coordinateView = new CoordinateView(this);
		height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 300, getResources().getDisplayMetrics());
		coordWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 480, getResources()
				.getDisplayMetrics());

		coordinateView.setLayoutParams(new RelativeLayout.LayoutParams(coordWidth, height));
		coordinateParent.addView(coordinateView);

		LinearLayout lineParent = (LinearLayout) findViewById(R.id.ll_temperature_parent);
		// Records are keyed by the logged-in user's id, or by the device uuid when no user is
		// signed in.
		UserInfoBean user = GlobalManager.getManager().getUserInfoBean();
		if (user != null) {
			uid = user.getUserId();
		} else {
			uid = GlobalManager.getManager().getDeviceUuid();
		}

		lineView = new TempLineView(this);
		List<DataRecord> recordList = GlobalManager.getManager().getUserDataMgr().getAllRecords(uid);
		if (recordList != null && recordList.size() > 0) {
			// The last element of the list is taken as the earliest record, and the chart spans
			// from its date to today.
			String first = recordList.get(recordList.size() - 1).getRecordDate();
			int days = DateCommonUtils.timeDifference(first, DateCommonUtils.getDateString(today));
			MyLog.i("days = " + days + ",first =" + first);

			// At least 30 days are always laid out, so a short history still fills a month-wide
			// chart.
			if (days < 30) {
				days = 30;
			}

			// Each day gets a 40dp column, plus two spare columns; for example, days = 30 gives
			// (30 + 2) * 40 = 1280dp.
			lineWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (days + 2) * 40, getResources()
					.getDisplayMetrics());

			lineView.setLayoutParams(new LinearLayout.LayoutParams(lineWidth, height));
			lineParent.addView(lineView);

			lineView.setLength(days);

			// Point computation runs off the main thread; the chart views are only added when
			// records exist, so the thread is started only then.
			new Thread() {
				@Override
				public void run() {
					setDataList();
				};
			}.start();
		}

		TextView tempValueView = (TextView) findViewById(R.id.tv_temperature_value);
		TextView salivaValueView = (TextView) findViewById(R.id.tv_saliva_value);

		DataRecord record = GlobalManager.getManager().getUserDataMgr().getDataRecordByDate(uid, today);
		if (record != null) {
			float bbt = record.getBbt();
			// A reading below 0.0001 means nothing was recorded for that value.
			if (bbt < 0.0001) {
				tempValueView.setText("未记录");
			} else {
				tempValueView.setText(String.format("%.1f " + getString(R.string.temperlature_unit_text), bbt));
			}

			float sa = record.getResistanceSaliva();
			if (sa < 0.0001) {
				salivaValueView.setText("未记录");
			} else {
				salivaValueView.setText(String.format("%.1f", sa));
			}
		}

		scrollView = (MyHorizontalScrollView) findViewById(R.id.hs_scrollView);
		scrollView.setFadingEdgeLength(20);
		scrollView.offsetLeftAndRight(40);
		scrollView.setScrollBottomListener(new MyHorizontalScrollView.ScrollBottomListener() {
			@Override
			public void onScroll(int l, int t, int oldl, int oldt) {
				if (l < oldl) {
					moveLeft = true;
				} else {
					moveLeft = false;
				}

				// The screen-centre x in chart coordinates (half the screen width plus the scroll
				// offset l) lets the overlay label the point under the middle of the screen.
				coordinateView.updateText(MeiyunApplication.screenWidth / 2 + l, moveLeft);
			}
		});
	}

	private void initTitlebar() {
		TextView titleView = (TextView) findViewById(R.id.tv_title_text);
		titleView.setText(R.string.data_analytics_title);

		View backView = findViewById(R.id.iv_back_btn);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TemperlatureLineActivity.this.finish();
			}
		});
	}

	public void setDataList() {
		try {
			Thread.sleep(500);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		List<DataRecord> recordList = GlobalManager.getManager().getUserDataMgr().getAllRecords(uid);
		if (null == recordList || recordList.size() == 0)
			return;

		Message msg;

		List<Point> temperPoint = new ArrayList<Point>();
		List<Point> salivaPoint = new ArrayList<Point>();
		int per_width = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
				.getDisplayMetrics());
		for (DataRecord record : recordList) {
			// i is the number of days from the record to today, so today has i = 0.
			int i = DateCommonUtils.daysBetween(new Date(record.getRecordTime()), today);
			// Points are placed from the right edge. With days = 30, lineWidth is 32 columns;
			// today is at 31 columns, and a record 30 days old is at 32 - 31 = 1 column, leaving
			// one column of margin at each end.
			int x = lineWidth - (i + 1) * per_width;

			boolean noTempRecord = record.getBbt() < 0.0001;
			int tempY;
			// Temperatures are clamped: missing values sit on the temperature baseline, 40.0 or
			// more is pinned to the top margin, and 35.5 or less is pinned just above baseY.
			// Values in between rise linearly from baseTemp by per_temp_height per degree.
			if (noTempRecord) {
				tempY = height - lineView.temp_margin;
			} else {
				if (record.getBbt() >= 40.0f) {
					tempY = lineView.top_margin;
				} else if (record.getBbt() <= 35.5) {
					tempY = height - lineView.baseY - lineView.textSize;
				} else {
					tempY = height - lineView.temp_margin - (int) ((record.getBbt() - lineView.baseTemp)
							* lineView.per_temp_height);
				}

			}
			Point point = new Point(x, tempY, noTempRecord ? Point.STATE_CHECK_ERROR : Point.STATE_NORMAL);
			// 设置点的值
			point.value = noTempRecord ? 0.0f : record.getBbt();
			temperPoint.add(point);

			boolean noSalivaRecord = record.getResistanceSaliva() < 0.0001;

			int salivaY;
			if (noSalivaRecord) {
				salivaY = height - lineView.saliva_margin;
			} else {
				float sa = record.getResistanceSaliva();
				MyLog.i(" tuoye = " + sa);
				// Saliva resistance is clamped to 25..249 before scaling, and it is drawn at 2.9px
				// per unit relative to 100. So 200 sits 290px above the saliva margin, and 25 sits
				// 217px below it, since (int) of -217.5 is -217.
				if (sa >= 249) {
					sa = 249;
				} else if (sa <= 25) {
					sa = 25;
				}
				salivaY = height - lineView.saliva_margin - (int) ((sa - 100.0f) * 2.9);
			}
			Point salivaPointItem = new Point(x, salivaY, noSalivaRecord ? Point.STATE_CHECK_ERROR : Point.STATE_NORMAL);
			// 设置点的值
			salivaPointItem.value = noSalivaRecord ? 0.0f : record.getResistanceSaliva();
			salivaPoint.add(salivaPointItem);
		}
		// Temperature points are posted before saliva points, 100 ms apart, and the handler relies
		// on this order: the saliva message also performs the final scroll.
		msg = mHandler.obtainMessage(MSG_TEMPERATURE_DATA_RECORDS, temperPoint);
		mHandler.sendMessage(msg);
		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		msg = mHandler.obtainMessage(MSG_SALIVA_DATA_RECORDS, salivaPoint);
		mHandler.sendMessage(msg);
	}
}
