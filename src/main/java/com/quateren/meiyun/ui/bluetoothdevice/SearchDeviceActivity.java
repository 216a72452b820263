/*
 * Searches over Bluetooth LE for a device and binds it through the shared BluetoothLeService
 * singleton. The intent extra picks the entry mode: with no extra or "setting" it waits for the
 * button, and with any other value it searches at once. doSearchDevice makes sure the singleton
 * holds an enabled adapter, asking the user to turn Bluetooth on if needed, then scanLeDevice
 * starts a scan plus a 30-second timeout. Each scan result is posted as a SearchRunable; a match
 * goes to findDevice, which connects. Service discovery leads to finishRunnable and then
 * closeRunnable; if the timeout fires first, notFoundRunnable resets the screen for another
 * search.
 */
package com.quateren.meiyun.ui.bluetoothdevice;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.quateren.meiyun.chat.BluetoothLeService;
import com.quateren.meiyun.utils.UIUtils;
import com.quateren.smartmami.R;

public class SearchDeviceActivity extends BaseDeviceActivity {

	/**
	 * Compared ignoring case, and only when the service has no stored device address.
	 */
	private final static String device_name_1 = "QCY_ler";
	private final static String device_name_2 = "Yuejing";
	private final static String device_name_3 = "Smart period tracker";
	private boolean mScanning;
	private Handler mHandler;
	private BluetoothDevice btDevice;

	private Animation anim;

	/**
	 * Milliseconds; the scan gives up after 30 s without a match.
	 */
	private int SCAN_PERIOD = 30 * 1000;
	/**
	 * Keeps only the most recently posted SearchRunable, which is the one onDestroy removes.
	 */
	private Runnable searchRunnable = null;
	private TextView backView;

	private View progressView;
	private TextView bindView;
	private TextView stateView;
	private View openTipsView;

	private ImageView deviceView;
	private static final int REQUEST_ENABLE_BT = 2;

	private FromType fromType = FromType.FromMain;

	@Override
	protected void setView() {
		setContentView(R.layout.activity_search_device);
		// Bound to the looper of the thread calling setView; every runnable below runs there.
		mHandler = new Handler();
	}

	@Override
	protected void initView() {
		backView = (TextView) findViewById(R.id.tv_disconn_device);
		bindView = ((TextView) findViewById(R.id.tv_bind_device));
		stateView = (TextView) findViewById(R.id.tv_display_state);
		openTipsView = findViewById(R.id.tv_open_bluetooth_tips);
		openTipsView.setVisibility(View.GONE);// 去除蓝牙打开的提示信息
		deviceView = (ImageView) findViewById(R.id.iv_device);
		deviceView.setImageResource(R.drawable.icon_gray_product);

		progressView = findViewById(R.id.iv_device_bg);
		progressView.setBackgroundResource(R.drawable.bg_circle_have_band);

		anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setRepeatMode(Animation.RESTART);// 从开始开始执行
		// About 101 runs of 3 s each, far longer than the 30 s scan timeout.
		anim.setRepeatCount(100);// 重复次数
		anim.setDuration(3000);// 执行周期
		anim.setInterpolator(this, android.R.interpolator.linear);

		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {

			Toast.makeText(this, "蓝牙不支持", Toast.LENGTH_SHORT).show();
			this.finish();
		}

		// The extra decides the mode. Null gives FromMain and "setting" gives FromSetting; both
		// only relabel the screen. Any other value, such as "record", gives FromRecord and starts
		// the search here.
		String bindFrom = getIntent().getStringExtra(
				"bluetooth_device_address_bind_from");
		if (bindFrom == null) {
			// 来自主界面绑定
			this.fromType = FromType.FromMain;
			stateView.setText(R.string.bind_yuejing_device);
			bindView.setText(R.string.goto_bind);
		} else if (bindFrom.equals("setting")) {
			// 来自设置界面的重新绑定
			this.fromType = FromType.FromSetting;
			stateView.setText(R.string.rebind_yuejing_device);
			bindView.setText(R.string.rebind_device);
		} else {
			// 来自记录界面的绑定
			this.fromType = FromType.FromRecord;
			doSearchDevice();
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * With true, starts the spin, schedules the not-found timeout and begins the LE scan. With
	 * false, it stops the scan and cancels discovery but leaves any scheduled timeout in place.
	 */
	private void scanLeDevice(final boolean enable) {
		if (enable) {
			progressView.setBackgroundResource(R.drawable.icon_progress_bg);
			progressView.setAnimation(anim);
			progressView.startAnimation(anim);
			deviceView.setVisibility(View.VISIBLE);
			mHandler.postDelayed(notFoundRunnable, SCAN_PERIOD);
			mScanning = true;
			BluetoothLeService.getInstance().getmBluetoothAdapter()
					.startLeScan(mLeScanCallback);
			stateView.setText(R.string.searching_device);
		} else {
			mScanning = false;
			BluetoothLeService.getInstance().getmBluetoothAdapter()
					.stopLeScan(mLeScanCallback);
			BluetoothLeService.getInstance().getmBluetoothAdapter()
					.cancelDiscovery();
		}
	}

	// 搜索到绑定设备时
	private void findDevice(BluetoothDevice device) {
		// Runs on the handler thread from SearchRunable.
		btDevice = device;
		backView.setVisibility(View.GONE);
		openTipsView.setVisibility(View.GONE);
		stateView.setText(R.string.bind_yuejing_device);
		// 取消搜索未找到设备的回调
		mHandler.removeCallbacks(notFoundRunnable);
		// The timeout is removed first, so a slow connection is not reported as "not found".
		BluetoothLeService.getInstance().connect(btDevice.getAddress());
		BluetoothLeService.getInstance().setOnConnectListener(
				new BluetoothLeService.OnConnectListener() {
					@Override
					public void onServiceDiscover(BluetoothGatt gatt) {
						// Posted so the success UI runs on the handler's thread rather than in the
						// service callback.
						mHandler.post(finishRunnable);
					}

					@Override
					public void onDisconnect(BluetoothGatt gatt) {
					}

					@Override
					public void onConnect(BluetoothGatt gatt) {
					}
				});
		// Scanning stops once a match is found, leaving the connection attempt to finish on its
		// own.
		scanLeDevice(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private void doSearchDevice() {
		// The singleton's adapter is filled from BluetoothManager on first use; if the system has
		// none, the screen reports it and closes.
		if (BluetoothLeService.getInstance().getmBluetoothAdapter() == null) {
			final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager.getAdapter() == null) {
				Toast.makeText(getApplicationContext(), "蓝牙不支持",
						Toast.LENGTH_SHORT).show();
				this.finish();
				return;
			} else {
				BluetoothLeService.getInstance().setmBluetoothAdapter(
						bluetoothManager.getAdapter());
			}
		}
		if (!BluetoothLeService.getInstance().getmBluetoothAdapter()
				.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			// The scan starts in onActivityResult only if the user turns Bluetooth on; the UI
			// below switches to searching either way, and back there if the user does not.
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);// 打开蓝牙
		} else {
			// 如果打开则任务已经打开，再次搜索
			scanLeDevice(false);
			scanLeDevice(true);
		}
		// The screen switches to its searching state whether the scan started now or waits for the
		// enable prompt.
		bindView.setVisibility(View.GONE);
		deviceView.setVisibility(View.VISIBLE);
		progressView.setBackgroundResource(R.drawable.icon_progress_bg);
		progressView.setAnimation(anim);
		progressView.startAnimation(anim);
		backView.setVisibility(View.GONE);
		openTipsView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void setListener() {
		// This link opens ZhongchouActivity.
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SearchDeviceActivity.this,
						ZhongchouActivity.class);
				startActivity(intent);
			}
		});

		findViewById(R.id.iv_back_btn).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Drops any connection opened by findDevice before leaving.
						BluetoothLeService.getInstance().disconnect();
						BluetoothLeService.getInstance().close();
						SearchDeviceActivity.this.finish();
					}
				});
		bindView.setOnClickListener(bindListener);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_ENABLE_BT:
			if (resultCode == RESULT_OK) {
				// 打开蓝牙后执行的操作
				final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
				if (bluetoothManager.getAdapter() != null) {
					BluetoothLeService.getInstance().setmBluetoothAdapter(
							bluetoothManager.getAdapter());
					// Reattaches the click handlers once the adapter is set.
					setListener();
				}
				// 打开后立即搜索
				scanLeDevice(false);
				scanLeDevice(true);
			} else {
				// Bluetooth stays off: the search ends and the button can start it again.
				progressView.setBackgroundResource(R.drawable.bg_circle_have_band);
				// Stops the spin started in doSearchDevice.
				progressView.setAnimation(null);
				bindView.setVisibility(View.VISIBLE);
				backView.setVisibility(View.VISIBLE);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the scan and removes every pending runnable, so none touch this screen's views
		// after it is gone.
		scanLeDevice(false);
		mHandler.removeCallbacks(notFoundRunnable);
		mHandler.removeCallbacks(finishRunnable);
		mHandler.removeCallbacks(searchRunnable);
		mHandler.removeCallbacks(closeRunnable);
		BluetoothLeService.getInstance().getmBluetoothAdapter()
				.cancelDiscovery();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key also drops the connection, then default handling runs.
			BluetoothLeService.getInstance().disconnect();
			BluetoothLeService.getInstance().close();
		}
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Posted one second after finishRunnable. It checks isDestroyed because the screen may close
	 * during the delay.
	 */
	private Runnable closeRunnable = new Runnable() {
		@Override
		public void run() {
			// 如果当前界面没被销毁
			if (!SearchDeviceActivity.this.isDestroyed()) {
				Toast.makeText(SearchDeviceActivity.this.getApplicationContext(),
						R.string.bind_device_success, Toast.LENGTH_SHORT)
						.show();
				SearchDeviceActivity.this.finish();
			}
		}
	};
	/**
	 * Fires SCAN_PERIOD after a scan starts unless findDevice removed it. It stops the scan, shows
	 * a dialog and relabels the bind button for another search.
	 */
	private Runnable notFoundRunnable = new Runnable() {

		@Override
		public void run() {
			mScanning = false;
			BluetoothLeService.getInstance().getmBluetoothAdapter()
					.stopLeScan(mLeScanCallback);
			if (!SearchDeviceActivity.this.isDestroyed()) {
				// 如果当前界面没被销毁
				// 没找到设备
				UIUtils.showCustomDialog(SearchDeviceActivity.this,
						R.string.alert_open_device_content);
				SearchDeviceActivity.this.invalidateOptionsMenu();
				stateView.setText(R.string.not_found_device);
				openTipsView.setVisibility(View.VISIBLE);
				deviceView.setVisibility(View.GONE);
				bindView.setVisibility(View.VISIBLE);
				bindView.setText(R.string.research_device);
				needResearch = true;
				progressView
						.setBackgroundResource(R.drawable.bg_no_found_device);
				progressView.setAnimation(null);
				backView.setVisibility(View.VISIBLE);
				openTipsView.setVisibility(View.GONE);
				scanLeDevice(false);
				BluetoothLeService.getInstance().disconnect();
				BluetoothLeService.getInstance().close();
			}
		}
	};

	/**
	 * Set to true when a search times out.
	 */
	private boolean needResearch = false;

	/**
	 * Posted when the connected device's services are discovered. It shows the bound state and a
	 * shake animation, broadcasts the fixed action below, then schedules closeRunnable.
	 */
	private Runnable finishRunnable = new Runnable() {

		@Override
		public void run() {
			if (!SearchDeviceActivity.this.isDestroyed()) {
				// 如果当前界面没被销毁

				bindView.setVisibility(View.VISIBLE);
				bindView.setBackgroundResource(R.drawable.share_login_start_btn);
				deviceView.setImageResource(R.drawable.icon_red_product);
				Animation shakeAnim = AnimationUtils.loadAnimation(
						SearchDeviceActivity.this, R.anim.shake);
				deviceView.setAnimation(shakeAnim);
				deviceView.startAnimation(shakeAnim);
				deviceView.setVisibility(View.VISIBLE);
				progressView
						.setBackgroundResource(R.drawable.bg_circle_have_band);
				progressView.setAnimation(null);
				bindView.setText(R.string.bind_device_success);
				// 发出广播
				sendBroadcast(new Intent(
						"com.quateren.smartmami.finsh.binddevice.activity"));
				mHandler.postDelayed(closeRunnable, 1000);

			}
		}
	};

	// 搜索蓝牙设备的回调
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			// Each non-null result is wrapped and handed to the handler, so matching and UI work
			// happen on the handler's thread.
			if (device != null) {
				searchRunnable = new SearchRunable(device);
				mHandler.post(searchRunnable);
			}
		}
	};

	private class SearchRunable implements Runnable {
		private BluetoothDevice device;

		public SearchRunable(BluetoothDevice device) {
			this.device = device;
		}

		@Override
		public void run() {
			// With no stored address, any device named like device_name_1 to device_name_3
			// matches; for example, "yuejing" matches device_name_2. A null name matches none of
			// them. With a stored address, only that exact address matches.
			if (!SearchDeviceActivity.this.isDestroyed() && device != null) {
				if (TextUtils.isEmpty(BluetoothLeService.getInstance()
						.getmBluetoothDeviceAddress())) {
					if (device_name_1.equalsIgnoreCase(device.getName())
							|| device_name_2.equalsIgnoreCase(device.getName())
							|| device_name_3.equalsIgnoreCase(device.getName())) {
						findDevice(device);
					}
				} else {
					if (BluetoothLeService.getInstance()
							.getmBluetoothDeviceAddress()
							.equals(device.getAddress())) {

						findDevice(device);
					}
				}

			}
		}

	}

	private View.OnClickListener bindListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 点击搜索
			doSearchDevice();
		}
	};

	/**
	 * The three ways this screen can be entered, chosen from the intent extra in initView.
	 */
	public enum FromType {
		FromMain, FromSetting, FromRecord
	}
}
