package com.quateren.meiyun.chat;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quateren.smartmami.R;

/**
 * 选择设备: the paired devices and those a discovery finds; a tap returns the device's address
 * under EXTRA_DEVICE_ADDRESS.
 */
public class DeviceListActivity extends Activity {

	public static final String EXTRA_DEVICE_ADDRESS = "device_address";

	private BluetoothAdapter adapter;
	private ArrayAdapter<String> newDevices;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.device_list);
		setResult(Activity.RESULT_CANCELED);
		adapter = BluetoothAdapter.getDefaultAdapter();
		ArrayAdapter<String> paired = new ArrayAdapter<String>(this, R.layout.message);
		newDevices = new ArrayAdapter<String>(this, R.layout.message);
		ListView pairedList = (ListView) findViewById(R.id.paired_devices);
		pairedList.setAdapter(paired);
		pairedList.setOnItemClickListener(pick);
		ListView newList = (ListView) findViewById(R.id.new_devices);
		newList.setAdapter(newDevices);
		newList.setOnItemClickListener(pick);
		findViewById(R.id.button_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setTitle(R.string.scanning);
				findViewById(R.id.title_new_devices).setVisibility(View.VISIBLE);
				newDevices.clear();
				if (adapter.isDiscovering())
					adapter.cancelDiscovery();
				adapter.startDiscovery();
				v.setVisibility(View.GONE);
			}
		});
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(receiver, filter);
		if (adapter != null && adapter.getBondedDevices() != null && !adapter.getBondedDevices().isEmpty()) {
			findViewById(R.id.title_paired_devices).setVisibility(View.VISIBLE);
			for (BluetoothDevice device : adapter.getBondedDevices())
				paired.add(device.getName() + "\n" + device.getAddress());
		} else {
			paired.add(getString(R.string.none_paired));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (adapter != null)
			adapter.cancelDiscovery();
		unregisterReceiver(receiver);
	}

	private final AdapterView.OnItemClickListener pick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String info = ((TextView) view).getText().toString();
			if (info.length() < 17)
				return;
			adapter.cancelDiscovery();
			Intent intent = new Intent();
			intent.putExtra(EXTRA_DEVICE_ADDRESS, info.substring(info.length() - 17));
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				if (device.getBondState() != BluetoothDevice.BOND_BONDED)
					newDevices.add(device.getName() + "\n" + device.getAddress());
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
				setTitle(R.string.select_device);
				if (newDevices.getCount() == 0)
					newDevices.add(getString(R.string.none_found));
			}
		}
	};
}
