/*
 * Walks the first-launch, goal, guide, settings and Mine screens under Robolectric with the
 * backend started before each test. It checks the next started activity, toasts and
 * shared-preference values. fillPeriodSetup drives FirstSetPeriodActivity's three pickers the way
 * a user would. The first-launch test follows those settings on to the period days stored through
 * DataRecordDao and to the tip shown on the home screen.
 */
package com.quateren.meiyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.quateren.meiyun.engine.model.DataRecordDao;
import com.quateren.meiyun.manager.GlobalManager;
import com.quateren.meiyun.ui.MainActivity;
import com.quateren.meiyun.ui.login.FirstSetPeriodActivity;
import com.quateren.meiyun.ui.login.GuideActivity;
import com.quateren.meiyun.ui.login.LoginWithPwdActivity;
import com.quateren.meiyun.ui.login.SelectStateActivity;
import com.quateren.meiyun.ui.mine.AboutUsActivity;
import com.quateren.meiyun.ui.mine.ChangeStateActivity;
import com.quateren.meiyun.ui.mine.CopyRightActivity;
import com.quateren.meiyun.ui.mine.SettingActivity;
import com.quateren.meiyun.ui.mine.WebActivity;
import com.quateren.meiyun.utils.DateCommonUtils;
import com.quateren.meiyun.utils.SharedPreferencesUtil;
import com.quateren.meiyun.view.pickerview.WheelView;
import com.quateren.smartmami.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

/** Jobs A1, A10, A11, A12, A20, A29: the first launch, period setup, goal, guide, web pages, Mine. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	private SharedPreferencesUtil prefs;

	@Before
	public void setUp() {
		Backend.start();
		prefs = MeiyunApplication.getSharedPreferencesUtil();
	}

	private static Intent next(android.app.Activity activity) {
		// Each call takes the oldest started intent off Robolectric's queue, so repeated calls see
		// successive screens.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static void clickDialogButton(int which) {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(which).performClick();
		// Idling runs the listener the button posted before the test reads its effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Sets the period start daysBack days back, 5 period days and a 30-day cycle through the wheels. */
	private static void fillPeriodSetup(FirstSetPeriodActivity setup, int daysBack) {
		// Calendar arithmetic crosses month and year boundaries; for example, ten days back from
		// the fifth of a month lands in the month before.
		Calendar start = Calendar.getInstance();
		start.add(Calendar.DAY_OF_MONTH, -daysBack);
		setup.findViewById(R.id.ll_start_time_set).performClick();
		// The date wheels count from their first value. On the year wheel, a year Y is item Y -
		// 1950. On the month wheel, January is item 0, which matches Calendar.MONTH. On the day
		// wheel, day d is item d - 1.
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((WheelView) dialog.findViewById(R.id.year)).setCurrentItem(start.get(Calendar.YEAR) - 1950);
		((WheelView) dialog.findViewById(R.id.month)).setCurrentItem(start.get(Calendar.MONTH));
		((WheelView) dialog.findViewById(R.id.day)).setCurrentItem(start.get(Calendar.DAY_OF_MONTH) - 1);
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		// The period-length wheel starts at 3, so item 5 - 3 = 2 gives 5 days. The interval wheel
		// starts at 15, so item 30 - 15 = 15 gives a 30-day cycle.
		setup.findViewById(R.id.ll_end_time_set).performClick();
		((WheelView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.leftWv)).setCurrentItem(5 - 3);
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		setup.findViewById(R.id.ll_period_interval_set).performClick();
		((WheelView) ShadowAlertDialog.getLatestDialog().findViewById(R.id.leftWv)).setCurrentItem(30 - 15);
		clickDialogButton(DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void firstLaunchGoesThroughLoginAndPeriodSetupToHome() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Intent login = next(main);
		assertEquals(LoginWithPwdActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("firstPage", false));

		LoginWithPwdActivity loginScreen = Robolectric.buildActivity(LoginWithPwdActivity.class, login).setup().get();
		loginScreen.findViewById(R.id.tv_guest_enter).performClick();
		Intent setupIntent = next(loginScreen);
		assertEquals(FirstSetPeriodActivity.class.getName(), setupIntent.getComponent().getClassName());

		FirstSetPeriodActivity setup = Robolectric.buildActivity(FirstSetPeriodActivity.class, setupIntent).setup().get();
		// Committing before any picker is set brings up the unfinished-settings toast instead of
		// leaving the screen.
		setup.findViewById(R.id.tv_commit_btn).performClick();
		assertEquals(setup.getString(R.string.warning_not_finish_endtime_or_starttime), ShadowToast.getTextOfLatestToast());
		fillPeriodSetup(setup, 10);
		setup.findViewById(R.id.tv_commit_btn).performClick();
		assertEquals(MainActivity.class.getName(), next(setup).getComponent().getClassName());
		assertEquals(5, prefs.getValue("mentruation_days", 0));
		assertEquals(30, prefs.getValue("mentruation_interval_day", 0));
		// A 5-day period stores the start day through start + 4; start + 5 must be absent.
		String startDay = DateCommonUtils.getOneDay(-10, DateCommonUtils.getTodayStr());
		assertEquals(startDay, prefs.getValue("mentruation_start_day", ""));
		List<String> periodDays = DataRecordDao.allAuntDays(GlobalManager.getManager().getDeviceUuid());
		assertTrue(periodDays.contains(startDay));
		assertTrue(periodDays.contains(DateCommonUtils.getOneDay(4, startDay)));
		assertFalse(periodDays.contains(DateCommonUtils.getOneDay(5, startDay)));

		MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With setup done, a fresh launch starts no other screen.
		assertNull(next(home));
		// No temperature yet: cycle day 10 of 30 is the safe days before the fertile window.
		TextView tips = (TextView) home.findViewById(R.id.tv_show_tips);
		// The tip is filled in later, so the check waits until it has text.
		Backend.await(() -> tips.getText().length() > 0);
		assertTrue(tips.getText().toString().contains(home.getString(R.string.period_safe)));
		FragmentTabHost tabs = (FragmentTabHost) home.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(3);
		assertEquals(home.getString(R.string.tab_mine), tabs.getCurrentTabTag());
	}

	@Test
	public void aStartDayInTheFutureIsRefusedAndTodayIsTaken() {
		FirstSetPeriodActivity setup = Robolectric.buildActivity(FirstSetPeriodActivity.class).setup().get();
		// A daysBack of -1 puts the start tomorrow. It is refused with a toast, and
		// first_set_menstrual keeps its true value.
		fillPeriodSetup(setup, -1);
		setup.findViewById(R.id.tv_commit_btn).performClick();
		assertEquals(setup.getString(R.string.warning_starttime_after_today), ShadowToast.getTextOfLatestToast());
		assertTrue(prefs.getValue("first_set_menstrual", true));
		// The same screen then accepts today as the start day.
		fillPeriodSetup(setup, 0);
		setup.findViewById(R.id.tv_commit_btn).performClick();
		assertEquals(MainActivity.class.getName(), next(setup).getComponent().getClassName());
		assertEquals(DateCommonUtils.getTodayStr(), prefs.getValue("mentruation_start_day", ""));
	}

	@Test
	public void theGoalIsChosenAndChanged() {
		SelectStateActivity select = Robolectric.buildActivity(SelectStateActivity.class).setup().get();
		select.findViewById(R.id.tv_state_for_contraception).performClick();
		// Each read uses the opposite value as its default, so the assertion fails if nothing was
		// stored.
		assertEquals(1, prefs.getValue("app_state", 0));
		assertEquals(FirstSetPeriodActivity.class.getName(), next(select).getComponent().getClassName());

		ChangeStateActivity change = Robolectric.buildActivity(ChangeStateActivity.class).setup().get();
		change.findViewById(R.id.ll_select_pregnancy).performClick();
		assertEquals(0, prefs.getValue("app_state", 1));
		assertTrue(change.isFinishing());
	}

	@Test
	public void pullingPastTheLastGuidePageOpensHome() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guide.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		// Selecting and scrolling page 1 opens nothing.
		guide.onPageSelected(1);
		guide.onPageScrollStateChanged(1);
		guide.onPageScrolled(1, 0, 0);
		assertNull(next(guide));
		guide.onPageSelected(2);
		guide.onPageScrolled(2, 0, 0);
		// Only a scroll reported on the last page, index 2, opens MainActivity.
		assertEquals(MainActivity.class.getName(), next(guide).getComponent().getClassName());
	}

	@Test
	public void settingsOpenTheWebPagesAndAboutUsShowsItsText() throws Exception {
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.ll_copyright_item).performClick();
		Intent terms = next(settings);
		assertEquals(WebActivity.class.getName(), terms.getComponent().getClassName());
		WebActivity web = Robolectric.buildActivity(WebActivity.class, terms).setup().get();
		String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
		// The URL must start with the backend's base URL and name the agreement page.
		assertTrue(url, url.startsWith(Backend.start().getBaseUrl()) && url.contains("agreement"));
		java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
		assertEquals(200, page.getResponseCode());
		// A Scanner split on the start-of-input pattern returns the whole body as one token.
		assertTrue(new java.util.Scanner(page.getInputStream(), "UTF-8").useDelimiter("\\A").next().contains("服务条款"));

		AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class).setup().get();
		assertTrue(((TextView) about.findViewById(R.id.tv_display_content)).getText().toString().contains("关于产品"));
		CopyRightActivity copyright = Robolectric.buildActivity(CopyRightActivity.class).setup().get();
		assertTrue(((TextView) copyright.findViewById(R.id.tv_display_content)).getText().toString().contains("隐私条款"));
	}

	@Test
	public void theMineTabRatesTheAppInTheMarket() {
		// With the first-run flags off, MainActivity shows its tabs directly.
		prefs.setValue("first_show_login", false);
		prefs.setValue("first_set_menstrual", false);
		prefs.setValue("first_show_alert", false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		shadowOf(Looper.getMainLooper()).idle();
		ListView menu = (ListView) main.findViewById(R.id.lv_content_list);
		// The Mine menu has five rows, and row 2 rates the app.
		assertEquals(5, menu.getAdapter().getCount());
		View rate = menu.getAdapter().getView(2, null, menu);
		menu.performItemClick(rate, 2, 2);
		Intent market = next(main);
		// The market intent names the app's package.
		assertEquals("market://details?id=com.quateren.smartmami", market.getDataString());
	}
}
