/*
 * Shows one user's daily record screen: a month calendar that can be scrolled in or out, above a
 * panel of toggle items for one day plus its basal temperature. The static dataRecord holds the
 * day on screen. Calendar clicks and the back-to-today buttons save it when needed, load the
 * record for the chosen day (or create an empty one), and call updateRecordState to rebuild the
 * panel. Cold, late-night and love toggles write into dataRecord directly. Menstrual marks go
 * through DataRecordDao and then call updateCalendar, which loads calendar data on a worker thread
 * and applies it on the main thread through handler. The record is saved again in onPause.
 */
package com.quateren.meiyun.ui.recorder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norratix.smartMami.outPutData;
import com.quateren.meiyun.MeiyunApplication;
import com.quateren.meiyun.engine.model.DataRecord;
import com.quateren.meiyun.engine.model.DataRecordDao;
import com.quateren.meiyun.engine.model.UserInfoBean;
import com.quateren.meiyun.manager.GlobalManager;
import com.quateren.meiyun.ui.BaseFragment;
import com.quateren.meiyun.ui.bluetoothdevice.ReadDeviceActivity;
import com.quateren.meiyun.ui.bluetoothdevice.RecordNoBindDeviceActivity;
import com.quateren.meiyun.utils.DateCommonUtils;
import com.quateren.meiyun.utils.MyLog;
import com.quateren.meiyun.utils.SharedPreferencesUtil;
import com.quateren.meiyun.utils.UIUtils;
import com.quateren.meiyun.view.CalendarView;
import com.quateren.meiyun.view.MyScrollView;
import com.quateren.meiyun.view.StatusItemView;
import com.quateren.smartmami.R;

import java.util.Date;
import java.util.List;

public class NewRecordFragment extends BaseFragment {
	private View view;
	public boolean isAuntCome = false;
	private static String templetrueUnit;
	private ImageView switchBtn;
	private TextView temperature;
	/**
	 * The order of these labels matters. updateRecordState and the item click handler dispatch by
	 * index: 0 is the menstrual start/end item (its label may be replaced), 1 to 3 are the cold,
	 * late-night and love toggles, and the last index opens RecordMoreActivity.
	 */
	private final static String[] statusString = {"来姨妈了", "感冒了", "熬夜了", "爱爱了",
			"更多"};
	private final static CharSequence[] bleedStr = {"较少", "适中", "较多"};
	private TextView todayView, mMonthTextView, recordDayTag;
	private MyScrollView scrollView;
	private ImageView coldView, menstrualView, sleepLateView, loveView;

	/**
	 * Static, so it is shared by every instance of this fragment; listeners, updateCalendar's
	 * worker and onPause all read whatever record it points to when they run.
	 */
	public static DataRecord dataRecord = null;
	private String uid = null;
	private Date today = new Date();
	/**
	 * Sum of the flag values below for the items selected on the shown day; for example, cold plus
	 * love gives 2 + 1 = 3. updateRecordState resets it and recomputes it from dataRecord.
	 */
	private int stateSum = 0;
	private SharedPreferencesUtil sp;
	/**
	 * Flag values: love is 1, and the shifts give cold 2, night 4 and aunt 8, so each flag takes
	 * its own bit of stateSum.
	 */
	private int state_love = 1;
	private int state_cold = state_love << 1;
	private int state_night = state_love << 2;
	private int state_aunt = state_love << 3;
	private LinearLayout ll_parent;
	private RelativeLayout rl_cover;
	private View statePanel;

	private static final String dateUnit = "日", monthUnit = "月", yearUnit = "年",
			bleedTitle = "姨妈血量";
	/**
	 * Bound to the Looper of the thread that constructs the fragment; updateCalendar posts its
	 * view updates here so that views are not touched from the worker thread.
	 */
	private Handler handler = new Handler();
	private boolean showCalender;
	private CalendarView calendarView;
	private View.OnClickListener backTodayListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Splits getDateString's result on '-' and expects at least three parts (year, month,
			// day), which are joined with the year, month and day units.
			String sToday = DateCommonUtils.getDateString(today);
			String[] tmp = sToday.split("-");
			sToday = tmp[0] + yearUnit + tmp[1] + monthUnit
					+ tmp[2] + dateUnit;
			mMonthTextView.setText(sToday);
			rl_cover.setVisibility(View.GONE);
			recordDayTag.setText(getString(R.string.record_some_day_state , "今日"));
			statePanel.setVisibility(View.VISIBLE);
			// Saves the record now on screen before dataRecord is pointed at today's record, so
			// toggles made on another day are kept.
			GlobalManager.getManager().getUserDataMgr().saveDataRecord(uid, dataRecord);
			dataRecord = GlobalManager.getManager().getUserDataMgr()
					.getDataRecordByDate(uid, today);
            if (dataRecord == null) {
                dataRecord = new DataRecord(uid, DateCommonUtils.getDateString(today));
            }
			updateRecordState();
			// Clears every highlight and then highlights today. Date.getYear counts from 1900, so
			// adding 1900 gives the calendar year; getMonth is passed on as Date returns it,
			// zero-based.
			calendarView.removeAllBgColor();
			calendarView.setCalendarDayBgColor(DateCommonUtils.getDateString(today),
					R.drawable.calendar_select_mentrual);
			calendarView.setDates(today.getYear() + 1900,
					today.getMonth());
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is cached and reused when the fragment's view is created again. It is
		// detached from its old parent first, because a View can have only one parent and adding
		// it again would throw.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
		} else {
			view = inflater
					.inflate(R.layout.fragment_record_and_calendar, null);
			// Static unit text that updateRecordState appends to the temperature, so it must be
			// set before that call.
			templetrueUnit = getString(R.string.temperlature_unit_text);
			sp = MeiyunApplication.getSharedPreferencesUtil();
			// Order matters: initView sets uid, dataRecord and the panel views that
			// updateRecordState and updateCalendar read.
			initView(view);
			initCalendarView(view);
			updateRecordState();
			updateCalendar();
		}
		return view;
	}

	private void initView(View v) {
		UserInfoBean userBean = GlobalManager.getManager().getUserInfoBean();
		// Without user info, the device UUID serves as the id under which records are read and
		// saved.
		uid = userBean == null ? GlobalManager.getManager().getDeviceUuid()
				: userBean.getUserId();
		dataRecord = GlobalManager.getManager().getUserDataMgr()
				.getDataRecordByDate(uid, today);
		if (dataRecord == null) {
			dataRecord = new DataRecord(uid, DateCommonUtils.getDateString(today));
		}
		calendarView = (CalendarView) v.findViewById(R.id.calendar);
		recordDayTag = (TextView) v.findViewById(R.id.tv_record_day_tag);
		scrollView = (MyScrollView) v.findViewById(R.id.hs_scrollView);
		todayView = (TextView) v.findViewById(R.id.tv_back_today);
		todayView.setOnClickListener(backTodayListener);
		switchBtn = (ImageView) v.findViewById(R.id.switch_btn);
		temperature = (TextView) v.findViewById(R.id.tv_record_temperature);
		temperature.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A non-zero bbt means a temperature is already stored. The user must confirm with
				// the right button before measuring again; the left button does nothing.
				if (dataRecord.getBbt() != 0){
					UIUtils.builderAlert(getActivity() , getString(R.string.bluetooth_alert_title)  , getString(R.string.alert_modify_tempelature_again), getString(R.string.cancel), getString(R.string.alert_btn_ok), new UIUtils.AlertClickListener() {
						@Override
						public void onRightButtonClick() {
							enterRecordView();
						}

						@Override
						public void onLeftButtonClick() {
						}
					});
				}else{
					enterRecordView();
				}

			}
		});
		coldView = (ImageView) v
				.findViewById(R.id.iv_beauty_girl_cold);
		menstrualView = (ImageView) v
				.findViewById(R.id.iv_beauty_girl_menstrual);
		sleepLateView = (ImageView) v
				.findViewById(R.id.iv_beauty_girl_night);
		loveView = (ImageView) v
				.findViewById(R.id.iv_beauty_girl_love);
		ll_parent = (LinearLayout) v
				.findViewById(R.id.ll_change_statu_parent);

		rl_cover = (RelativeLayout) v.findViewById(R.id.rl_record_cover);
		statePanel = v.findViewById(R.id.ll_state_panel);
		mMonthTextView = (TextView) v
				.findViewById(R.id.calendar_month);
		String sToday = DateCommonUtils.getDateString(today);
		String[] tmp = sToday.split("-");
		// addZero pads month and day to two digits, so "3" becomes "03".
		sToday = tmp[0] + yearUnit + addZero(tmp[1]) + monthUnit
				+ addZero(tmp[2]) + dateUnit;
		mMonthTextView.setText(sToday);
        mMonthTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
		View backToday = v.findViewById(R.id.bt_back_today);
		backToday.setOnClickListener(backTodayListener);
		View showChart = v.findViewById(R.id.iv_show_temperature_line);
		showChart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						TemperlatureLineActivity.class);
				startActivity(intent);
			}
		});
		// Collapsing is delayed by 100 ms because hideCalender scrolls by
		// calendarView.getHeight(), which is 0 before the first layout pass.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				hideCalender();
			}
		}, 100);

		switchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (showCalender) {
					hideCalender();
				} else {
					showCalender();
				}
			}
		});
	}

	/**
	 * Pads only strings of length one: "7" gives "07", while "12" and "" come back unchanged. A
	 * null argument throws NullPointerException.
	 */
	public static String addZero(String str) {
		if (str.length() == 1) {
			return "0" + str;
		}
		return str;
	}

	/**
	 * Scrolls to the top so the calendar shows, and sets the flag that switchBtn's listener reads
	 * to decide whether to collapse or expand.
	 */
	private void showCalender() {
		showCalenderView(0, View.VISIBLE, R.drawable.left_switcher_expanded_background);
		showCalender = true;
	}

	/**
	 * Collapses by scrolling down by the calendar's height rather than hiding it; visibility stays
	 * VISIBLE, so the calendar can be scrolled back in.
	 */
	private void hideCalender() {
		int h = calendarView.getHeight();
		showCalenderView(h, View.VISIBLE, R.drawable.left_switcher_collapsed_background);
		showCalender = false;
	}

	/**
	 * Scrolls the calendar in or out of view and updates the switch icon.
	 */
	private void showCalenderView(int height, int visibility, int icon) {
		scrollView.smoothScrollTo(0, height);
		calendarView.setVisibility(visibility);
		switchBtn.setImageResource(icon);
		scrollView.invalidate();
	}

	private void initCalendarView(View v) {
		View mLastMonthLayout = v.findViewById(R.id.calendar_last_month);
		View mNextMonthLayout = v.findViewById(R.id.calendar_next_month);
		mLastMonthLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calendarView.lastMonth();
			}
		});
		mNextMonthLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calendarView.nextMonth();
			}
		});
		calendarView
				.setOnCalendarDateChangedListener(new CalendarView.OnCalendarDateChangedListener() {

					@Override
					public void onCalendarDateChanged(int year, int month) {
						// The day part is getCalendarDate() + 1, padded, so a value of 4 shows as
						// "05".
						mMonthTextView.setText(year + yearUnit + addZero(month + "")
								+ monthUnit
								+ addZero(calendarView.getCalendarDate() + 1 + "") + dateUnit);
					}
				});
		calendarView
				.setOnCalendarClickListener(new CalendarView.OnCalendarClickListener() {
					@Override
					public void onCalendarClick(int row, int col,
							String dateFormat, int state) {
						// Clicks that give an empty date string are ignored entirely.
						if (!TextUtils.isEmpty(dateFormat)) {
							String[] dateParts = dateFormat.split("-");
							// The month comes from the second '-' part; for example "…-03-…" gives
							// 3. It is compared with the calendar's month so that clicks on the
							// neighbouring months (a difference of 1, or 11 across a year
							// boundary) skip the record loading below.
							final int month = Integer.parseInt(dateParts[1]);
							// The previous record is saved only when isHasChanged finds a
							// non-default value in it.
							if (isHasChanged()) {
								GlobalManager.getManager().getUserDataMgr()
										.saveDataRecord(dataRecord.getUserid(), dataRecord);
							}
							// a click on a day of the adjacent month only changes the highlight
							if (calendarView.getCalendarMonth() - month == 1
									|| calendarView.getCalendarMonth() - month == -11
									|| month - calendarView.getCalendarMonth() == 1
									|| month - calendarView.getCalendarMonth() == -11) {
							} else {
								// A diff of zero loads today's record. A negative diff loads the
								// clicked day's record, creating an empty one when none is stored.
								// Any other value shows the cover and hides the panel, so nothing
								// can be edited for that day.
								int diff = DateCommonUtils.daysBetween(today, DateCommonUtils.getDateFromString(dateFormat));
								if (diff == 0){
									recordDayTag.setText(getString(R.string.record_some_day_state , "今日"));
									dataRecord = GlobalManager.getManager()
											.getUserDataMgr()
											.getDataRecordByDate(uid, today);
									if (dataRecord == null) {
										dataRecord = new DataRecord(uid,
												DateCommonUtils.getDateString(today));
									}
									updateRecordState();
									rl_cover.setVisibility(View.GONE);
									statePanel.setVisibility(View.VISIBLE);
								}else if (diff < 0){
									recordDayTag.setText(getString(R.string.record_some_day_state , dateFormat));
									Date currentSelectDay = DateCommonUtils
											.getDateFromString(dateFormat);
									dataRecord = GlobalManager.getManager()
											.getUserDataMgr()
											.getDataRecordByDate(uid, currentSelectDay);
									if (dataRecord == null) {
										dataRecord = new DataRecord(uid,
												DateCommonUtils.getDateString(currentSelectDay));
									}
									updateRecordState();
									rl_cover.setVisibility(View.GONE);
									statePanel.setVisibility(View.VISIBLE);
								}else{
									//future day record
									recordDayTag.setText(R.string.record_future_day_tips);
									rl_cover.setVisibility(View.VISIBLE);
									statePanel.setVisibility(View.GONE);
								}
								// 修改当前显示日期
								if (dateParts.length == 3) {
									String dateText = dateParts[0] + yearUnit
											+ dateParts[1] + monthUnit
											+ dateParts[2] + dateUnit;
									mMonthTextView.setText(dateText);
								} else {
									String monthText = calendarView.getCalendarYear()
											+ yearUnit
											+ addZero(month + "")
											+ monthUnit
											+ addZero((calendarView
													.getCalendarDate() + 1) + "")
											+ dateUnit;
									mMonthTextView.setText(monthText);
								}

							}
							// A state of -1 picks the highlight by whether the day is marked in
							// DataRecordDao. Any other state is used as an index into
							// CalendarView.select_state_bg, so it must lie within that array.
							calendarView.removeAllBgColor();
							if (state == -1) {
								if (DataRecordDao.isAuntComeCurrent(
										uid, dateFormat)) {
									calendarView.setCalendarDayBgColor(dateFormat,
											R.drawable.calendar_select_forecast);
								} else {
									calendarView.setCalendarDayBgColor(dateFormat,
											R.drawable.calendar_select_mentrual);
								}
							} else {
								calendarView.setCalendarDayBgColor(dateFormat,
										CalendarView.select_state_bg[state]);
							}
						}

					}
				});
	}

	/**
	 * A non-empty stored bluetooth_device_address leads to ReadDeviceActivity to read a
	 * temperature; otherwise the no-bound-device screen opens.
	 */
	private void enterRecordView() {
		String oldAddress = MeiyunApplication.getSharedPreferencesUtil()
				.getValue("bluetooth_device_address", "");
		if (!TextUtils.isEmpty(oldAddress)) {
		Intent intent = new Intent(getActivity(), ReadDeviceActivity.class);
			startActivity(intent);
		} else {
			Intent intent = new Intent(getActivity(),
					RecordNoBindDeviceActivity.class);
			startActivity(intent);
		}
	}

	/**
	 * Database reads run on a new thread, and the results are applied on handler's thread.
	 * dataRecord is read when the worker runs, so it uses whichever day is shown at that moment.
	 */
	private void updateCalendar() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final outPutData outPut = GlobalManager.getManager()
						.getUserDataMgr().changeOutPutData(dataRecord);
				final List<DataRecord> records = GlobalManager.getManager()
						.getUserDataMgr().getAllRecords(uid);
				final List<String> mentrualList = DataRecordDao
						.allAuntDays(uid);
				handler.post(new Runnable() {
					@Override
					public void run() {
						calendarView.fillData(outPut);
						calendarView.setRecordedDate(records);
						calendarView.setUserData(mentrualList);
						calendarView.setCalendarDate();
						calendarView.invalidate();
						if (DataRecordDao.isAuntComeCurrent(
								dataRecord.getUserid(), dataRecord.getRecordDate())) {
							menstrualView.setVisibility(View.VISIBLE);
						} else {
							menstrualView.setVisibility(View.GONE);
						}
					}
				});
			}
		}).start();
	}

	/**
	 * Which of the four menstrual actions item 0 currently offers. updateRecordState sets it, and
	 * the click handler advances it after each change.
	 */
	private DataRecordDao.RecordSaveState state = null;

	private void updateRecordState() {
		// A bbt of 0 means no temperature is recorded. Otherwise it shows with one decimal, so
		// 36.48 becomes "36.5" followed by the unit.
		if (dataRecord.getBbt() != 0) {
			temperature.setText(String.format("%.1f%s", dataRecord.getBbt(),
					templetrueUnit));
		} else {
			temperature.setText(getString(R.string.base_template_title));
		}
		// Every call removes all items and builds new ones, each with its own RecordStatus and
		// listener, so state captured by old listeners is dropped.
		ll_parent.removeAllViews();
		stateSum = 0;
		for (int i = 0; i < statusString.length; i++) {
			final StatusItemView statu = new StatusItemView(getActivity());
			final RecordStatus record = new RecordStatus(i, statusString[i]);
			if (i == 1) {
				record.isSelected = dataRecord.getWhetherCold() == 1;
				if (record.isSelected) {
					stateSum += state_cold;
					coldView.setVisibility(View.VISIBLE);
				} else {
					coldView.setVisibility(View.GONE);
				}
			} else if (i == 2) {
				record.isSelected = dataRecord.getWhetherSleepLate() == 1;
				if (record.isSelected) {
					sleepLateView.setVisibility(View.VISIBLE);
					stateSum += state_night;
				} else {
					sleepLateView.setVisibility(View.GONE);
				}
			} else if (i == 3) {
				record.isSelected = dataRecord.getWhetherLove() == 1;
				if (record.isSelected) {
					stateSum += state_love;
					loveView.setVisibility(View.VISIBLE);
				} else {
					loveView.setVisibility(View.GONE);
				}
			} else if (i == 4) {
				record.isSelected = isSelectMore(dataRecord);
				statu.setChecked(record.isSelected);
				statu.invalidate();
			}
			// If isDisplayAuntCome holds, item 0 offers marking a start, selected when the day is
			// marked. Otherwise it offers marking an end, selected only when this day is marked
			// and the next day (getOneDay(1, …)) is not.
			if (i == 0) {
				String name = "";
				if (DataRecordDao.isDisplayAuntCome(dataRecord.getUserid(), dataRecord.getRecordDate())) {
					name = record.name;
					record.isSelected = DataRecordDao.isAuntComeCurrent(dataRecord.getUserid(), dataRecord.getRecordDate());
					state = record.isSelected ? DataRecordDao.RecordSaveState.mentrual_come_select : DataRecordDao.RecordSaveState.mentrual_come_deselect;
				} else {
					name = getString(R.string.mentrual_day_go);
					if (!DataRecordDao.isAuntComeCurrent(dataRecord.getUserid(),
							DateCommonUtils.getOneDay(1, dataRecord.getRecordDate()))
							&& DataRecordDao.isAuntComeCurrent(dataRecord.getUserid(), dataRecord.getRecordDate())) {
						record.isSelected = true;
						state = DataRecordDao.RecordSaveState.mentrual_go_select;
					} else {
						record.isSelected = false;
						state = DataRecordDao.RecordSaveState.mentrual_go_deselect;
					}
				}
				statu.setChecked(record.isSelected);
				statu.setItemName(name);
				if (DataRecordDao.isAuntComeCurrent(dataRecord.getUserid(), dataRecord.getRecordDate())) {
					stateSum += state_aunt;
					menstrualView.setVisibility(View.VISIBLE);
				} else {
					menstrualView.setVisibility(View.GONE);
				}
			} else {
				statu.setChecked(record.isSelected);
				statu.setItemName(record.name);
			}
			ll_parent.addView(statu);
			statu.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (record.id == 0) {
						if (state == DataRecordDao.RecordSaveState.mentrual_come_deselect) {
							// Without needCombine, the day is marked at once. Otherwise, if the
							// day 12 days ahead is already marked, only the maximum-interval alert
							// is shown; if not, a dialog asks first.
							if (!DataRecordDao.needCombine(dataRecord.getUserid(),
									dataRecord.getRecordDate())) {
								record.isSelected = true;
								changeMentrualDay(record, statu);
								state = DataRecordDao.RecordSaveState.mentrual_come_select;
							} else {
								if (DataRecordDao.isAuntComeCurrent(
										uid,
										DateCommonUtils.getOneDay(12,
												dataRecord.getRecordDate()))) {
									UIUtils.builderAlert(getActivity(), getString(R.string.alert_title), getString(R.string.modify_mentrual_extend_max_interval),
											getString(R.string.alert_btn_ok) , null, null);
								} else {
									UIUtils.builderAlert(getActivity(), getString(R.string.alert_title), getString(R.string.alert_ahead_mentrual_day_msg,
													dataRecord.getRecordDate()), getString(R.string.alert_btn_ok), getString(R.string.cancel), new UIUtils.AlertClickListener() {

														@Override
														public void onLeftButtonClick() {
															// The left button, labelled with alert_btn_ok,
															// performs the mark; the right (cancel) button does
															// nothing.
															record.isSelected = true;
															changeMentrualDay(record, statu);
															state = DataRecordDao.RecordSaveState.mentrual_come_select;
														}

														@Override
														public void onRightButtonClick() {

														}
													});

								}
							}
						} else if (state == DataRecordDao.RecordSaveState.mentrual_come_select) {
							record.isSelected = false;
							changeMentrualDay(record, statu);
							state = DataRecordDao.RecordSaveState.mentrual_come_deselect;
						} else if (state == DataRecordDao.RecordSaveState.mentrual_go_select) {
							// An end that is already selected is not undone here; the user only
							// gets a message.
							UIUtils.builderAlert(getActivity(), getString(R.string.alert_title), getString(R.string.modify_mentrual_end_time_msg),
											getString(R.string.alert_btn_ok) , null, null);
						} else if (state == DataRecordDao.RecordSaveState.mentrual_go_deselect) {
							// Checks the day 12 days back; if it is marked, the end is refused
							// with the maximum-interval alert.
							if (DataRecordDao.isAuntComeCurrent(uid,
									DateCommonUtils.getOneDay(-12, dataRecord.getRecordDate()))) {
								UIUtils.builderAlert(getActivity(), getString(R.string.alert_title), getString(R.string.modify_mentrual_extend_max_interval),
										getString(R.string.alert_btn_ok) , null, null);

							} else {
								record.isSelected = true;
								changeMentrualDay(record, statu);
								state = DataRecordDao.RecordSaveState.mentrual_go_select;
							}
						}
					} else if (record.id == 1) {
						// Each toggle flips its flag, shows or hides its image, adjusts stateSum
						// by its bit and writes 1 or 0 into dataRecord. The record is persisted
						// later, on a calendar click, back to today, or in onPause.
						if (record.isSelected) {
							record.isSelected = false;
							coldView.setVisibility(View.GONE);
							stateSum -= state_cold;
						} else {
							coldView.setVisibility(View.VISIBLE);
							stateSum += state_cold;
							record.isSelected = true;
						}
						dataRecord.setWhetherCold(record.isSelected ? 1 : 0);
						statu.setChecked(record.isSelected);
						statu.invalidate();
					} else if (record.id == 2) {
						if (record.isSelected) {
							record.isSelected = false;
							sleepLateView.setVisibility(View.GONE);
							stateSum -= state_night;
						} else {
							sleepLateView.setVisibility(View.VISIBLE);
							stateSum += state_night;
							record.isSelected = true;
						}
						dataRecord
								.setWhetherSleepLate(record.isSelected ? 1 : 0);
						statu.setChecked(record.isSelected);
						statu.invalidate();
					} else if (record.id == 3) {
						// 爱爱了
						if (record.isSelected) {
							record.isSelected = false;
							loveView.setVisibility(View.GONE);
							stateSum -= state_love;
						} else {
							record.isSelected = true;
							stateSum += state_love;
							loveView.setVisibility(View.VISIBLE);
						}
						dataRecord.setWhetherLove(record.isSelected ? 1 : 0);
						statu.setChecked(record.isSelected);
						statu.invalidate();
					} else if (record.id == statusString.length - 1) {
						// Request code 0; the panel is rebuilt in onResume when the fragment comes
						// back from this activity.
						Intent intent = new Intent(getActivity(),
								RecordMoreActivity.class);
						startActivityForResult(intent, 0);
					}

				}

			});
		}
	}

	private void changeMentrualDay(final RecordStatus record,
			final StatusItemView statu) {
		// Callers assign the new state only after this method returns, so markAuntDay below
		// receives the state the item had before the click, such as mentrual_come_deselect when a
		// start is being selected.
		statu.setChecked(record.isSelected);
		// This reads the stored mark before markAuntDay changes it, so the indicator and stateSum
		// follow the day as it was before this click. updateCalendar's posted update sets the
		// indicator again afterwards.
		if (DataRecordDao.isAuntComeCurrent(
				dataRecord.getUserid(), dataRecord.getRecordDate())) {
			stateSum += state_aunt;
			menstrualView.setVisibility(View.VISIBLE);
		} else {
			menstrualView.setVisibility(View.GONE);
		}
		statu.invalidate();
		DataRecordDao.markAuntDay(dataRecord, state);
		// The day's row now holds the mark; the record kept here takes it too, so saving it later
		// does not clear the mark again.
		dataRecord.setWhetherAuntlsCome(DataRecordDao.isAuntComeCurrent(dataRecord.getUserid(),
				dataRecord.getRecordDate()) ? 1 : 0);
		MyLog.i("mark aunt day");
		updateCalendar();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the panel from dataRecord each time the fragment resumes, including after
		// returning from any activity this screen starts.
		updateRecordState();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The save runs on a new thread so that the database write stays off the main thread. It
		// saves whichever record dataRecord points to when the thread runs.
		new Thread(new Runnable() {
			public void run() {
				GlobalManager.getManager().getUserDataMgr()
						.saveDataRecord(dataRecord.getUserid(), dataRecord);
			}
		}).start();
	}

	/**
	 * True when any of these thirteen "more" fields is non-zero; a null record gives false. Item 4
	 * is shown as checked from this result.
	 */
	private boolean isSelectMore(DataRecord d) {
		if (d == null) {
			return false;
		}
		return d.getOvulatePain() != 0 || d.getDrunk() != 0
				|| d.getCervicalMucus() != 0 || d.getBreastPain() != 0
				|| d.getDiandiChuxue() != 0 || d.getVentosity() != 0
				|| d.getEmotion() != 0 || d.getNausea() != 0
				|| d.getDyspepsia() != 0 || d.getConstipation() != 0
				|| d.getTired() != 0 || d.getDizzy() != 0
				|| d.getInsomnia() != 0;
	}

	/**
	 * The menstrual flag is not checked, so a record whose only value is that flag counts as
	 * unchanged and is not saved on a calendar click.
	 */
	private boolean isHasChanged() {
		return dataRecord != null
				&& (dataRecord.getBbt() != 0 || dataRecord.getWhetherCold() != 0
						|| dataRecord.getWhetherSleepLate() != 0
						|| dataRecord.getWhetherLove() != 0 || isSelectMore(dataRecord));
	}
}
