package com.quateren.meiyun.chat;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.text.TextUtils;

import com.quateren.meiyun.MeiyunApplication;
import com.quateren.meiyun.utils.MyLog;

import java.util.UUID;

/**
 * 蓝牙体温计连接: one per process, over the Android BLE API. The thermometer serves the
 * temperature on characteristic fff1 and its stored, numbered readings on fff2. Once a device's
 * services are found its address is kept as the bound device (pref bluetooth_device_address).
 */
public class BluetoothLeService {

	public interface OnConnectListener {
		void onConnect(BluetoothGatt gatt);

		void onDisconnect(BluetoothGatt gatt);

		void onServiceDiscover(BluetoothGatt gatt);
	}

	public interface OnDataAvailableListener {
		void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);

		void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status);
	}

	public static final UUID UUID_TEMPERATURE = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	public static final UUID UUID_RECORDS = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
	private static final String ADDRESS_KEY = "bluetooth_device_address";

	private static BluetoothLeService instance;
	private final Context context;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	private OnConnectListener onConnectListener;
	private OnDataAvailableListener onDataAvailableListener;
	private volatile boolean busy;

	private BluetoothLeService(Context context) {
		this.context = context.getApplicationContext();
		BluetoothManager manager = (BluetoothManager) this.context.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = manager == null ? null : manager.getAdapter();
	}

	public static BluetoothLeService getInstance(Context context) {
		if (instance == null)
			instance = new BluetoothLeService(context);
		return instance;
	}

	public static BluetoothLeService getInstance() {
		return instance;
	}

	public BluetoothAdapter getmBluetoothAdapter() {
		return mBluetoothAdapter;
	}

	public void setmBluetoothAdapter(BluetoothAdapter adapter) {
		mBluetoothAdapter = adapter;
	}

	/** The bound device's address, or "" when none is bound. */
	public String getmBluetoothDeviceAddress() {
		return MeiyunApplication.getSharedPreferencesUtil().getValue(ADDRESS_KEY, "");
	}

	public void setOnConnectListener(OnConnectListener listener) {
		onConnectListener = listener;
	}

	public void setOnDataAvailableListener(OnDataAvailableListener listener) {
		onDataAvailableListener = listener;
	}

	/** Starts connecting; false when there is no adapter or no such device. */
	public boolean connect(String address) {
		if (mBluetoothAdapter == null || TextUtils.isEmpty(address))
			return false;
		close();
		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
		if (device == null)
			return false;
		mBluetoothGatt = device.connectGatt(context, false, callback);
		return mBluetoothGatt != null;
	}

	public void disconnect() {
		if (mBluetoothGatt != null)
			mBluetoothGatt.disconnect();
	}

	public void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	/** Asks for the current temperature; false when no thermometer is connected. */
	public boolean readTemp() {
		return read(UUID_TEMPERATURE);
	}

	/** Asks for the next stored reading. */
	public boolean checkData() {
		return read(UUID_RECORDS);
	}

	private boolean read(UUID uuid) {
		BluetoothGattCharacteristic characteristic = find(uuid);
		return characteristic != null && mBluetoothGatt.readCharacteristic(characteristic);
	}

	private BluetoothGattCharacteristic find(UUID uuid) {
		BluetoothGatt gatt = mBluetoothGatt;
		if (gatt == null)
			return null;
		for (BluetoothGattService service : gatt.getServices()) {
			BluetoothGattCharacteristic characteristic = service.getCharacteristic(uuid);
			if (characteristic != null)
				return characteristic;
		}
		return null;
	}

	public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic, byte value) {
		if (mBluetoothGatt == null)
			return false;
		characteristic.setValue(new byte[] { value });
		busy = true;
		return mBluetoothGatt.writeCharacteristic(characteristic);
	}

	public boolean setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enable) {
		return mBluetoothGatt != null && mBluetoothGatt.setCharacteristicNotification(characteristic, enable);
	}

	/** Waits up to timeout ms for the last write to be answered. */
	public boolean waitIdle(int timeout) {
		long end = System.currentTimeMillis() + timeout;
		while (busy && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return !busy;
	}

	private final BluetoothGattCallback callback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			MyLog.i("ble state " + newState + " status " + status);
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				if (onConnectListener != null)
					onConnectListener.onConnect(gatt);
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				if (onConnectListener != null)
					onConnectListener.onDisconnect(gatt);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status != BluetoothGatt.GATT_SUCCESS)
				return;
			MeiyunApplication.getSharedPreferencesUtil().setValue(ADDRESS_KEY, gatt.getDevice().getAddress());
			if (onConnectListener != null)
				onConnectListener.onServiceDiscover(gatt);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			if (onDataAvailableListener != null)
				onDataAvailableListener.onCharacteristicRead(gatt, characteristic, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			busy = false;
			if (onDataAvailableListener != null)
				onDataAvailableListener.onCharacteristicWrite(gatt, characteristic, status);
		}
	};
}
