/*
 * Exercises the period and temperature records: forecasting from stored readings, saving and
 * reloading a forecast, marking period days, the home and record tabs, extra symptoms, manual
 * temperature entry, the chart, and upload and restore through a login. Before each test the
 * backend is started and a 5-day period in a 28-day cycle is set. A fake cycle written by
 * saveCycle feeds most tests. Tests that use the record tab switch the host to tab 1 and tap
 * calendar cells found by computing the date's place in the month grid. Screens that write in the
 * background are waited on with Backend.await until the expected data appears.
 */
package com.quateren.meiyun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentTabHost;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norratix.smartMami.outPutData;
import com.quateren.meiyun.engine.impl.UserDataManager;
import com.quateren.meiyun.engine.model.DataRecord;
import com.quateren.meiyun.engine.model.DataRecordDao;
import com.quateren.meiyun.engine.model.PreDictionDao;
import com.quateren.meiyun.manager.GlobalManager;
import com.quateren.meiyun.ui.MainActivity;
import com.quateren.meiyun.ui.bluetoothdevice.RecordNoBindDeviceActivity;
import com.quateren.meiyun.ui.login.LoginWithPwdActivity;
import com.quateren.meiyun.ui.recorder.AllRecordsActivity;
import com.quateren.meiyun.ui.recorder.NewRecordFragment;
import com.quateren.meiyun.ui.recorder.RecordMoreActivity;
import com.quateren.meiyun.ui.recorder.TemperlatureLineActivity;
import com.quateren.meiyun.utils.DateCommonUtils;
import com.quateren.meiyun.utils.SharedPreferencesUtil;
import com.quateren.meiyun.view.CalendarView;
import com.quateren.meiyun.view.pickerview.WheelView;
import com.quateren.smartmami.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import server.BackendServer;

/** Jobs A13-A17: the home forecast, the record tab, temperatures by hand, the chart, the sync. */
@RunWith(RobolectricTestRunner.class)
public class RecordsTest {

	private BackendServer server;
	private SharedPreferencesUtil prefs;
	/**
	 * The guest's id, taken from the global manager. Records made without a login are stored under
	 * it.
	 */
	private String uid;

	@Before
	public void setUp() {
		server = Backend.start();
		prefs = MeiyunApplication.getSharedPreferencesUtil();
		prefs.setValue("first_show_login", false);
		prefs.setValue("first_set_menstrual", false);
		prefs.setValue("first_show_alert", false);
		prefs.setValue("mentruation_days", 5);
		prefs.setValue("mentruation_interval_day", 28);
		uid = GlobalManager.getManager().getDeviceUuid();
	}

	/** 60 days of a clean 28-day cycle up to today, which is cycle day 22; low for 14 days, then high. */
	private void saveCycle(String user) {
		// A period start 22 days back makes today cycle day 22.
		prefs.setValue("mentruation_start_day", DateCommonUtils.getOneDay(-22, DateCommonUtils.getTodayStr()));
		for (int back = 0; back < 60; back++) {
			DataRecord record = new DataRecord(user, DateCommonUtils.getOneDay(-back, DateCommonUtils.getTodayStr()));
			// Java's % can be negative, so adding 28 and taking % again keeps the day in 0..27.
			// For back=0 the day is 22, giving 36.9. For back=22 it is 0, giving 36.4. For
			// back=23, -1 becomes 27, giving 36.9.
			record.setBbt(((22 - back) % 28 + 28) % 28 < 14 ? 36.4f : 36.9f);
			GlobalManager.getManager().getUserDataMgr().saveDataRecord(user, record);
		}
	}

	private static View row(MainActivity main, int index) {
		// Returns a state row of the record tab by its position under ll_change_statu_parent.
		return ((ViewGroup) main.findViewById(R.id.ll_change_statu_parent)).getChildAt(index);
	}

	private static void tapDay(CalendarView calendar, String day) {
		Calendar date = Calendar.getInstance();
		date.setTime(DateCommonUtils.getDateFromString(day));
		Calendar first = (Calendar) date.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// The cell index counts from a Sunday-first, 7×6 grid: blanks before the 1st, plus the day
		// less one. If the 1st is a Wednesday (DAY_OF_WEEK 4), the 10th gives 3 + 9 = 12, which is
		// column 5 of row 1.
		int cell = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + date.get(Calendar.DAY_OF_MONTH) - 1;
		float x = (cell % 7 + 0.5f) * calendar.getWidth() / 7, y = (cell / 7 + 0.5f) * calendar.getHeight() / 6;
		// Only a lift event is sent, and it carries the cell centre. The test relies on the
		// calendar selecting a day on release.
		calendar.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		// Runs whatever the tap posted, so the selected day is in place before it is asserted.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void todaysReadingCountsInTheForecast() {
		saveCycle(uid);
		DataRecord today = GlobalManager.getManager().getUserDataMgr().getDataRecordByDate(uid, new Date());
		// Today's stored 36.9 must be the first reading that combineBBT returns for today.
		assertEquals(36.9f, new DataRecordDao().combineBBT(uid, DateCommonUtils.getTodayStr())[0], 0.001f);
		outPutData forecast = GlobalManager.getManager().getUserDataMgr().changeOutPutData(today);
		// Day 22 of a 28-day cycle lies after the fertile window, not in the period.
		assertEquals(3, forecast.DayPhase[0]);
	}

	@Test
	public void aSavedForecastReadsBackWhole() throws Exception {
		saveCycle(uid);
		outPutData forecast = GlobalManager.getManager().getUserDataMgr()
				.changeOutPutData(GlobalManager.getManager().getUserDataMgr().getDataRecordByDate(uid, new Date()));
		// The forecast is stored through the prediction converter, then read back for today with a
		// last argument of 0.
		GlobalManager.getManager().getFinalDb().save(PreDictionDao.outputData2prediction(uid, forecast));
		outPutData stored = new PreDictionDao().getPredictOutPutData(uid, new Date(), 0);
		assertArrayEquals(forecast.DayPhase, stored.DayPhase);
		assertArrayEquals(forecast.PastPregnantPossibility, stored.PastPregnantPossibility);
		assertEquals(forecast.DaysToOvulate, stored.DaysToOvulate);
		// The days left are the stored forecast's: those to its nearest change of state.
		assertEquals(Math.min(Math.min(forecast.DaysToEasy, forecast.DaysToMenstruation), Math.min(forecast.DaysToSafeOne, forecast.DaysToSafeTwo)),
				((UserDataManager) GlobalManager.getManager().getUserDataMgr()).getDaysLeftForCurrentPhysiologicalState());
	}

	/**
	 * markAuntDay runs on its own thread and gets 20 seconds. The isAlive check turns a hang into
	 * a failure instead of a stuck test.
	 */
	@Test
	public void anEndWithoutAStartMarksOnePeriodAndDuplicateDaysMerge() throws Exception {
		String today = DateCommonUtils.getTodayStr();
		Thread end = new Thread(() -> GlobalManager.getManager().getUserDataMgr().markAuntDay(new DataRecord(uid, today),
				DataRecordDao.RecordSaveState.mentrual_go_deselect));
		end.start();
		end.join(20000);
		assertFalse(end.isAlive());
		// An end with no start marks a whole period of the configured 5 days.
		assertEquals(5, DataRecordDao.allAuntDays(uid).size());
		// A second record for yesterday gives that date two rows. After updateRecordTime the
		// record count must still be 5.
		GlobalManager.getManager().getFinalDb().save(new DataRecord(uid, DateCommonUtils.getOneDay(-1, today)));
		DataRecordDao.updateRecordTime(GlobalManager.getManager().getFinalDb());
		assertEquals(5, GlobalManager.getManager().getUserDataMgr().getAllRecords(uid).size());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void homeShowsTodaysForecastAndPhaseArticles() throws Exception {
		saveCycle(uid);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = (ListView) main.findViewById(R.id.lv_content_list);
		final TextView tips = (TextView) main.findViewById(R.id.tv_show_tips);
		// The forecast text and the article list load in the background, so the test waits for
		// both before reading the screen.
		Backend.await(() -> tips.getText().length() > 0 && list.getAdapter().getCount() > 1);
		ViewGroup bars = (ViewGroup) main.findViewById(R.id.ll_show_data_view);
		// The forecast bar strip is expected to hold 35 day views.
		assertEquals(35, bars.getChildCount());
		for (int i = 0; i < bars.getChildCount(); i++) {
			assertEquals(1, ((TextView) bars.getChildAt(i).findViewById(R.id.tv_month_text)).getLineCount());
		}
		// The ring counts up to 10 and ends on today's possibility, 0 after the fertile window.
		final TextView ring = (TextView) main.findViewById(R.id.tv_meiyun_zhishu);
		// The ring's count-up runs on timed posts. Sleeping a second and then running the looper
		// lets it reach its final value.
		Thread.sleep(1000);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0%", ring.getText().toString());
		assertTrue(tips.getText().toString(), tips.getText().toString().contains(main.getString(R.string.period_safe)));
		// Articles for status 1 (safe) of the pregnancy goal: "备孕前三个月的准备" and "怎样测量基础体温".
		assertEquals(1 + 2, list.getAdapter().getCount());
	}

	@Test
	public void theRecordTabMarksAPastDayAndSavesItsStates() {
		// A period start 40 days back puts recent days outside the set 5-day period.
		prefs.setValue("mentruation_start_day", DateCommonUtils.getOneDay(-40, DateCommonUtils.getTodayStr()));
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		CalendarView calendar = (CalendarView) main.findViewById(R.id.calendar);
		String today = DateCommonUtils.getTodayStr();

		// Another day of the shown month is selected first: tomorrow, or today when tomorrow falls
		// in the next month.
		tapDay(calendar, DateCommonUtils.getOneDay(1, today).substring(0, 7).equals(today.substring(0, 7))
				? DateCommonUtils.getOneDay(1, today) : today);
		String past = DateCommonUtils.getOneDay(-3, today);
		// When three days back lies in the previous month, the calendar is paged back before the
		// tap.
		if (!past.substring(0, 7).equals(today.substring(0, 7)))
			main.findViewById(R.id.calendar_last_month).performClick();
		tapDay(calendar, past);
		assertEquals(past, NewRecordFragment.dataRecord.getRecordDate());
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_state_panel).getVisibility());

		row(main, 0).performClick();
		row(main, 1).performClick();
		row(main, 3).performClick();
		// Pausing the activity makes it save the edited day. The save is awaited through the cold
		// flag because it lands in the background.
		controller.pause();
		Backend.await(() -> {
			DataRecord saved = GlobalManager.getManager().getUserDataMgr().getDataRecordByDate(uid, DateCommonUtils.getDateFromString(past));
			return saved != null && saved.getWhetherCold() == 1;
		});
		DataRecord saved = GlobalManager.getManager().getUserDataMgr().getDataRecordByDate(uid, DateCommonUtils.getDateFromString(past));
		assertEquals(1, saved.getWhetherLove());
		// Row 2 was not clicked, so its state must stay 0.
		assertEquals(0, saved.getWhetherSleepLate());
		List<String> periodDays = DataRecordDao.allAuntDays(uid);
		assertTrue(periodDays.contains(past));
		// Marking one day spreads the period beyond it: the day two later is marked as well.
		assertTrue(periodDays.contains(DateCommonUtils.getOneDay(2, past)));
	}

	@Test
	public void aFutureDayCannotBeRecorded() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.calendar_next_month).performClick();
		Calendar next = Calendar.getInstance();
		next.add(Calendar.MONTH, 1);
		// Day 15 of next month always lies in the future and is never a blank cell.
		next.set(Calendar.DAY_OF_MONTH, 15);
		tapDay((CalendarView) main.findViewById(R.id.calendar), DateCommonUtils.getDateString(next.getTime()));
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_record_cover).getVisibility());
		assertEquals(main.getString(R.string.record_future_day_tips), ((TextView) main.findViewById(R.id.tv_record_day_tag)).getText().toString());
	}

	@Test
	public void moreSymptomsAreKeptOnTheDaysRecord() {
		// The more-symptoms screen edits the record held in this static field, so the test puts a
		// fresh record for today there first.
		NewRecordFragment.dataRecord = new DataRecord(uid, DateCommonUtils.getTodayStr());
		ActivityController<RecordMoreActivity> more = Robolectric.buildActivity(RecordMoreActivity.class).setup();
		ViewGroup rows = (ViewGroup) more.get().findViewById(R.id.ll_record_parent);
		// The screen is expected to show 13 symptom rows.
		assertEquals(13, rows.getChildCount());
		rows.getChildAt(1).performClick();
		rows.getChildAt(12).performClick();
		more.get().findViewById(R.id.iv_back_btn).performClick();
		// Pausing the screen writes the clicked rows into the shared record, which is checked
		// next.
		more.pause();
		assertEquals(1, NewRecordFragment.dataRecord.getDrunk());
		assertEquals(1, NewRecordFragment.dataRecord.getInsomnia());
		assertEquals(0, NewRecordFragment.dataRecord.getTired());
	}

	@Test
	public void aTemperatureIsEnteredByHandWithoutAThermometer() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.id.tv_record_temperature).performClick();
		// With no thermometer bound, the temperature button leads to the no-device screen.
		Intent noDevice = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(RecordNoBindDeviceActivity.class.getName(), noDevice.getComponent().getClassName());
		RecordNoBindDeviceActivity manual = Robolectric.buildActivity(RecordNoBindDeviceActivity.class, noDevice).setup().get();
		manual.findViewById(R.id.tv_mantral_record).performClick();
		AlertDialog wheel = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((WheelView) wheel.findViewById(R.id.leftWv)).setCurrentItem(36 - 34);
		((WheelView) wheel.findViewById(R.id.rightWv)).setCurrentItem(7);
		wheel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(36.7f, NewRecordFragment.dataRecord.getBbt(), 0.001f);
		assertTrue(manual.isFinishing());
	}

	@Test
	public void theChartAndAllRecordsShowTheReadings() {
		saveCycle(uid);
		TemperlatureLineActivity chart = Robolectric.buildActivity(TemperlatureLineActivity.class).setup().get();
		// The chart fills in the background, and one child in its container marks it as ready.
		Backend.await(() -> ((ViewGroup) chart.findViewById(R.id.ll_temperature_parent)).getChildCount() == 1);
		// Spaces are removed so that only the value and unit are compared.
		assertEquals("36.9℃", ((TextView) chart.findViewById(R.id.tv_temperature_value)).getText().toString().replace(" ", ""));
		chart.findViewById(R.id.tv_all_record_label).performClick();
		Intent all = shadowOf(chart).getNextStartedActivity();
		AllRecordsActivity records = Robolectric.buildActivity(AllRecordsActivity.class, all).setup().get();
		ListView list = (ListView) records.findViewById(R.id.lv_content_list);
		// At least two rows must appear beyond the 60 saved records.
		assertTrue(list.getAdapter().getCount() >= 60 + 2);
	}

	@Test
	public void recordsGoUpWhenHomeClosesAndComeBackAfterALogin() throws Exception {
		LoginWithPwdActivity login = Robolectric.buildActivity(LoginWithPwdActivity.class).setup().get();
		login.findViewById(R.id.iv_weibo_login_btn).performClick();
		// The Weibo login button finishes in the background, and a non-null user marks it as done.
		Backend.await(() -> GlobalManager.getManager().getUserInfoBean() != null);
		final String userId = GlobalManager.getManager().getUserInfoBean().getUserId();
		saveCycle(userId);
		ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
		home.pause().stop().destroy();
		// Closing the home screen uploads the records. A stored upload version other than "0"
		// shows that the upload finished.
		Backend.await(() -> !"0".equals(prefs.getValue("upload_version", "0")));

		// A fresh install: the records are gone until the login brings them back.
		GlobalManager.getManager().getFinalDb().deleteAll(GlobalManager.getManager().getUserDataMgr().getAllRecords(userId));
		// Clearing the user lets the same button log in again as it did the first time.
		GlobalManager.getManager().setUserInfoBean(null);
		login.findViewById(R.id.iv_weibo_login_btn).performClick();
		// The login restores all 60 records of the fake cycle from the server.
		Backend.await(() -> GlobalManager.getManager().getUserDataMgr().getAllRecords(userId).size() == 60);
		DataRecord today = GlobalManager.getManager().getUserDataMgr().getDataRecordByDate(userId, new Date());
		assertEquals(36.9f, today.getBbt(), 0.001f);
	}
}
