/*
 * Collects a user's first menstrual data (start date, number of bleeding days and cycle length)
 * through three picker dialogs and saves it. Picking a start date also fills days and cycle length
 * with the defaults 5 and 28, so the commit check passes once a date is chosen; the two number
 * wheels can then overwrite those values. Committing writes the three values to shared
 * preferences, records the start day through DataRecordDao, and replaces this screen with
 * MainActivity.
 */
package com.quateren.meiyun.ui.login;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quateren.meiyun.MeiyunApplication;
import com.quateren.meiyun.engine.model.DataRecord;
import com.quateren.meiyun.engine.model.DataRecordDao;
import com.quateren.meiyun.manager.GlobalManager;
import com.quateren.meiyun.ui.BaseActivity;
import com.quateren.meiyun.ui.MainActivity;
import com.quateren.meiyun.utils.DateCommonUtils;
import com.quateren.meiyun.utils.MyLog;
import com.quateren.meiyun.utils.ScreenInfo;
import com.quateren.meiyun.utils.SharedPreferencesUtil;
import com.quateren.meiyun.view.MyAlertDialog;
import com.quateren.meiyun.view.WheelMain;
import com.quateren.meiyun.view.pickerview.NumericWheelAdapter;
import com.quateren.meiyun.view.pickerview.WheelView;
import com.quateren.smartmami.R;

import java.util.Calendar;

public class FirstSetPeriodActivity extends BaseActivity {

	//月经周期区间，最小周期，最大周期，以及默认周期
	private int PERIOD_MIN_DAY = 15;
	/**
	 * The maximum is exclusive in setMentrualIntervalAlert, so the cycle wheel offers 15 through
	 * 60 days.
	 */
	private int PERIOD_MAX_DAY = 61;
	private int PERIOD_DEFAULT_DAY = 28;
	//每次月经的天数，最大月经day ，最小的月经天数
	private int PER_PERIOD_DAY = 4;
	/**
	 * Bounds for the bleeding-days wheel; the upper bound is exclusive, giving 3 through 15 days.
	 */
	private int max_interval = 16;
	private int min_interval = 3;
	private Dialog dialog;
	private TextView startTimeView,endTimeView,periodInterValView;
	private float startX;
	private boolean startWelcomePage;

	/**
	 * These stay null or zero until a picker is confirmed, and saveMentrualInfoByUserSet refuses
	 * to save while any of them is unset.
	 */
	String startTime= null;
	int peroid = 0;
	int days = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_set_day);
		periodInterValView = (TextView) findViewById(R.id.tv_period_interval_value);
		startTimeView = (TextView) findViewById(R.id.tv_start_time_value);
		endTimeView = (TextView) findViewById(R.id.tv_end_time_value);
		findViewById(R.id.ll_start_time_set).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showTimeAlert(getString(R.string.start_time),1,startTimeView);
			}
		});
		findViewById(R.id.ll_end_time_set).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Type 1 routes the chosen number into days; the cycle wheel below passes type 0
				// so its value goes to peroid.
				setMentrualIntervalAlert(getString(R.string.end_time),max_interval,min_interval,endTimeView,1);
			}
		});
		findViewById(R.id.ll_period_interval_set).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setMentrualIntervalAlert(getString(R.string.peroid_interval),PERIOD_MAX_DAY,PERIOD_MIN_DAY,periodInterValView,0);
			}
		});
		findViewById(R.id.tv_commit_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveMentrualInfoByUserSet();
			}
		});
	}

	/**
	 * On either failed check it shows a toast and returns before anything is written.
	 */
	public void saveMentrualInfoByUserSet() {
		MyLog.i("startTime =" + startTime + ",days= "+days +",peroid =" + peroid);
		// days and peroid become non-zero only through a picker, so an untouched screen lands
		// here.
		if(TextUtils.isEmpty(startTime) || days == 0 || peroid == 0) {
			Toast.makeText(getApplicationContext(), getString(R.string.warning_not_finish_endtime_or_starttime), Toast.LENGTH_SHORT).show();
			return;
		}
		// A start after today (a negative difference from the start date to today) is rejected
		// with the start-after-today warning; today itself is the period's first day.
		if(DateCommonUtils.timeDifference(startTime,DateCommonUtils.getTodayStr()) <0){
			Toast.makeText(getApplicationContext(), getString(R.string.warning_starttime_after_today), Toast.LENGTH_SHORT).show();
			return;
		}

		// first_set_menstrual is set to false only after the three values are stored.
		SharedPreferencesUtil sp = MeiyunApplication.getSharedPreferencesUtil();
		sp.setValue("mentruation_start_day", startTime);
		sp.setValue("mentruation_interval_day", peroid);
		sp.setValue("mentruation_days", days);
		sp.setValue("first_set_menstrual",false);

		String uid = GlobalManager.getManager().getDeviceUuid();
		// The record is keyed by the device uuid and the start date, then handed to
		// DataRecordDao.markAuntDay with the mentrual_come_deselect state.
		DataRecord dataRecord = new DataRecord(uid,startTime);
		dataRecord.setMenstrualCycle(peroid);
		dataRecord.setAuntStartTime(startTime);
		DataRecordDao.markAuntDay(dataRecord, DataRecordDao.RecordSaveState.mentrual_come_deselect);

		Intent intent = new Intent(FirstSetPeriodActivity.this, MainActivity.class);
		// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing MainActivity in the
		// task, and finish() then drops this screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * 日期选择提示框
	 */
	private void showTimeAlert(String title, final int type, final TextView showView) {
		LayoutInflater inflater = LayoutInflater.from(this);
		View timepickerview = inflater.inflate(R.layout.timepicker, null);
		ScreenInfo screenInfo = new ScreenInfo(FirstSetPeriodActivity.this);
		final WheelMain wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();
		// The wheel starts at today's date; Calendar.MONTH is zero-based (January is 0) and is
		// passed on unchanged.
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		wheelMain.initDateTimePicker(year, month, day);
		new MyAlertDialog(this).builder().setTitle(title)
				.setView(timepickerview).setCanceledOnTouchOutside(false)
				.setPositiveButton(getString(R.string.first_set_period_commit), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showView.setText(wheelMain.getTime());
						// Only type 1 changes state: a new start date resets days to 5 and peroid
						// to 28, overwriting earlier wheel choices, and refreshes both labels.
						if(type==1) {
							startTime = wheelMain.getTime();
							days = 5 ;
							endTimeView.setText(days+getString(R.string.text_day));

							peroid = PERIOD_DEFAULT_DAY;
							periodInterValView.setText(peroid+getString(R.string.text_day));
						}
					}
				}).show();
	}
    /**
     * Shows a cyclic wheel from minNumber to maxNumber - 1 and, on confirm, writes the pick to
     * showView and to days (type 1) or peroid (any other type).
     */
    private void setMentrualIntervalAlert(String title,final int maxNumber,final int minNumber,final TextView showView ,final int type){

		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.menstruation_dialog,null);
		final WheelView leftView = (WheelView) view.findViewById(R.id.leftWv);
		// left maps a wheel index to its value and must match the adapter's range: for the cycle
		// wheel index 0 is 15 and index 45 is 60.
		final Integer[] left = new Integer[maxNumber-minNumber];
		for(int i = minNumber ;i <maxNumber ;i++){
			left[i-minNumber] = i ;
		}
		leftView.setAdapter(new NumericWheelAdapter(minNumber,maxNumber-1));
		leftView.setCyclic(true);
		// Preselection ignores the current value: the cycle wheel opens at 28 - 15 = index 13, the
		// days wheel at 5 - 3 = index 2.
		leftView.setCurrentItem((type ==0 ? PERIOD_DEFAULT_DAY:5) - minNumber);
		leftView.TEXT_SIZE = MeiyunApplication.screenHeight/100*3;
		new MyAlertDialog(this).builder().setTitle(title)
				.setView(view).setCanceledOnTouchOutside(false)
				.setPositiveButton(getString(R.string.first_set_period_commit), new View.OnClickListener() {
					@Override
					public void onClick(View v){
						showView.setText(String.valueOf(left[leftView.getCurrentItem()])+ getString(R.string.text_day));
						int value = left[leftView.getCurrentItem()];
						if(type==1){
							days = value;
						}else{
							peroid = value;
						}
					}
				}).show();
	}
	
	 @Override
     public boolean onKeyUp(int keyCode, KeyEvent event) {

         // Releasing the back key sends this broadcast action before the default key handling
         // runs.
         if (keyCode == KeyEvent.KEYCODE_BACK) {
             sendBroadcast(new Intent("com.quateren.smartmami.finsh.main.activity"));
         }
         return super.onKeyUp(keyCode, event);
     }
	 @Override
     protected void onResume() {
         super.onResume();
         startWelcomePage = false;
     }
}
