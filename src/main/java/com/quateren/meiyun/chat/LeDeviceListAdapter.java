package com.quateren.meiyun.chat;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.quateren.smartmami.R;

import java.util.ArrayList;
import java.util.List;

/** The devices a scan found, each once: name and address. */
public class LeDeviceListAdapter extends BaseAdapter {

	private final List<BluetoothDevice> devices = new ArrayList<BluetoothDevice>();
	private final LayoutInflater inflater;

	public LeDeviceListAdapter(Context context) {
		inflater = LayoutInflater.from(context);
	}

	public void addDevice(BluetoothDevice device) {
		if (!devices.contains(device))
			devices.add(device);
	}

	public BluetoothDevice getDevice(int position) {
		return position >= 0 && position < devices.size() ? devices.get(position) : null;
	}

	public void clear() {
		devices.clear();
	}

	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null)
			view = inflater.inflate(R.layout.listitem_device, parent, false);
		BluetoothDevice device = devices.get(position);
		String name = device.getName();
		((TextView) view.findViewById(R.id.device_name)).setText(name == null || name.isEmpty() ? "未知设备" : name);
		((TextView) view.findViewById(R.id.device_address)).setText(device.getAddress());
		return view;
	}
}
