/*
 * Stand-in for the BLE basal thermometer, a device: it plays one through Robolectric's Bluetooth
 * shadows. A scan finds it under its name; it serves the current temperature on characteristic
 * fff1 (1/128 degree steps, little-endian, as chat.Utils.Temperature_Decode reads it) and, on
 * fff2, its stored readings: each a 4-byte packet (thousandths of a degree, high byte first; 1;
 * the reading's number), the next one every third of a second of the device's clock. Switched
 * off, it drops the phone's connection.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.SystemClock;

import java.util.UUID;

public class BleThermometer {

	public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public static final UUID TEMPERATURE = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
	public static final UUID RECORDS = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");

	private final BluetoothDevice device;
	private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
	private final BluetoothGattCharacteristic temperature = new BluetoothGattCharacteristic(TEMPERATURE,
			BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
	private volatile long recordsFrom = -1;
	private final float[] records;
	private volatile BluetoothGatt connection;

	/** records: the stored readings it sends on fff2, in order. */
	public BleThermometer(String address, String name, float... records) {
		this.records = records;
		device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		service.addCharacteristic(temperature);
		setTemperature(36.5f);
		service.addCharacteristic(new BluetoothGattCharacteristic(RECORDS, BluetoothGattCharacteristic.PROPERTY_READ,
				BluetoothGattCharacteristic.PERMISSION_READ) {
			@Override
			public byte[] getValue() {
				if (recordsFrom < 0)
					recordsFrom = SystemClock.uptimeMillis();
				int number = (int) Math.min(BleThermometer.this.records.length - 1, (SystemClock.uptimeMillis() - recordsFrom) / 333);
				int thousandths = Math.round(BleThermometer.this.records[number] * 1000);
				return new byte[] { (byte) (thousandths >> 8), (byte) thousandths, 1, (byte) number };
			}
		});
		shadowOf(device).setGattConnectionInterceptor(new org.robolectric.shadows.ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
			@Override
			public void onNewGattConnection(final BluetoothGatt gatt) {
				connection = gatt;
				shadowOf(gatt).addDiscoverableService(service);
				// Like a real device it answers a moment later, on a thread of its own.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(50);
						} catch (InterruptedException e) {
							return;
						}
						shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS,
								BluetoothProfile.STATE_CONNECTED);
					}
				}).start();
			}
		});
	}

	/** Answers every scan that is running now. */
	public void advertise() {
		for (BluetoothAdapter.LeScanCallback scan : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())
			scan.onLeScan(device, -50, new byte[0]);
	}

	/** Switched off: the phone's connection to it drops. */
	public void switchOff() {
		shadowOf(connection).getGattCallback().onConnectionStateChange(connection, BluetoothGatt.GATT_SUCCESS,
				BluetoothProfile.STATE_DISCONNECTED);
	}

	/** The temperature under the wearer's tongue. */
	public void setTemperature(float degrees) {
		temperature.setValue(Math.round(degrees * 128), BluetoothGattCharacteristic.FORMAT_UINT16, 0);
	}

	public String getAddress() {
		return device.getAddress();
	}
}
