/*
 * Robolectric tests that drive the thermometer screens against the local backend and against
 * simulated thermometers: a BleThermometer that advertises and reports readings, and an
 * SppThermometer for the developer console. Each test builds its activities with Robolectric,
 * presses their views, and then waits for results in one of two ways. Backend.await polls a
 * condition while draining the main looper, and idleFor moves the looper's virtual clock forward.
 * setUp starts the backend, which Backend.start creates only on its first call, and gives every
 * test a phone with Bluetooth LE switched on. Preference values such as the bound address are
 * written by each test that depends on them.
 */
package com.quateren.meiyun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.quateren.meiyun.chat.BluetoothChat;
import com.quateren.meiyun.chat.BluetoothLeService;
import com.quateren.meiyun.chat.DeviceListActivity;
import com.quateren.meiyun.chat.DeviceScanActivity;
import com.quateren.meiyun.chat.TemperatureListActivity;
import com.quateren.meiyun.engine.model.DataRecord;
import com.quateren.meiyun.engine.model.Temperature;
import com.quateren.meiyun.manager.GlobalManager;
import com.quateren.meiyun.ui.bluetoothdevice.BindDeviceActivity;
import com.quateren.meiyun.ui.bluetoothdevice.ReadDeviceActivity;
import com.quateren.meiyun.ui.bluetoothdevice.SearchDeviceActivity;
import com.quateren.meiyun.ui.login.TestRequestActivity;
import com.quateren.meiyun.ui.mine.SettingActivity;
import com.quateren.meiyun.ui.recorder.NewRecordFragment;
import com.quateren.meiyun.utils.DateCommonUtils;
import com.quateren.meiyun.utils.SharedPreferencesUtil;
import com.quateren.meiyun.view.pickerview.WheelView;
import com.quateren.smartmami.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;

import device.BleThermometer;
import device.SppThermometer;

/** Jobs A18, A19 and A30: the thermometer, measuring, and the developer tools. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

	/**
	 * The application's preference store; the key "bluetooth_device_address" in it decides which
	 * thermometer the measuring screens connect to, and an empty value means none is bound.
	 */
	private SharedPreferencesUtil prefs;

	@Before
	public void setUp() {
		// Only the first call creates the server and sets the "smartmami.server" property; later
		// calls return the running instance, so the backend keeps its state across tests.
		Backend.start();
		prefs = MeiyunApplication.getSharedPreferencesUtil();
		// The phone: Bluetooth LE, switched on.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		// Tests that need Bluetooth off switch the adapter off themselves after this.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
	}

	/**
	 * Pops the oldest activity intent the application has started and not yet taken, or null if
	 * there is none; each call consumes one, so calls must follow the order in which screens were
	 * opened.
	 */
	private static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/**
	 * Moves the main looper's virtual clock and runs the tasks that fall due; no real time passes,
	 * which is why loops that wait for background threads also call Thread.sleep.
	 */
	private static void idleFor(long seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	@Test
	public void theThermometerIsFoundAndBound() {
		BindDeviceActivity bind = Robolectric.buildActivity(BindDeviceActivity.class).setup().get();
		bind.findViewById(R.id.tv_goto_bind_device).performClick();
		SearchDeviceActivity search = Robolectric.buildActivity(SearchDeviceActivity.class, nextStarted()).setup().get();
		// Bluetooth is off and the user leaves it off: the search button comes back.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		search.findViewById(R.id.tv_bind_device).performClick();
		// Answers the enable-Bluetooth request that the click started with RESULT_CANCELED, as if
		// the user declined it.
		shadowOf(search).receiveResult(shadowOf(search).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals(View.VISIBLE, search.findViewById(R.id.tv_bind_device).getVisibility());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		search.findViewById(R.id.tv_bind_device).performClick();
		// With nothing advertising, 31 virtual seconds let the search run out and show the alert;
		// the address at 143 stays empty because nothing was bound.
		idleFor(31);
		assertEquals(search.getString(R.string.alert_open_device_content),
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertEquals("", prefs.getValue("bluetooth_device_address", ""));

		BleThermometer thermometer = new BleThermometer("00:11:22:33:44:55", "Yuejing");
		search.findViewById(R.id.tv_bind_device).performClick();
		thermometer.advertise();
		// Each poll advances one virtual second so the scan and bind steps posted to the main
		// thread keep running while the advertisement is picked up; the wait ends when the search
		// screen finishes.
		Backend.await(() -> {
			idleFor(1);
			return search.isFinishing();
		});
		assertEquals("00:11:22:33:44:55", prefs.getValue("bluetooth_device_address", ""));
		assertEquals(search.getString(R.string.bind_device_success), ShadowToast.getTextOfLatestToast());
		assertTrue(search.isFinishing());

		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		settings.findViewById(R.id.ll_rebind_device).performClick();
		// Confirms the rebind dialog, which clears the bound address and opens the binding flow.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The default here is "x", so reading "" proves an empty string was stored rather than the
		// key being absent.
		assertEquals("", prefs.getValue("bluetooth_device_address", "x"));
		assertEquals("setting", nextStarted().getStringExtra("bluetooth_device_address_bind_from"));
	}

	@Test
	public void aMeasurementLandsInTodaysRecord() throws Exception {
		BleThermometer thermometer = new BleThermometer("00:11:22:33:44:66", "QCY_ler");
		thermometer.setTemperature(36.55f);
		// Writing the address counts as binding, so the measuring screen connects straight to this
		// thermometer without a search.
		prefs.setValue("bluetooth_device_address", thermometer.getAddress());
		org.robolectric.android.controller.ActivityController<ReadDeviceActivity> screen = Robolectric.buildActivity(ReadDeviceActivity.class).setup();
		ReadDeviceActivity read = screen.get();
		Backend.await(() -> read.getString(R.string.connected_device).contentEquals(((TextView) read.findViewById(R.id.tv_display_state)).getText()));
		assertEquals(read.getString(R.string.connected_device), ((TextView) read.findViewById(R.id.tv_display_state)).getText().toString());
		final TextView button = (TextView) read.findViewById(R.id.tv_finish_device);
		// Starts a measurement; the 2.5 s real sleep lets it get under way on background threads
		// before the link is cut through the service instance.
		button.performClick();
		// The link drops during the measurement: it reconnects and the button starts a new one.
		Thread.sleep(2500);
		BluetoothLeService.getInstance().close();
		// Each poll advances one virtual second; the wait ends only when the button is enabled
		// again and the state line shows the connected text.
		Backend.await(() -> {
			idleFor(1);
			return button.isEnabled() && read.getString(R.string.connected_device).contentEquals(((TextView) read.findViewById(R.id.tv_display_state)).getText());
		});
		assertEquals(read.getString(R.string.restart_measure), button.getText().toString());
		// Clearing the log here means the count at 194 covers only the measurement started next.
		ShadowLog.clear();
		button.performClick();
		// It reads once a second until the temperature holds steady for 90 readings.
		long end = System.currentTimeMillis() + 180000;
		// Each pass moves virtual time 200 ms and sleeps 200 ms real, so both clocks advance
		// together; the loop stops when the screen finishes or after 180 real seconds.
		while (!read.isFinishing() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(200);
		}
		// Today's record is looked up by the device uuid and the current date; the value 36.55 set
		// on the thermometer must have been stored as its bbt.
		DataRecord today = GlobalManager.getManager().getUserDataMgr().getDataRecordByDate(GlobalManager.getManager().getDeviceUuid(), new Date());
		assertEquals(36.55f, today.getBbt(), 0.01f);
		// Each reading counts once.
		assertTrue(ShadowLog.getLogsForTag("smartmami").stream().filter(l -> l.msg.startsWith("读取次数")).count() > 80);
		// Once the screen is gone, the thermometer switching off reaches nothing of it.
		screen.pause().stop().destroy();
		// Reset so that a non-null toast at 200 could only come from after the screen was
		// destroyed.
		ShadowToast.reset();
		thermometer.switchOff();
		idleFor(2);
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void withBluetoothLeftOffATemperatureIsTypedOnTheMeasureScreen() {
		// The field is static, so it is cleared so that no record left by another test is used.
		NewRecordFragment.dataRecord = null;
		prefs.setValue("bluetooth_device_address", "00:11:22:33:44:99");
		// An address is bound but the adapter is off, so building the screen starts a request to
		// enable Bluetooth, which 210 declines.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		org.robolectric.android.controller.ActivityController<ReadDeviceActivity> screen = Robolectric.buildActivity(ReadDeviceActivity.class).setup();
		ReadDeviceActivity read = screen.get();
		shadowOf(read).receiveResult(shadowOf(read).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		// A pause and resume after the refusal must not start a second enable request, as 212
		// checks.
		screen.pause().resume();
		assertNull(shadowOf(read).getNextStartedActivityForResult());
		read.findViewById(R.id.tv_mantral_record).performClick();
		// The left wheel starts at 34, so index 36 - 34 = 2 selects 36; index 3 on the right wheel
		// gives .3, and confirming stores 36.3.
		AlertDialog wheel = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		((WheelView) wheel.findViewById(R.id.leftWv)).setCurrentItem(36 - 34);
		((WheelView) wheel.findViewById(R.id.rightWv)).setCurrentItem(3);
		wheel.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DataRecord today = GlobalManager.getManager().getUserDataMgr().getDataRecordByDate(GlobalManager.getManager().getDeviceUuid(), new Date());
		assertEquals(36.3f, today.getBbt(), 0.001f);
		// Saving the typed value also closes the measuring screen.
		assertTrue(read.isFinishing());
	}

	@Test
	public void theRequestTesterCallsTheBackend() {
		TestRequestActivity tester = Robolectric.buildActivity(TestRequestActivity.class).setup().get();
		ShadowLog.clear();
		// Each of the two buttons logs one line starting "result = " under tag "smartmami" when
		// its backend call answers; the wait ends when both have.
		tester.findViewById(R.id.bt_knowledge_category).performClick();
		tester.findViewById(R.id.bt_all_topic).performClick();
		Backend.await(() -> ShadowLog.getLogsForTag("smartmami").stream().filter(l -> l.msg.startsWith("result = ")).count() == 2);
		// This button logs six "past =" lines before returning, so the count is checked at once
		// without a wait.
		tester.findViewById(R.id.bt_get_data).performClick();
		assertEquals(6, ShadowLog.getLogsForTag("smartmami").stream().filter(l -> l.msg.startsWith("past =")).count());
		tester.findViewById(R.id.bt_test_bluetooth).performClick();
		assertEquals(DeviceScanActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void theFactoryTestCountsLostPacketsAndSavesSpotReadings() throws Exception {
		float[] stored = new float[90];
		for (int i = 0; i < stored.length; i++)
			stored[i] = 36.2f + i % 5 * 0.1f;
		BleThermometer thermometer = new BleThermometer("00:11:22:33:44:77", "Smart period tracker", stored);
		org.robolectric.android.controller.ActivityController<DeviceScanActivity> screen = Robolectric.buildActivity(DeviceScanActivity.class).setup();
		DeviceScanActivity scan = screen.get();
		scan.findViewById(R.id.tv_show_content).performClick();
		// The scan runs first, then the advertisement arrives; draining the looper puts the device
		// in the list so row 0 can be clicked to connect.
		thermometer.advertise();
		shadowOf(Looper.getMainLooper()).idle();
		ListView devices = scan.getListView();
		devices.performItemClick(devices.getAdapter().getView(0, null, devices), 0, 0);
		Backend.await(() -> scan.findViewById(R.id.tv_quanjian).getVisibility() == android.view.View.VISIBLE);

		scan.findViewById(R.id.tv_quanjian).performClick();
		// 95 passes of 333 virtual ms each advance about 31.6 virtual seconds, and the 120 ms real
		// sleeps let the thermometer thread answer each read; idleFor(0) runs tasks already due
		// before the clock moves.
		for (int step = 0; step < 95; step++) {
			idleFor(0);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(333));
			Thread.sleep(120);
		}
		idleFor(1);
		String result = ((TextView) scan.findViewById(R.id.tv_quanjian)).getText().toString();
		// The result text is passed as the failure message so the actual outcome shows if it does
		// not end in ":合格".
		assertTrue(result, result.endsWith(":合格"));

		scan.findViewById(R.id.tv_choujian).performClick();
		// The spot check reads whatever the thermometer reports, so the new value 36.4 is set
		// after the click; the wait ends when at least two Temperature rows are stored, and a
		// failing query counts as not yet.
		thermometer.setTemperature(36.4f);
		Backend.await(() -> {
			try {
				return GlobalManager.getManager().getFinalDb().findAll(Selector.from(Temperature.class)).size() >= 2;
			} catch (Exception e) {
				return false;
			}
		});
		scan.findViewById(R.id.tv_show_title).performClick();
		Intent list = nextStarted();
		assertEquals(TemperatureListActivity.class.getName(), list.getComponent().getClassName());
		TemperatureListActivity readings = Robolectric.buildActivity(TemperatureListActivity.class, list).setup().get();
		ListView rows = (ListView) readings.findViewById(R.id.lv_content_list);
		// The first row of the saved readings shows the value with two decimals.
		assertTrue(((TextView) rows.getAdapter().getView(0, null, rows)).getText().toString().contains("36.40"));
		// Leaving the screen stops its once-a-second reads, which would reach the next test's thermometer.
		screen.pause().stop().destroy();
	}

	@Test
	public void theConsoleTalksToTheMeterAndSyncsItsRecords() throws Exception {
		String uid = GlobalManager.getManager().getDeviceUuid();
		String yesterday = DateCommonUtils.getOneDay(-1, DateCommonUtils.getTodayStr());
		DataRecord marked = new DataRecord(uid, yesterday);
		// Yesterday's record is saved with this flag first so that 329 can check the sync keeps it
		// while filling in the readings.
		marked.setWhetherAuntlsCome(1);
		GlobalManager.getManager().getUserDataMgr().saveDataRecord(uid, marked);
		// Seconds since the epoch at noon yesterday: the start of that day in seconds plus 12 *
		// 3600 = 43200.
		long noon = DateCommonUtils.getDateFromString(yesterday).getTime() / 1000 + 12 * 3600;
		// Each stored record is a time, then a value that ends up as resistanceSaliva (250.5) and
		// one that ends up as bbt (36.65), as 327 and 328 check.
		SppThermometer meter = new SppThermometer("00:11:22:33:44:88", "Yuejing", new double[] { noon, 250.5, 36.65 });
		meter.switchOn();

		org.robolectric.android.controller.ActivityController<BluetoothChat> console = Robolectric.buildActivity(BluetoothChat.class).setup();
		BluetoothChat chat = console.get();
		// Draining the looper lets the console start the device picker for a result.
		shadowOf(Looper.getMainLooper()).idle();
		Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
		DeviceListActivity picker = Robolectric.buildActivity(DeviceListActivity.class, pick).setup().get();
		ListView paired = (ListView) picker.findViewById(R.id.paired_devices);
		paired.performItemClick(paired.getAdapter().getView(0, null, paired), 0, 0);
		// The picker's result intent, set by the row click, is handed back as RESULT_OK, as if the
		// user had chosen the meter.
		shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		final ListView conversation = (ListView) chat.findViewById(R.id.in);
		// The console is connected once its left title starts with the connected text.
		Backend.await(() -> ((TextView) chat.findViewById(R.id.title_left_text)).getText().toString()
				.startsWith(chat.getString(R.string.title_connected_to)));

		chat.findViewById(R.id.bt_calib_battery).performClick();
		Backend.await(() -> conversation.getAdapter().getCount() > 0
				&& conversation.getAdapter().getItem(conversation.getAdapter().getCount() - 1).toString().contains("电池电压值=3.7"));

		chat.findViewById(R.id.bt_calib_degree).performClick();
		for (String step : new String[] { "35度", "36度", "37度", "确定", "查看温度系数" }) {
			Backend.await(() -> {
				// Each poll advances 61 virtual seconds, enough for a calibration step that waits
				// a minute, and ends when the showing dialog's positive button carries this step's
				// text.
				idleFor(61);
				return ShadowAlertDialog.getLatestAlertDialog() != null
						&& ShadowAlertDialog.getLatestAlertDialog().isShowing()
						&& step.contentEquals(ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).getText());
			});
			ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		// The last dialog's message reports the computed coefficient.
		Backend.await(() -> String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains("KA=1.001"));

		chat.findViewById(R.id.bt_data_sync).performClick();
		Backend.await(() -> {
			DataRecord synced = GlobalManager.getManager().getUserDataMgr().getDataRecordByDate(uid, DateCommonUtils.getDateFromString(yesterday));
			// The wait ends once yesterday's record holds a temperature above 36, which it does
			// only after the meter's record is stored.
			return synced.getBbt() > 36;
		});
		DataRecord synced = GlobalManager.getManager().getUserDataMgr().getDataRecordByDate(uid, DateCommonUtils.getDateFromString(yesterday));
		assertEquals(36.65f, synced.getBbt(), 0.001f);
		assertEquals(250.5f, synced.getResistanceSaliva(), 0.001f);
		assertEquals(1, synced.getWhetherAuntlsCome());

		// Leaving the console drops the calibration step that waits its minute.
		// Once the sync's end is acknowledged (102, "00"), so the meter's answers come one by one.
		Backend.await(() -> conversation.getAdapter().getItem(conversation.getAdapter().getCount() - 1).toString().startsWith("Me:  a55a6601"));
		// A new calibration is started and its first step confirmed, so a minute-long wait is
		// pending when the console is destroyed.
		chat.findViewById(R.id.bt_calib_degree).performClick();
		Backend.await(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing()
				&& "35度".contentEquals(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText()));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Backend.await(() -> conversation.getAdapter().getItem(conversation.getAdapter().getCount() - 1).toString().contains("校准 温度 = 35"));
		AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
		console.pause().stop().destroy();
		idleFor(61);
		// After 61 virtual seconds the latest dialog is still the one captured at 339, so no later
		// step opened a dialog once the console was gone.
		assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
	}
}
