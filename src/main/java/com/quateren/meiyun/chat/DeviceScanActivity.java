/*
 * Lets the user scan for Bluetooth LE devices and connect to one through the BluetoothLeService
 * singleton. Tapping the content view starts a scan that fills the list, and tapping an item
 * connects. Once services are discovered, two measurement buttons appear. Each button starts a
 * background thread that polls the service while isReading is true. Readings come back through
 * mOnDataAvailable into temps or timeNumber. A delayed runnable on mHandler then clears the flag,
 * shows a summary and resets the collected data.
 */
package com.quateren.meiyun.chat;

import android.app.Activity;
import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quateren.meiyun.chat.BluetoothLeService.OnConnectListener;
import com.quateren.meiyun.chat.BluetoothLeService.OnDataAvailableListener;
import com.quateren.meiyun.chat.utils.ByteUtils;
import com.quateren.meiyun.engine.api.IRequestClient.RequestListener;
import com.quateren.meiyun.engine.model.Temperature;
import com.quateren.meiyun.manager.GlobalManager;
import com.quateren.meiyun.utils.MyLog;
import com.quateren.smartmami.R;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeviceScanActivity extends ListActivity {
	private final static String TAG = DeviceScanActivity.class.getSimpleName();
	
	
	/**
	 * Matched in onActivityResult to resume scanning after the user enables Bluetooth.
	 */
	private static final int REQUEST_ENABLE_BT = 2;
	// Stops scanning after 30 seconds.
	private static final long SCAN_PERIOD = 30000;
	
	private LeDeviceListAdapter mLeDeviceListAdapter;
	private BluetoothAdapter mBluetoothAdapter;
	private boolean mScanning;
	private Handler mHandler;

	/**
	 * Reads from this characteristic are parsed as a 16-bit encoded temperature; any other
	 * characteristic takes the byte-array path in mOnDataAvailable.
	 */
	private static final String UUID_KEY_DATA = "0000fff1-0000-1000-8000-00805f9b34fb";

	
	private int count_per_minute = 45;
	private int count_per_second = 10;
	
	private float base_temp = 32.0f;
	private float min_temp = 35.0f;
	private float max_temp = 37.8f;
	/**
	 * Once temps holds this many readings, polling stops and the temperature list opens.
	 */
	private int max_count = 150;
	
	/**
	 * Written on the main thread via mHandler and iterated by getTemperature; a copy-on-write list
	 * lets that iteration run over a snapshot.
	 */
	private CopyOnWriteArrayList<Float> temps = new CopyOnWriteArrayList<Float>();
	/**
	 * Holds readings flagged with data[2] == 1, keyed by data[3]; a repeated key overwrites, so
	 * size() counts distinct keys.
	 */
	private Map<Integer,Float> timeNumber = new HashMap<Integer,Float>();

	
	private TextView quanjianView;
	private TextView choujianView;
	private TextView displayView;
	private TextView resultView;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_temp);
		titleView = (TextView) findViewById(R.id.tv_show_title);
		titleView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(DeviceScanActivity.this,TemperatureListActivity.class));
			}
		});
		// Created on the main thread, so runnables posted here from Bluetooth callbacks update
		// views on that thread.
		mHandler = new Handler();
		
		sinkView = (TextView) findViewById(R.id.sink);
		quanjianView = (TextView) findViewById(R.id.tv_quanjian);
		choujianView = (TextView) findViewById(R.id.tv_choujian);
		// Hidden until a connected device reports its services in findDevice.
		quanjianView.setVisibility(View.GONE);
		choujianView.setVisibility(View.GONE);
		
		displayView = (TextView) findViewById(R.id.tv_display_result);
		resultView = (TextView) findViewById(R.id.tv_display_result2);
		
		displayView.setVisibility(View.VISIBLE);
		
		quanjianView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Stays disabled until quanjianFinish re-enables it, so one tap runs one 30-second
				// session.
				v.setEnabled(false);
				isReading = true;
				
				new Thread(new Runnable() {
					public void run() {
						// isReading is volatile, so this loop sees the false written by
						// quanjianFinish or onDestroy and exits; at one call per 50 ms that is at
						// most about 600 calls in 30 s.
						while (isReading) {
							BluetoothLeService.getInstance().checkData();
							try {
								Thread.sleep(50);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}).start();
				
				mHandler.postDelayed(quanjianFinish, 30000);
			}
		});
		
		choujianView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				v.setEnabled(false);
				isReading = true;
				
				new Thread(new Runnable() {
					public void run() {
						while (isReading) {
							// One readTemp request per second for 180 s, about 180 requests;
							// results arrive in mOnDataAvailable.
							BluetoothLeService.getInstance().readTemp();
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}).start();
				mHandler.postDelayed(choujianFinish, 180000);
			}
		});

		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, "蓝牙不支持", Toast.LENGTH_SHORT).show();
			finish();
		}

		// Initializes a Bluetooth adapter. For API level 18 and above, get a
		// reference
		// to BluetoothAdapter through BluetoothManager.
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();

		// Checks if Bluetooth is supported on the device.
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, "蓝牙不支持", Toast.LENGTH_SHORT).show();
			finish();
			return;
		} else {
			// Gives the adapter and data listener to the shared service before any connection, so
			// reads from a later connection reach mOnDataAvailable.
			BluetoothLeService.getInstance().setmBluetoothAdapter(mBluetoothAdapter);
			BluetoothLeService.getInstance().setOnDataAvailableListener(mOnDataAvailable);
			
			View view = findViewById(R.id.tv_show_content);
			view.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					doSearchDevice();
				}
			});
			
			registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh adapter on each resume; onPause stops the scan and clears the previous one, so
		// the list starts empty after returning.
		mLeDeviceListAdapter = new LeDeviceListAdapter(this);
		setListAdapter(mLeDeviceListAdapter);
	}

	
	@Override
	protected void onPause() {
		super.onPause();
		scanLeDevice(false);
		mLeDeviceListAdapter.clear();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Ends any polling thread and cancels pending summary runnables so none touches the views
		// of a destroyed activity.
		isReading = false;
		
		BluetoothLeService.getInstance().disconnect();
		BluetoothLeService.getInstance().close();
		
		mHandler.removeCallbacks(quanjianFinish);
		mHandler.removeCallbacks(choujianFinish);
		
		// The receiver is only registered when an adapter was found
		if (mBluetoothAdapter != null) {
			unregisterReceiver(mGattUpdateReceiver);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		final BluetoothDevice device = mLeDeviceListAdapter.getDevice(position);
		if (device == null)
			return;
		// Stops the scan before connecting.
		if (mScanning) {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			mScanning = false;
		}
		findDevice(device);
	}

	private Runnable quanjianFinish = new Runnable() {
		public void run() {
			isReading = false;
			resultView.setVisibility(View.VISIBLE);
			
			// Stays 100 when no flagged readings arrived, which shows as failing.
			float ber = 100;
			StringBuilder xulie = new StringBuilder();
			if(timeNumber.size() > 0) {
				// For example 81 distinct keys give 100 * (1 - 81/90) = about 10, shown as failing
				// since it is not below 5; 90 or more keys give 0 or less, shown as 0 and passing.
				ber = 100 * (1 - (float)timeNumber.size()  / 90); 
				Set<Integer> keys = timeNumber.keySet();
				List<Integer> list = new ArrayList<Integer>();
				list.addAll(keys);
				// Sorted so the shown sequence is in ascending key order, which HashMap iteration
				// does not give.
				Collections.sort(list);
				
				for(Integer ii : list) {
					xulie.append(",").append(ii);
				}
			}
			
			
			
			quanjianView.setEnabled(true);
			quanjianView.setText("测量完成,误码率为＝" + (ber > 0 ? ber : 0) + "%:" + ( (ber < 5) ? ":合格" : ":不合格"));
			quanjianView.invalidate();
			
			
			
			sinkView.setText("获取到的序列 " + xulie.toString());
			displayView.setText("");
			resultView.setText("app收到信号序列数" + timeNumber.size() + ",客户端读取次数"+count + ",误码率为＝" +(ber > 0 ? ber : 0) + "% ");
			
			
			// count is reset for the next session; uploadData reads timeNumber, so it must run
			// before the clear below.
			count = 0;
			
			uploadData();
			timeNumber.clear();
		}
	};
	
	private Runnable choujianFinish = new Runnable() {
		public void run() {
			isReading = false;
			resultView.setVisibility(View.VISIBLE);
			
			choujianView.setEnabled(true);
			// getTemperature returns the largest value in temps, or 0 if none arrived, which fails
			// the 36 threshold.
			float t = getTemperature();
			choujianView.setText("测量完成，最终温度为" + t + getString(R.string.temperlature_unit_text) + (t >= 36 ? ":合格" : ":不合格"));
			choujianView.invalidate();
			
			resultView.setText("最高温度为 " + t);
			displayView.setText("");
			temps.clear();
			timeNumber.clear();
		}
	};

	int count = 0;
	
	/**
	 * Sends the values of timeNumber in HashMap iteration order, not key order; with no flagged
	 * readings nothing is sent, and the outcome is only logged.
	 */
	private void uploadData() {
		if(timeNumber.size() > 0) {
			List<Float> uptemps = new ArrayList<Float>();
			
			Set<Integer> keys = timeNumber.keySet();
			for(Integer ii : keys) {
				uptemps.add(timeNumber.get(ii));
			}
			
			
			GlobalManager.getManager().getRequestClient().uploadTempData(uptemps, new RequestListener() {
				
				@Override
				public void onRequestSucceed(Object resultObj) {
					MyLog.i(",onRequestSucceed =" + resultObj);
				}
				
				@Override
				public void onRequestFailed(int iErrorNo, String strMsg) {
					MyLog.i(",onRequestFailed =" + iErrorNo +",msg =" + strMsg);
				}
			});
		}
	}
	
	private void doSearchDevice() {
		if (BluetoothLeService.getInstance().getmBluetoothAdapter() == null) {
			final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
			if (bluetoothManager.getAdapter() == null) {
				Toast.makeText(getApplicationContext(), "蓝牙不支持", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			BluetoothLeService.getInstance().setmBluetoothAdapter(bluetoothManager.getAdapter());
		}

		// If Bluetooth is off, asks the user to enable it; scanning then resumes in
		// onActivityResult.
		if (!BluetoothLeService.getInstance().getmBluetoothAdapter().isEnabled()) {
			Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
		} else {
			// Stopping first makes a repeated tap restart the scan instead of starting a second
			// one.
			scanLeDevice(false);
			scanLeDevice(true);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_ENABLE_BT:
			// A refusal or any other request code leaves scanning off.
			if (resultCode == Activity.RESULT_OK) {
				final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
				if (bluetoothManager.getAdapter() != null) {
					BluetoothLeService.getInstance().setmBluetoothAdapter(
							bluetoothManager.getAdapter());
				}
				scanLeDevice(false);
				scanLeDevice(true);
			}
		}
	}

	/**
	 * Each start schedules its own stop after SCAN_PERIOD, in place of an earlier scan's stop.
	 */
	private void scanLeDevice(final boolean enable) {
		if (enable) {
			// The stop runnable is posted with mLeScanCallback as its token, so this call removes
			// the stop still pending from an earlier start.
			mHandler.removeCallbacksAndMessages(mLeScanCallback);
			mHandler.postAtTime(new Runnable() {
				@Override
				public void run() {
					mScanning = false;
					mBluetoothAdapter.stopLeScan(mLeScanCallback);
				}
			}, mLeScanCallback, SystemClock.uptimeMillis() + SCAN_PERIOD);

			mScanning = true;
			mBluetoothAdapter.startLeScan(mLeScanCallback);
		} else {
			// A stop posted by an earlier start stays queued and later calls stopLeScan again.
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
	}

	// Device scan callback.
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			// The adapter and its views are changed only on the UI thread, whatever thread
			// delivers the scan result.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mLeDeviceListAdapter.addDevice(device);
					mLeDeviceListAdapter.notifyDataSetChanged();
				}
			});
		}
	};

	private void findDevice(BluetoothDevice device) {
		// Connects by address; the listener set next only changes the UI after service discovery
		// or reports a disconnect.
		BluetoothLeService.getInstance().connect(device.getAddress());
		BluetoothLeService.getInstance().setOnConnectListener(new OnConnectListener() {
			
			@Override
			public void onServiceDiscover(BluetoothGatt gatt) {
				// Posted through mHandler so the buttons are shown on the main thread.
				mHandler.post(new Runnable() {
					public void run() {
						quanjianView.setVisibility(View.VISIBLE);
						choujianView.setVisibility(View.VISIBLE);
					}
				});
			}
			
			@Override
			public void onDisconnect(BluetoothGatt gatt) {
				mHandler.post(new Runnable() {
					public void run() {
						Toast.makeText(getApplicationContext(), "绑定失败", Toast.LENGTH_LONG).show();
					}
				});
			}
			
			@Override
			public void onConnect(BluetoothGatt gatt) {
			}
		});
		scanLeDevice(false);
	}
	
	
	private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// Defaults to GATT_SUCCESS when the broadcast carries no status, so only an explicit
			// error code is shown.
			final int status = intent.getIntExtra("ti.android.ble.common.EXTRA_STATUS",
					BluetoothGatt.GATT_SUCCESS);

			if ("ti.android.ble.common.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
				// A failed discovery shows a toast and returns before the generic error text
				// below.
				if (status != BluetoothGatt.GATT_SUCCESS) {
					Toast.makeText(getApplication(), "Service discovery failed", Toast.LENGTH_LONG).show();
					return;
				}

			} else if ("ti.android.ble.common.ACTION_DATA_NOTIFY".equals(action)) {
				// Notification
			} else if ("ti.android.ble.common.ACTION_DATA_WRITE".equals(action)) {
				// Write
			} else if ("ti.android.ble.common.ACTION_DATA_READ".equals(action)) {
				// Read
			}
			if (status != BluetoothGatt.GATT_SUCCESS) {
				sinkView.setText("GATT error code: " + status);
			}
		}
	};

	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("ti.android.ble.common.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("ti.android.ble.common.ACTION_DATA_NOTIFY");
		intentFilter.addAction("ti.android.ble.common.ACTION_DATA_WRITE");
		intentFilter.addAction("ti.android.ble.common.ACTION_DATA_READ");
		return intentFilter;
	}

	/**
	 * Returns true only if the write was accepted and waitIdle with GATT_TIMEOUT then returned
	 * true.
	 */
	private boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte value) {
		BluetoothLeService mLeService = BluetoothLeService.getInstance();
		boolean ok = mLeService.writeCharacteristic(characteristic, value);
		if (ok) {
			ok = mLeService.waitIdle(GATT_TIMEOUT);
		}
		return ok;
	}

	/**
	 * Same two steps as writeCharacteristic: request the notification change, then waitIdle with
	 * GATT_TIMEOUT only if the request was accepted.
	 */
	private boolean enableNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
		BluetoothLeService mLeService = BluetoothLeService.getInstance();
		boolean ok = mLeService.setCharacteristicNotification(characteristic, enable);
		if (ok) {
			ok = mLeService.waitIdle(GATT_TIMEOUT);
		}
		return ok;
	}
	
	// Activity 相关
	private static final int GATT_TIMEOUT = 100;
	private volatile boolean isReading=false;
	private TextView sinkView = null;
	private TextView titleView=null;

	private OnDataAvailableListener mOnDataAvailable = new OnDataAvailableListener() {
		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, final BluetoothGattCharacteristic characteristic, int status)   {
			if (status==BluetoothGatt.GATT_SUCCESS) {
				Log.e(TAG, "onCharRead " + gatt.getDevice().getName()
						+ " read "
						+ characteristic.getUuid().toString()
						+ " -> "
		                 + Utils.bytesToHexString(characteristic.getValue()));
			}
			// count rises for every read callback, failed ones included; quanjianFinish reports
			// and resets it.
			count++;
			Log.e(TAG, "读取次数" + count);
	     	// Parsing is posted to the main thread because it updates views and timeNumber, which
	     	// the shown code touches only there.
	     	mHandler.post(new Runnable() {
				public void run() {
					
					if (characteristic.getUuid().equals(UUID.fromString(UUID_KEY_DATA))){
						// Reads an unsigned 16-bit value at offset 0; the decoded result is in
						// hundredths, so a dtemp of 3652 becomes 36.52.
						int temp = characteristic.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16, 0);
						int dtemp = Utils.Temperature_Decode(temp);
						
						float val = (float)dtemp / (float)100;
						
						
						String tem = String.format("%.2f ℃", val);
						Log.i(TAG,",temp ="+temp+",dtemp="+dtemp +",温度 ＝" + tem);
						sinkView.setText("温度," + val);
						temps.add(val);
						try {
							Temperature temperature = new Temperature();
							temperature.setTime(System.currentTimeMillis());
							temperature.setDegree(val);
							// Each reading on this path is also saved locally; a DbException is
							// printed and the reading stays on screen and in temps.
							GlobalManager.getManager().getFinalDb().save(temperature);
						} catch (DbException e) {
							e.printStackTrace();
						}
						
						// Reaching max_count readings stops the polling loop and opens the
						// temperature list.
						if(temps.size() >= max_count) {
							isReading = false;
							startActivity(new Intent(DeviceScanActivity.this,TemperatureListActivity.class));
						}
					} else {
	 				  	byte[] data = characteristic.getValue();
	 				  	// Payloads shorter than four bytes are ignored.
	 				  	if(data.length >= 4) {
	 				  		// Two bytes form a big-endian value in thousandths: byte2Int results
	 				  		// 143 and 16 give 143*256 + 16 = 36624, shown as 36.624.
	 				  		int temp = ByteUtils.byte2Int(data[0]) * 16*16 + ByteUtils.byte2Int(data[1]);
	 					  	MyLog.i(",temp =" + temp);
	 			 	        float sTemperature = temp / 1000.0f;
	 			 	        
	 			 	        // data[2] == 1 marks a keyed reading for timeNumber; any other value
	 			 	        // appends to temps with a "|" separator on screen.
	 			 	        if(data[2] == 1) {
	 			 	        	displayView.setText(displayView.getText().toString() + "," + sTemperature);
	 			 	        	// data[3] is a signed byte, so keys range from -128 to 127.
	 			 	        	timeNumber.put((int)data[3], sTemperature);
	 			 	        } else {
	 			 	        	displayView.setText(displayView.getText().toString() + "|" + sTemperature);
	 			 	        	temps.add(sTemperature);
	 			 	        }
	 					}
					}
				}
			});
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			Log.e(TAG, "onCharWrite " + gatt.getDevice().getName()
					+ " write "
					+ characteristic.getUuid().toString()
					+ " -> "
					+ new String(characteristic.getValue()));
		}
	};
	
	
	
	/**
	 * Seeding from the last element does not change the result: the loop visits every element, so
	 * the maximum is returned, e.g. [36.1, 36.8, 36.5] gives 36.8; an empty list gives 0.
	 */
	private float getTemperature() {
		float max = 0;
		if(temps.size() > 0) {
			max = temps.get(temps.size()-1);
		}
		for(float ii : temps) {
			if(ii > max) {
				max = ii;
			}
		}
		return max;
	}
}
