/*
 * Drives the gesture-lock and daily-reminder screens end to end under Robolectric, and checks
 * outcomes through shared preferences, started-activity intents, toasts, dialogs and the shadow
 * alarm manager. Both tests read and write the preference store prepared before each test. Most
 * later screens are built from the intent that the previous screen started, and those intents are
 * taken from the application's queue in start order. The lock test sets a pattern, unlocks, uses
 * up the tries, follows the forgot link, then resets the pattern and turns the lock off. The
 * reminder test sets a time and a tone, fires the alarm, then follows the open, snooze and
 * back-key paths of the ringing screen.
 */
package com.quateren.meiyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;

import com.quateren.meiyun.engine.model.UserInfoBean;
import com.quateren.meiyun.manager.GlobalManager;
import com.quateren.meiyun.ui.MainActivity;
import com.quateren.meiyun.ui.login.LoginWithPwdActivity;
import com.quateren.meiyun.ui.mine.AlarmActivity;
import com.quateren.meiyun.ui.mine.AlarmRemenderActivity;
import com.quateren.meiyun.ui.mine.DrawPwdActivity;
import com.quateren.meiyun.ui.mine.DrawPwdSetActivity;
import com.quateren.meiyun.ui.mine.PasswordMgrActivity;
import com.quateren.meiyun.utils.SharedPreferencesUtil;
import com.quateren.meiyun.view.LocusPassWordView;
import com.quateren.meiyun.view.MySlipSwitch;
import com.quateren.meiyun.view.pickerview.WheelView;
import com.quateren.smartmami.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

/** Jobs A26 and A27: the gesture lock and the daily reminder. */
@RunWith(RobolectricTestRunner.class)
public class LockAndReminderTest {

	/**
	 * The app's own preference store, which holds every setting these tests set or assert on.
	 */
	private SharedPreferencesUtil prefs;

	@Before
	public void setUp() {
		// The three first-run flags are turned off before any activity is built, so each test
		// starts from the same stored state.
		Backend.start();
		prefs = MeiyunApplication.getSharedPreferencesUtil();
		prefs.setValue("first_show_login", false);
		prefs.setValue("first_set_menstrual", false);
		prefs.setValue("first_show_alert", false);
	}

	/**
	 * Robolectric's getNextStartedActivity removes the intent it returns from the queue and gives
	 * null once the queue is empty. Calls must therefore follow the order in which the screens
	 * started others.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Draws a pattern such as "0124" over the pad's dots, numbered 0 to 8 row by row. */
	private static void draw(LocusPassWordView pad, String pattern) {
		// The dot grid is taken as a centred square whose side is the pad's shorter edge. On a
		// 900×600 pad a cell is 200, so dot 4 lands at x = 1.5·200 + (900−600)/2 = 450 and y =
		// 1.5·200 + 0 = 300.
		float cell = Math.min(pad.getWidth(), pad.getHeight()) / 3f;
		for (int i = 0; i < pattern.length(); i++) {
			// Each character is turned into a dot index by its distance from '0', so only the
			// digits 0 to 8 address a dot.
			int dot = pattern.charAt(i) - '0';
			float x = (dot % 3 + 0.5f) * cell + (pad.getWidth() - 3 * cell) / 2;
			float y = (dot / 3 + 0.5f) * cell + (pad.getHeight() - 3 * cell) / 2;
			long now = SystemClock.uptimeMillis();
			// The first dot is a press and every later dot is a move. Each event is stamped with
			// the current uptime.
			pad.dispatchTouchEvent(MotionEvent.obtain(now, now, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		long now = SystemClock.uptimeMillis();
		// Lifting the finger ends the gesture, and the pad then judges the sequence drawn so far.
		pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
	}

	@Test
	public void aPatternIsSetThenAskedForAtStart() {
		UserInfoBean user = new UserInfoBean();
		user.setUserId("77");
		GlobalManager.getManager().setUserInfoBean(user);
		prefs.setValue("user_id", "77");
		PasswordMgrActivity manager = Robolectric.buildActivity(PasswordMgrActivity.class).setup().get();
		((MySlipSwitch) manager.findViewById(R.id.switch_btn)).performClick();
		// Turning the switch on both stores the flag and opens the pattern-setting screen, as the
		// next two checks require.
		assertTrue(prefs.getValue("open_draw_pwd", false));
		Intent setIntent = nextStarted();
		assertEquals(DrawPwdSetActivity.class.getName(), setIntent.getComponent().getClassName());

		DrawPwdSetActivity set = Robolectric.buildActivity(DrawPwdSetActivity.class, setIntent).setup().get();
		LocusPassWordView setPad = (LocusPassWordView) set.findViewById(R.id.mPassWordView);
		// Nothing is kept until the gesture is drawn twice the same.
		draw(setPad, "0124");
		// Getting back the default "x" proves that nothing was stored after a single drawing.
		assertEquals("x", prefs.getValue("user_draw_pwd77", "x"));
		draw(setPad, "0125");
		// A second drawing that differs from the first still stores nothing.
		assertEquals("x", prefs.getValue("user_draw_pwd77", "x"));
		draw(setPad, "03678");
		draw(setPad, "03678");
		// Two equal drawings in a row store the pattern.
		assertFalse(prefs.getValue("user_draw_pwd77", "").isEmpty());
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

		// With the lock flag on, starting the home screen starts the unlock screen.
		Robolectric.buildActivity(MainActivity.class).setup();
		Intent unlock = nextStarted();
		assertEquals(DrawPwdActivity.class.getName(), unlock.getComponent().getClassName());
		DrawPwdActivity lock = Robolectric.buildActivity(DrawPwdActivity.class, unlock).setup().get();
		LocusPassWordView pad = (LocusPassWordView) lock.findViewById(R.id.mPassWordView);
		draw(pad, "012");
		// One wrong pattern leaves 4 tries in the toast, which implies 5 tries in all.
		assertEquals(lock.getString(R.string.warning_input_pwd_times, 4), ShadowToast.getTextOfLatestToast());
		draw(pad, "03678");
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());

		// A fresh unlock screen is built from the same intent, and the test expects its miss count
		// to start from zero.
		DrawPwdActivity locked = Robolectric.buildActivity(DrawPwdActivity.class, unlock).setup().get();
		LocusPassWordView wrong = (LocusPassWordView) locked.findViewById(R.id.mPassWordView);
		// Four misses leave the screen open.
		for (int miss = 1; miss < 5; miss++) {
			draw(wrong, "876");
			assertFalse(locked.isFinishing());
		}
		draw(wrong, "876");
		// The fifth miss closes the screen and sends the user to the password login.
		assertTrue(locked.isFinishing());
		assertEquals(LoginWithPwdActivity.class.getName(), nextStarted().getComponent().getClassName());

		DrawPwdActivity forgot = Robolectric.buildActivity(DrawPwdActivity.class, unlock).setup().get();
		forgot.findViewById(R.id.tv_forgot_pwd_hint).performClick();
		assertEquals(LoginWithPwdActivity.class.getName(), nextStarted().getComponent().getClassName());

		PasswordMgrActivity again = Robolectric.buildActivity(PasswordMgrActivity.class).setup().get();
		ListView reset = (ListView) again.findViewById(R.id.lv_content_list);
		// Clicking the first row of the management list starts the reset flow, which is marked by
		// the isResetPwd extra.
		reset.performItemClick(reset.getAdapter().getView(0, null, reset), 0, 0);
		assertTrue(nextStarted().getBooleanExtra("isResetPwd", false));
		((MySlipSwitch) again.findViewById(R.id.switch_btn)).performClick();
		// The default of true here proves that the switch wrote false, and did not merely leave
		// the value unset.
		assertFalse(prefs.getValue("open_draw_pwd", true));
	}

	@Test
	public void theReminderFiresOpensTheRecordTabAndSnoozes() throws Exception {
		// The reminder settings screen is built on its own and starts with the reminder off.
		AlarmRemenderActivity reminder = Robolectric.buildActivity(AlarmRemenderActivity.class).setup().get();
		((MySlipSwitch) reminder.findViewById(R.id.switch_btn)).performClick();
		assertTrue(prefs.getValue("is_show_alarm", false));
		ViewGroup rows = (ViewGroup) reminder.findViewById(R.id.ll_set_alarm_parent);
		// The first row opens the time picker. The test expects wheel items 7 and 30 to mean
		// 07:30.
		rows.getChildAt(0).performClick();
		AlertDialog time = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((WheelView) time.findViewById(R.id.hour)).setCurrentItem(7);
		((WheelView) time.findViewById(R.id.min)).setCurrentItem(30);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work posted to the main looper so that the chosen time is saved before it is
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(7, prefs.getValue("alarm_hour", 0));
		assertEquals(30, prefs.getValue("alarm_minute", 0));
		rows.getChildAt(1).performClick();
		// The second row opens the tone list, and picking item 2 stores that index.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(2, prefs.getValue("audio_index", 0));

		AlarmManager alarms = (AlarmManager) reminder.getSystemService(Context.ALARM_SERVICE);
		// The scheduled trigger is checked in the local calendar, so it must fall on 07:30 today
		// or on a later day.
		ShadowAlarmManager.ScheduledAlarm daily = shadowOf(alarms).peekNextScheduledAlarm();
		java.util.Calendar when = java.util.Calendar.getInstance();
		when.setTimeInMillis(daily.triggerAtTime);
		assertEquals(7, when.get(java.util.Calendar.HOUR_OF_DAY));
		assertEquals(30, when.get(java.util.Calendar.MINUTE));
		// Firing the alarm and running the looper should start the ringing screen.
		shadowOf(alarms).fireAlarm(daily);
		shadowOf(Looper.getMainLooper()).idle();
		Intent ring = nextStarted();
		assertEquals(AlarmActivity.class.getName(), ring.getComponent().getClassName());
		// A daily reminder: the next day's alarm is pending once this one has fired.
		assertEquals(daily.triggerAtTime + AlarmManager.INTERVAL_DAY, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime);

		// The positive button opens an intent carrying from="alarm" and closes the ringing screen.
		AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, ring).setup().get();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent record = nextStarted();
		assertEquals("alarm", record.getStringExtra("from"));
		assertTrue(alarm.isFinishing());

		AlarmActivity snooze = Robolectric.buildActivity(AlarmActivity.class, ring).setup().get();
		// The time is read before the click, so the snooze delay is measured from a point no later
		// than when it was scheduled.
		long before = System.currentTimeMillis();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The one-shot snooze sits beside the daily alarm, which still repeats.
		java.util.List<ShadowAlarmManager.ScheduledAlarm> pending = shadowOf(alarms).getScheduledAlarms();
		assertEquals(2, pending.size());
		// The snooze is told apart from the daily alarm by an interval of 0, the mark of a
		// one-shot alarm.
		ShadowAlarmManager.ScheduledAlarm five = pending.get(0).interval == 0 ? pending.get(0) : pending.get(1);
		ShadowAlarmManager.ScheduledAlarm next = pending.get(0) == five ? pending.get(1) : pending.get(0);
		long in = five.triggerAtTime - before;
		// The window (4 min, 5 min + 1 s] accepts a five-minute snooze and allows for the time
		// taken between reading before and scheduling.
		assertTrue(in > 4 * 60000 && in <= 5 * 60000 + 1000);
		assertEquals(AlarmManager.INTERVAL_DAY, next.interval);
		assertTrue(snooze.isFinishing());

		// Sent away with the back key, the alarm stops ringing.
		prefs.setValue("audio_index", 0);
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(),
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)), new ShadowMediaPlayer.MediaInfo(60000, 0));
		final MediaPlayer[] ringing = new MediaPlayer[1];
		// The create listener grabs the player that the ringing screen makes, so its state can be
		// checked.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> ringing[0] = player);
		AlarmActivity dismissed = Robolectric.buildActivity(AlarmActivity.class, ring).setup().get();
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(ringing[0]).getState());
		ShadowAlertDialog.getLatestDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		// END is the shadow's state after release(), so the back key both stops and frees the
		// player.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(ringing[0]).getState());
		assertTrue(dismissed.isFinishing());
	}
}
