/*
 * Shows and edits the daily health record of the signed-in user, or of the device id when no user
 * is set, for the day this fragment was constructed. A status panel lists period, cold, late
 * night, intimacy and "more" items; their selections add bits to stateSum, and get4String turns
 * that sum into a four-character key that picks an advice line from the plist handler. A calendar
 * panel, reached through the sliding switch icons, is filled from the record by the user data
 * manager and shows a phase tip for a tapped date. Period start and end days live in shared
 * preferences and decide the period item's state on each rebuild. An observer registered on resume
 * and removed on destroy reloads the record and redraws both panels when the user changes.
 */
package com.quateren.meiyun.ui.recorder;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norratix.smartMami.outPutData;
import com.quateren.meiyun.MeiyunApplication;
import com.quateren.meiyun.engine.model.DataRecord;
import com.quateren.meiyun.engine.model.UserInfoBean;
import com.quateren.meiyun.manager.GlobalManager;
import com.quateren.meiyun.ui.BaseFragment;
import com.quateren.meiyun.utils.DateCommonUtils;
import com.quateren.meiyun.utils.MyLog;
import com.quateren.meiyun.utils.PlistHandler;
import com.quateren.meiyun.utils.ScreenInfo;
import com.quateren.meiyun.utils.SharedPreferencesUtil;
import com.quateren.meiyun.view.CalendarView;
import com.quateren.meiyun.view.MyAlertDialog;
import com.quateren.meiyun.view.StatusItemView;
import com.quateren.meiyun.view.WheelMain;
import com.quateren.meiyun.view.pickerview.NumericWheelAdapter;
import com.quateren.meiyun.view.pickerview.WheelView;
import com.quateren.smartmami.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The inflated view is cached in a field, so the whole layout and its listeners outlive
 * onCreateView calls and are built once by init.
 */
public class RecordFragment extends BaseFragment {

	private View view;
	/**
	 * Appended after the year and the month numbers in the calendar header text.
	 */
	private static final String yearUnit = "年";
	private static final String monthUnit = "月";
	/**
	 * Type codes passed with a sub-name to StatusItemView.setSubName and to createDialog, where
	 * they select which record field a list choice writes.
	 */
	private static final int type_badaiType = 2; // 带下类型
	private static final int type_bloodCount = 1; // 姨妈血量
	/**
	 * Static and filled from a string resource in onCreateView, so it holds a value once any
	 * instance has created its view; it is appended after temperatures.
	 */
	private static String templetrueUnit;//体温单位
	private static final int type_templature = 4; // 体温
	private static final int type_date_type = 3;
	private static final String bleedTitle = "姨妈血量";

	/**
	 * Calendar data derived from dataRecord in updateCalendar and handed to calendarView.fillData.
	 */
	private outPutData outPut;
	
	/**
	 * Re-runs the same loading steps as init for whichever user is now current; today is not
	 * recomputed, so the record is still looked up for the construction day.
	 */
	private GlobalManager.UserInfoChangedObserver observer = new GlobalManager.UserInfoChangedObserver() {
		
		@Override
		public void onUserInfoChanged() {
			// The new user's id and today's record, as init loads them.
			UserInfoBean user = GlobalManager.getManager().getUserInfoBean();
			uid = user == null ? GlobalManager.getManager().getDeviceUuid() : user.getUserId();
			dataRecord = GlobalManager.getManager().getUserDataMgr().getDataRecordByDate(uid, today);
			if (dataRecord == null) {
				dataRecord = new DataRecord(uid, DateCommonUtils.getDateString(today));
			}
			// The calendar must be re-bound first because updateCalendar uses the calendarView
			// field that initCalendarView sets.
			initCalendarView(view);
			initStatusView(dataRecord);
			updateCalendar();
		}
	};

	/**
	 * The index of each entry is the id of its RecordStatus: 0 is the period item, 1 to 3 are
	 * plain toggles and the last one opens the "more" screen.
	 */
	private static final String[] statusString = { "来姨妈了", "感冒了", "熬夜了", "爱爱了", "更多" };
	/**
	 * The record's bleeding amount is used as an index here, so it must stay within 0..2.
	 */
	private static final CharSequence[] bleedStr = { "较少", "适中", "较多" };
	/**
	 * The record's leucorrhea situation indexes this array, so it must stay within 0..5.
	 */
	private static final CharSequence[] leucorrhea = { "无色透明", "透明拉丝状", "黄稠状", "粘稠状", "血丝状", "豆腐渣状" };
	private static final CharSequence[] dayStr = { "今天", "昨天", "前天" };

	/**
	 * Each status owns one bit: love 1, cold 2, night 4, period 8, so any mix sums to a value from
	 * 0 to 15.
	 */
	private int state_love = 1;
	private int state_cold = state_love << 1;
	private int state_night = state_love << 2;
	private int state_aunt = state_love << 3;
	/**
	 * Sum of the bits of the selected statuses; reset to zero and rebuilt in initStatusView, then
	 * raised or lowered by each toggle.
	 */
	private int stateSum = 0;

	/**
	 * True while the status panel is shown, false while the calendar is shown; it survives view
	 * reuse and decides the starting panel in createSwitchBtn.
	 */
	boolean showStatus = true;
	/**
	 * Holds the bleeding-amount list dialog so onStop can dismiss it.
	 */
	private Dialog dialog = null;
	private CalendarView calendarView = null;

	private DataRecord dataRecord = null;
	private String uid = null;
	/**
	 * Captured once when the fragment is constructed; every record lookup and "return to current
	 * month" check uses this fixed day.
	 */
	private Date today = new Date();
	private Date currentDay = today;
	TextView temperature;
	LinearLayout ll_parent;
	TextView adviseView;


	/**
	 * Source of advice lines, looked up by the four-character keys from get4String.
	 */
	PlistHandler plistHandler = GlobalManager.getManager().getPlistLoader()
			.getTodayStateHandler();
	SharedPreferencesUtil sp = MeiyunApplication.getSharedPreferencesUtil();
	String timeSelect ;
	/**
	 * These bounds set the whole-number range of the temperature wheel, with MAX_DEGREE
	 * exclusive.
	 */
	private int MAX_DEGREE = 43, MIN_DEGREE = 34;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Reuse path: a view can have a single parent, so the cached view is detached from its old
		// container before being returned again.
		if (view != null) {
			ViewGroup parent = (ViewGroup) view.getParent();
			if (parent != null) {
				parent.removeView(view);
			}
			// The status list is rebuilt from the record so it reflects changes made while the
			// view was off screen.
			initStatusView(dataRecord);
		} else {
			// First creation path: the unit string is read here, before init builds views that
			// display it.
			templetrueUnit = getString(R.string.temperlature_unit_text);
			view = inflater.inflate(R.layout.fragment_record, null);
			init();
		}

		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Re-binds the calendar header text and listeners each time the hidden state flips, using
		// the fragment's current root view.
		initCalendarView(getView());
	}

	/**
	 * 初始化数据
	 */
	private void init() {
		// With no signed-in user the device id stands in as the record owner; a missing record for
		// today becomes a fresh empty one, so dataRecord is never null afterwards.
		UserInfoBean user = GlobalManager.getManager().getUserInfoBean();
		uid = user == null ? GlobalManager.getManager().getDeviceUuid() : user.getUserId();
		dataRecord = GlobalManager.getManager().getUserDataMgr()
				.getDataRecordByDate(uid, today);
		if (dataRecord == null) {
			dataRecord = new DataRecord(uid, DateCommonUtils.getDateString(today));
		}
		// Each setup step is wrapped in a timing pair for the log.
		MyLog.startTiming();
		initCalendarView(view);
		MyLog.stopTiming();
		MyLog.startTiming();
		initStatusView(dataRecord);
		MyLog.stopTiming();
		MyLog.startTiming();
		// Runs after initCalendarView because, when the calendar panel is the starting one, it
		// calls updateCalendar, which needs calendarView.
		createSwitchBtn(view);
		MyLog.stopTiming();
	}

	/**
	 * 日历状态切换控件
	 * @param view
	 */
	private void createSwitchBtn(final View view) {
		
		final View calendarTitleView = view
				.findViewById(R.id.ll_calender_show_year_month);
		
		final View viewStatus = view.findViewById(R.id.view_status);
		final View viewCalendar = view.findViewById(R.id.view_calendar);
		final ImageView calendarCheck = (ImageView) view
				.findViewById(R.id.iv_select_calendar);
		final ImageView recordCheck = (ImageView) view.findViewById(R.id.iv_select_record);

		// Restores whichever panel was showing before; the calendar branch also refreshes its
		// data.
		if (!this.showStatus) {
			recordCheck.setVisibility(View.INVISIBLE);
			viewStatus.setVisibility(View.GONE);
			calendarCheck.setVisibility(View.VISIBLE);
			viewCalendar.setVisibility(View.VISIBLE);
			calendarTitleView.setVisibility(View.VISIBLE);
			updateCalendar();
		} else {
			viewStatus.setVisibility(View.VISIBLE);
			recordCheck.setVisibility(View.VISIBLE);
			calendarCheck.setVisibility(View.INVISIBLE);
			viewCalendar.setVisibility(View.GONE);
			calendarTitleView.setVisibility(View.GONE);
		}

		// Slides the record icon 52 pixels to the right over 200 ms; fill-after is off, so the
		// icon snaps back and the panel swap happens in the end callback.
		final TranslateAnimation left2RightAnim = new TranslateAnimation(0, 52f, 1, 1f);
		left2RightAnim.setDuration(200);
		left2RightAnim.setFillAfter(false);
		left2RightAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {

			}

			// Switches to the calendar panel; getCalendarMonth counts from 1 while Date.getMonth
			// counts from 0, so for today's month index 4 the calendar is reset unless it already
			// shows 5.
			@Override
			public void onAnimationEnd(Animation animation) {
                RecordFragment.this.showStatus = false;
				recordCheck.setVisibility(View.INVISIBLE);
				viewStatus.setVisibility(View.GONE);
				calendarCheck.setVisibility(View.VISIBLE);
				viewCalendar.setVisibility(View.VISIBLE);
				calendarTitleView.setVisibility(View.VISIBLE);
				if(calendarView.getCalendarMonth() != today.getMonth() + 1) {
					calendarView.setDates(today.getYear() + 1900, today.getMonth());
				} 
				updateCalendar();
			}
		});
		// Slides the calendar icon 50 pixels to the left, then switches back to the status panel
		// in its end callback.
		final TranslateAnimation right2LeftAnim = new TranslateAnimation(0, -50f, 1, 1);
		right2LeftAnim.setDuration(200);
		right2LeftAnim.setFillAfter(false);
		right2LeftAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				showStatus = true;
				viewStatus.setVisibility(View.VISIBLE);
				recordCheck.setVisibility(View.VISIBLE);
				calendarCheck.setVisibility(View.INVISIBLE);
				viewCalendar.setVisibility(View.GONE);
				calendarTitleView.setVisibility(View.GONE);
			}
		});

		// A tap only starts the animation; the visible panel changes when the animation ends.
		recordCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				recordCheck.setAnimation(left2RightAnim);
				recordCheck.startAnimation(left2RightAnim);
			}
		});

		calendarCheck.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				calendarCheck.setAnimation(right2LeftAnim);
				calendarCheck.startAnimation(right2LeftAnim);
			}
		});
	}

	/**
	 * 初始化状态及状态语
	 * @param dataRecord
	 */
	private void initStatusView(final DataRecord dataRecord) {
		// Tapping the temperature text opens the wheel picker, which writes into this same view.
		temperature = (TextView) view.findViewById(R.id.tv_record_temperature);
		temperature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	setTemplatureAlert(getString(R.string.base_template_title), temperature);
            }
        });
		final View chartView = view.findViewById(R.id.iv_show_temperature_line);
        chartView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), TemperlatureLineActivity.class);
                startActivity(intent);
            }
        });
		// A stored temperature of 0 is treated as not recorded, so the placeholder title is shown
		// instead.
		if(dataRecord.getBbt() != 0) {
			temperature.setText(dataRecord.getBbt() + templetrueUnit);
		} else {
			temperature.setText(getString(R.string.base_template_title));
		}
		ImageView beauty = (ImageView) view.findViewById(R.id.iv_beauty_girl);
		ViewGroup.LayoutParams params = beauty.getLayoutParams();
		ImageView coldView = (ImageView) view
				.findViewById(R.id.iv_beauty_girl_cold);

		ImageView menstrualView = (ImageView) view
				.findViewById(R.id.iv_beauty_girl_menstrual);
		ImageView sleepLateView = (ImageView) view
				.findViewById(R.id.iv_beauty_girl_night);
		ImageView loveView = (ImageView) view
				.findViewById(R.id.iv_beauty_girl_love);
		ll_parent = (LinearLayout) view.findViewById(R.id.ll_change_statu_parent);
		adviseView = (TextView) view.findViewById(R.id.tv_today_advise);
		
		// The all-clear key "0000" gives an initial advice line before the status loop replaces
		// it.
		if (plistHandler != null) {
			adviseView.setText(plistHandler.pickConfigStringRandomly("0000"));
		}
		
		// The bleeding-amount item is created on every rebuild but added to the list only while
		// the period item is selected, right after it at index 1.
		final StatusItemView bloodView = new StatusItemView(getActivity());
		bloodView.setItemName(bleedTitle);
		bloodView.setSubName(bleedStr[dataRecord.getBleedingAmount()].toString(), type_bloodCount);
		bloodView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog = createDialog(getActivity(), bleedStr, bloodView, type_bloodCount);
				dialog.show();
			}
		});
		
		List<RecordStatus> datas = new ArrayList<RecordStatus>();
		// The method runs repeatedly, so previous items and the old bit sum are cleared before
		// rebuilding.
		ll_parent.removeAllViews();
		stateSum = 0;
		// Period start and end days from preferences; an empty string means not set and skips that
		// check.
		final String start = sp.getValue("user_set_start_day", "");
		final String end = sp.getValue("user_set_end_day", "");

		for (int i = 0; i < statusString.length; i++) {
			final StatusItemView statusItem = new StatusItemView(getActivity());
			final RecordStatus record = new RecordStatus(i, statusString[i]);

			// The period state comes from the saved days, not the record flag, and is written back
			// into the record; the end check runs second, so it wins when both start and end test
			// true against the record date.
			if (i == 0) {
				if (!TextUtils.isEmpty(start)) {
					if (DateCommonUtils.timeDifference(start, dataRecord.getRecordDate()) >= 0) {
						record.isSelected = true;
						dataRecord.setWhetherAuntlsCome(1);
					}
				}
				if (!TextUtils.isEmpty(end)) {
					if (DateCommonUtils.timeDifference(end, dataRecord.getRecordDate()) >= 0) {
						record.isSelected = false;
						dataRecord.setWhetherAuntlsCome(0);
					}
				}
				if (record.isSelected) {
					stateSum += state_aunt;
					menstrualView.setVisibility(View.VISIBLE);
				} else {
					menstrualView.setVisibility(View.GONE);
				}
			} else if (i == 1) {
				// Cold, late night and intimacy are selected when their record flag is 1, and each
				// selected one adds its bit and shows its overlay image.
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


				// The "more" item counts as selected when the leucorrhea flag is 1 and then shows
				// the chosen type; it adds no bit to stateSum.
				record.isSelected = dataRecord.getWhetherleucorrhea() == 1;

				// 带下类型子名称
				if (record.isSelected) {
					CharSequence sub = leucorrhea[dataRecord.getLeucorrheaSituation()];
					statusItem.setSubName(sub.toString(), type_badaiType);
				}
			}

			statusItem.setChecked(record.isSelected);
			statusItem.setItemName(record.name);
			// Refreshed each pass with the partial sum; the text left after the last pass reflects
			// all selected bits.
			adviseView.setText(plistHandler.pickConfigStringRandomly(get4String(stateSum)));
			datas.add(record);
			ll_parent.addView(statusItem);

			// The period item was just added at index 0, so index 1 places the bleeding item
			// directly below it.
			if (i == 0 && record.isSelected) {
				ll_parent.addView(bloodView, 1);
			}

			// Each listener captures its own RecordStatus and StatusItemView, so a tap changes
			// only that row.
			statusItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The period item asks for a date on a wheel picker that starts at the current
					// date instead of toggling directly.
					if (record.id == 0) {// 来大姨妈
						// 设置时间选择
						LayoutInflater inflater = LayoutInflater.from(getActivity());
						View timepickerview = inflater.inflate(R.layout.timepicker, null);
						ScreenInfo screenInfo = new ScreenInfo(getActivity());
						final WheelMain wheelMain = new WheelMain(timepickerview);
						wheelMain.screenheight = screenInfo.getHeight();
						Calendar instance = Calendar.getInstance();

						int year = instance.get(Calendar.YEAR);
						int month = instance.get(Calendar.MONTH);
						int day = instance.get(Calendar.DAY_OF_MONTH);
						wheelMain.initDateTimePicker(year, month, day);

						// When the period is already selected the dialog asks for its end day and
						// the negative button means "not ended"; otherwise it asks for the first
						// day.
						MyAlertDialog dialog = new MyAlertDialog(getActivity())
                                .builder()
                                .setTitle(
                                        record.isSelected ? "选择姨妈结束时间"
                                                : "选择来姨妈的第一天")
                                .setView(timepickerview)
                                .setNegativeButton(
                                        record.isSelected ? "姨妈未结束" : "取消",
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                MyLog.i(record.isSelected ? "来姨妈取消"
                                                        : "结束姨妈取消");
                                            }
                                        });
						dialog.setPositiveButton(getString(R.string.first_set_period_commit),
								new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        String timeStr = wheelMain.getTime();
                                        // A date picked in the dialog stands in for the record
                                        // date, so every check below measures from the picked
                                        // date; the record gets its own date back after them.
                                        String recordDate = dataRecord.getRecordDate();
                                        if(DateCommonUtils.timeDifference(timeStr, dataRecord.getRecordDate()) != 0) {
                                            dataRecord.setRecordDate(timeStr);
                                        }
                                        // Ending a period: the end day is saved when the interval
                                        // from the start is not 0, and either above 2 or at most
                                        // 0, and at most 10; so 5 or -3 save it, while 1, 2, 0 or
                                        // 11 do not, yet the item is deselected either way.
                                        if (record.isSelected) {
                                            record.isSelected = false;
                                            if (!TextUtils.isEmpty(start)) {
                                                int interval = DateCommonUtils
                                                        .timeDifference(
                                                                start,
                                                                dataRecord
                                                                        .getRecordDate());
                                                if (interval != 0) {
                                                    if ((interval > 2 || interval <= 0)
                                                            && (interval <= 10)) {
                                                        sp.setValue(
                                                                "user_set_end_day",
                                                                dataRecord
                                                                        .getRecordDate());
                                                    }

                                                }
                                            }
                                            // Deselecting hides the bleeding row and the period
                                            // overlay and removes the period bit (8) from the sum.
                                            ll_parent.removeView(bloodView);
                                            menstrualView
                                                    .setVisibility(View.GONE);
                                            stateSum = stateSum - state_aunt;
                                        } else {
                                            // Starting a period: the start day is stored and the
                                            // old end cleared when the first-day lookup for this
                                            // user returns the picked date itself.
                                            record.isSelected = true;
                                            String lastStartTime = GlobalManager
                                                    .getManager()
                                                    .getUserDataMgr()
                                                    .getFirstDayMentrualComing(
                                                            dataRecord
                                                                    .getUserid(),
                                                            dataRecord
                                                                    .getRecordDate());
                                            if (lastStartTime
                                                    .equals(dataRecord
                                                            .getRecordDate())) {

                                                sp.setValue(
                                                        "user_set_start_day",
                                                        dataRecord
                                                                .getRecordDate());
                                                // An earlier period's end no longer applies.
                                                sp.setValue("user_set_end_day", "");
                                            }
                                            // The bleeding row returns below the period item and
                                            // the period bit is added back.
                                            ll_parent
                                                    .addView(bloodView, 1);
                                            menstrualView
                                                    .setVisibility(View.VISIBLE);
                                            stateSum = stateSum + state_aunt;

                                        }
                                        // The flag is written while the picked date is still in
                                        // place, then the record's own date is restored.
                                        dataRecord
                                                .setWhetherAuntlsCome(record.isSelected ? 1
                                                        : 0);
                                        dataRecord.setRecordDate(recordDate);
                                        statusItem.setChecked(record.isSelected);
                                        statusItem.invalidate();
                                        adviseView.setText(plistHandler
                                                .pickConfigStringRandomly(get4String(stateSum)));
                                        // Refreshes the calendar so the changed period shows at
                                        // once.
                                        updateCalendar();
                                    }
                                });
						dialog.show();
						

					} else if (record.id == 1) {// 感冒了
						// Each plain toggle flips its selection, shows or hides its overlay, moves
						// its bit in the sum, writes 1 or 0 to the record and refreshes the
						// advice.
						if (record.isSelected) {
							record.isSelected = false;
							coldView.setVisibility(View.GONE);
							stateSum = stateSum - state_cold;
						} else {
							coldView.setVisibility(View.VISIBLE);
							stateSum = stateSum + state_cold;
							record.isSelected = true;
						}
						dataRecord
								.setWhetherCold(record.isSelected ? 1 : 0);

						adviseView.setText(plistHandler
								.pickConfigStringRandomly(get4String(stateSum)));
					
					} else if (record.id == 2) {// 熬夜
						if (record.isSelected) {
							record.isSelected = false;
							sleepLateView.setVisibility(View.GONE);
							stateSum = stateSum - state_night;
						} else {
							sleepLateView.setVisibility(View.VISIBLE);
							stateSum = stateSum + state_night;
							record.isSelected = true;
						}
						dataRecord.setWhetherSleepLate(record.isSelected ? 1 : 0);
						adviseView.setText(plistHandler
								.pickConfigStringRandomly(get4String(stateSum)));
					} else if (record.id == 3) {// 爱爱
						if (record.isSelected) {
							record.isSelected = false;
							loveView.setVisibility(View.GONE);
							stateSum = stateSum - state_love;
						} else {
							record.isSelected = true;
							stateSum = stateSum + state_love;
							loveView.setVisibility(View.VISIBLE);
						}

						dataRecord.setWhetherLove(record.isSelected ? 1
								: 0);

						adviseView.setText(plistHandler
								.pickConfigStringRandomly(get4String(stateSum)));
					
					} else if (record.id == statusString.length - 1) {// 更多
						startActivityForResult(new Intent(getActivity(),
								RecordMoreActivity.class), 0);
					}
					// Applied after every branch so the row's check mark matches
					// record.isSelected.
					statusItem.setChecked(record.isSelected);
					statusItem.invalidate();
				}
			});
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

	/**
	 * 初始化日历控件
	 */
	private void initCalendarView(View view) {

		View mLastMonthLayout = view.findViewById(R.id.calendar_last_month);
		View mNextMonthLayout = view.findViewById(R.id.calendar_next_month);
		final TextView mMonthTextView = (TextView) view
				.findViewById(R.id.calendar_month);
		final TextView stateTipsView = (TextView) view
				.findViewById(R.id.tv_plain_physiologic_state);
		calendarView = (CalendarView) view.findViewById(R.id.calendar);
		// Header text is the calendar's year, the year unit, its 1-based month and the month unit.
		String text = calendarView.getCalendarYear() + yearUnit + calendarView.getCalendarMonth() + monthUnit;
		mMonthTextView.setText(text);
		mMonthTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		calendarView.setOnCalendarClickListener(new CalendarView.OnCalendarClickListener() {
			public void onCalendarClick(int row, int col, String dateFormat, int state) {
			    // The month is the text between the first and last hyphen of the tapped date, so a
			    // date shaped year-07-15 gives 7.
			    int month = Integer.parseInt(dateFormat.substring(dateFormat.indexOf("-") + 1, dateFormat.lastIndexOf("-")));
			    // 点击相邻月份的日期时不更新状态提示
			    if(calendarView.getCalendarMonth() - month == 1 || (calendarView.getCalendarMonth() - month) == -11 ||
			            month - calendarView.getCalendarMonth() == 1 || (month - calendarView.getCalendarMonth()) == -11) {
			    }else if (state == 0) {
		        	stateTipsView.setText(R.string.status_plain_mentrual);
	        	}else if (state == 2) {
	        		stateTipsView.setText(R.string.status_plain_easy);
	        	}else if (state == 4) {
	        		stateTipsView.setText(R.string.status_plain_ovulation);
	        	}else {
		        	stateTipsView.setText(R.string.status_plain_safe);
		        }
				// Clears the old highlight so a single date carries the focused background.
				calendarView.removeAllBgColor();
				calendarView.setCalendarDayBgColor(dateFormat, R.drawable.calendar_date_focused);
			}

		});
		// Keeps the header in step when the calendar changes month through any path.
		calendarView.setOnCalendarDateChangedListener(new CalendarView.OnCalendarDateChangedListener() {
			public void onCalendarDateChanged(int year, int month) {
				String text = year + yearUnit + month + monthUnit;
				mMonthTextView.setText(text);
			}
		});
		// The arrow buttons step the calendar one month back or forward; the date-changed listener
		// then updates the header.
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

		MyLog.i("RecordFragment user =" + uid);
	}

	private void updateCalendar() {
		// Converts the current record into calendar data through the user data manager, fills the
		// calendar, then returns it to today's month if it shows another.
		outPut = GlobalManager.getManager().getUserDataMgr().changeOutPutData(dataRecord);
		calendarView.fillData(outPut);
		//没显示当月的刷新
		if(calendarView.getCalendarMonth() != today.getMonth() + 1) {
			calendarView.setDates(today.getYear() + 1900, today.getMonth());
		} 
	}

	/**
	 * 时间选择对话框选择时间
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showCalendarDialog() {
		// Opens a system date picker at the current date; the chosen date is written to the log
		// and nowhere else.
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(System.currentTimeMillis());
		int mYear = c.get(Calendar.YEAR); // 获取当前年份
		int mDay = c.get(Calendar.DAY_OF_MONTH);// 获取当日期
		int mMonth = c.get(Calendar.MONTH);// 获取当月份
		DatePickerDialog dialog = new DatePickerDialog(getActivity(),
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker datePicker, int i, int i1,
							int i2) {
						MyLog.i("time" + i + ",i1" + i1 + ",i2=" + i2);
					}
				}, mYear, mMonth, mDay);
		dialog.show();
	}

	/**
	 * 创建选择提示窗
	 */
	private Dialog createDialog(Context context, final CharSequence[] items,
			final View itemView, final int type) {
		// Builds a list dialog over items; the chosen index becomes the row's sub-name and, by
		// type, the bleeding amount or the leucorrhea type with its flag set to 1.
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		builder.setItems(items, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				if (itemView instanceof StatusItemView) {
					((StatusItemView) itemView).setSubName(items[which].toString(), type);
					
					if (type == type_badaiType) {
						dataRecord.setWhetherleucorrhea(1);
						dataRecord.setLeucorrheaSituation(which);

					} else if (type == type_bloodCount) {
						dataRecord.setBleedingAmount(which);
					}
					// The bit sum is unchanged by these choices; the advice is picked again from
					// the same key.
					adviseView.setText(plistHandler
							.pickConfigStringRandomly(get4String(stateSum)));
				} else if (itemView instanceof TextView) {

				}
			}
		});
		return builder.create();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

	@Override
    public void onResume() {
        super.onResume();
        // The observer is added on each resume and removed in onDestroy, so it can fire while the
        // fragment is paused or stopped.
        GlobalManager.getManager().addObserver(observer);
    }

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Closes the bleeding-amount dialog if one was created, so it does not stay over a stopped
		// screen.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        GlobalManager.getManager().removeObserver(observer);
    }

	/**
	 * Clamps the bit sum to 0..15 and returns it as four binary digits, left to right period,
	 * night, cold, love; 9 gives "1001", 2 gives "0010", and 20 is clamped to 15 and gives "1111".
	 */
	public String get4String(int binarykey) {
		MyLog.i("binarykey =" + binarykey);
		if (binarykey < 0) {
			binarykey = 0;
		}
		if (binarykey > 15) {
			binarykey = 15;
		}
		String newString = Integer.toBinaryString(binarykey);
		// The do-while pads with leading zeros until the string is four characters long; the outer
		// check skips it when the string is already four digits.
		if (newString.length() < 4) {
			do {
				newString = "0" + newString;
			} while (newString.length() < 4);
		}

		MyLog.i("binarykey =" + newString);

		return newString;
	}
	
	/**
	 * Temperature picker. The left wheel gives whole degrees from MIN_DEGREE up to
	 * MAX_DEGREE - 1, which is 34..42. The right wheel gives one decimal digit, 0..9.
	 */
	private void setTemplatureAlert(String title, final TextView showView) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View view = inflater.inflate(R.layout.menstruation_dialog, null);

        final WheelView leftView = (WheelView) view.findViewById(R.id.leftWv);
        // Holds 34..42 in wheel order, so the wheel's item index maps straight to a whole degree.
        Integer[] left = new Integer[MAX_DEGREE - MIN_DEGREE];
        for (int i = MIN_DEGREE; i < MAX_DEGREE; i++) {
            left[i - MIN_DEGREE] = i;
        }
        leftView.setAdapter(new NumericWheelAdapter(MIN_DEGREE, MAX_DEGREE - 1));
        leftView.setCyclic(true);
        leftView.setLabel("  .");
        // Item index 2 starts the wheel at 36, and the decimal wheel below starts at 5, giving
        // 36.5.
        leftView.setCurrentItem(36 - MIN_DEGREE);
        // Integer division runs first: a screen height of 1920 gives 1920/100 = 19, times 3 = 57.
        leftView.TEXT_SIZE = MeiyunApplication.screenHeight/100*3;

        final WheelView rightView = (WheelView) view.findViewById(R.id.rightWv);
        rightView.setVisibility(View.VISIBLE);
        // Decimal digits 0..9, matched by index to the right wheel's items.
        int[] point = new int[10];
        for (int i = 0; i < 10; i++) {
            point[i] = i;
        }
        rightView.setAdapter(new NumericWheelAdapter(0, 9));
        rightView.setCyclic(true);
        rightView.setLabel(templetrueUnit);
        rightView.setCurrentItem(5);
        rightView.TEXT_SIZE = MeiyunApplication.screenHeight/100*3;

        MyAlertDialog dialog = new MyAlertDialog(
                getActivity()).builder().setTitle(
                title).setView(view);

        dialog.setPositiveButton(getString(R.string.first_set_period_commit),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds the shown text and the stored value from the same two wheel
                        // indexes; for items 2 and 5 both read 36.5, and the record is then saved
                        // under the current uid.
                        showView.setText(String.valueOf(left[leftView.getCurrentItem()]) + "." +
                        point[rightView.getCurrentItem()] + templetrueUnit);
                        dataRecord.setBbt(Float.valueOf(String.valueOf(left[leftView.getCurrentItem()]) + "." +
                        point[rightView.getCurrentItem()]));
                        GlobalManager.getManager().getUserDataMgr().saveDataRecord(uid, dataRecord);
                    }
                });
        dialog.show();

    }
	
	@SuppressWarnings("unused")
	private void showTimeAlert(String title, final TextView showView) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        View timepickerview = inflater.inflate(R.layout.timepicker, null);
        ScreenInfo screenInfo = new ScreenInfo(getActivity());
        final WheelMain wheelMain = new WheelMain(timepickerview);
        wheelMain.screenheight = screenInfo.getHeight();
        Calendar instance = Calendar.getInstance();

        int year = instance.get(Calendar.YEAR);
        int month = instance.get(Calendar.MONTH);
        int day = instance.get(Calendar.DAY_OF_MONTH);
        wheelMain.initDateTimePicker(year, month, day);

        MyAlertDialog dialog = new MyAlertDialog(
                getActivity()).builder().setTitle(
                title).setView(timepickerview);
        dialog.setPositiveButton(getString(R.string.first_set_period_commit),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String timeStr = wheelMain.getTime();
                        Date date = DateCommonUtils.getDateFromString(timeStr);
                        showView.setText((date.getYear() + 1900) + yearUnit + (date.getMonth() + 1) + monthUnit);
                        calendarView.setDates(date.getYear() + 1900, date.getMonth());

                    }
                });
        dialog.show();
    }

	@SuppressWarnings("unused")
	private void createDialog(String msg) {
		MyAlertDialog dialog = new MyAlertDialog(getActivity());
		dialog.builder().setTitle("温馨提示").setMsg(msg)
				.setPositiveButton("确定", null);
		dialog.show();
	}
}
