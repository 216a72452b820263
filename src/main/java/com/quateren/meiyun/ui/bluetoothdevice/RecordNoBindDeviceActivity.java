/*
 * Offers a user with no bound device three paths: open ZhongchouActivity, go to
 * SearchDeviceActivity to bind a device, or type in a body temperature by hand. The manual path
 * builds a dialog with two cyclic wheels, whole degrees on the left and one decimal digit on the
 * right. On confirm it joins them into a float, stores it through
 * NewRecordFragment.dataRecord.setBbt and closes this screen. setListener relies on initView
 * having filled the three view fields.
 */
package com.quateren.meiyun.ui.bluetoothdevice;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.quateren.meiyun.MeiyunApplication;
import com.quateren.meiyun.ui.recorder.NewRecordFragment;
import com.quateren.meiyun.view.MyAlertDialog;
import com.quateren.meiyun.view.pickerview.NumericWheelAdapter;
import com.quateren.meiyun.view.pickerview.WheelView;
import com.quateren.smartmami.R;

public class RecordNoBindDeviceActivity extends BaseDeviceActivity {
	private View gotoView;
	private View recordView;
	private View bindView;

	private static String templetrueUnit;
	/**
	 * Upper bound is exclusive, so the degree wheel offers 34 through 42.
	 */
	private int MAX_DEGREE = 43;
	private int MIN_DEGREE = 34;

	@Override
	protected void setView() {
		setContentView(R.layout.activity_bind_device_record);
	}

	@Override
	protected void initView() {
		gotoView = findViewById(R.id.tv_goto_zhongchou);
		recordView = findViewById(R.id.tv_mantral_record);
		bindView = findViewById(R.id.iv_device);

		templetrueUnit = getString(R.string.temperlature_unit_text);
	}

	@Override
	protected void setListener() {
		gotoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RecordNoBindDeviceActivity.this,ZhongchouActivity.class);
				startActivity(intent);
			}
		});
		bindView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(RecordNoBindDeviceActivity.this,SearchDeviceActivity.class);
				// Any extra value other than "setting" puts SearchDeviceActivity in its record
				// mode, where it starts searching at once. This screen then finishes.
				intent.putExtra("bluetooth_device_address_bind_from", "record");
				startActivity(intent);
				RecordNoBindDeviceActivity.this.finish();
			}
		});
		recordView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setTemplatureAlert("记录温度");
			}
		});
	}

	private void setTemplatureAlert(final String title) {

		LayoutInflater factory = LayoutInflater.from(this);
		View view = factory.inflate(R.layout.menstruation_dialog, null);
		final WheelView leftView = (WheelView) view.findViewById(R.id.leftWv);

		// Holds MAX_DEGREE - MIN_DEGREE = 9 values; wheel index i maps to degree 34 + i, matching
		// the adapter range below.
		final Integer[] left = new Integer[MAX_DEGREE - MIN_DEGREE];
		for (int i = MIN_DEGREE; i < MAX_DEGREE; i++) {
			left[i - MIN_DEGREE] = i;
		}

		leftView.setAdapter(new NumericWheelAdapter(MIN_DEGREE,
				MAX_DEGREE - 1));
		leftView.setCyclic(true);
		leftView.setLabel("  .");
		// Index 36 - 34 = 2, so the wheel opens on 36.
		leftView.setCurrentItem(36 - MIN_DEGREE);
		// Integer division: a 1920-pixel screen gives 1920 / 100 * 3 = 57.
		leftView.TEXT_SIZE = MeiyunApplication.screenHeight / 100 * 3;

		final WheelView rightView = (WheelView) view
				.findViewById(R.id.rightWv);
		rightView.setVisibility(View.VISIBLE);
		final int[] point = new int[10];
		for (int i = 0; i < 10; i++) {
			point[i] = i;
		}

		rightView.setAdapter(new NumericWheelAdapter(0, 9));
		rightView.setCyclic(true);
		rightView.setLabel(templetrueUnit);
		// Together with the left default this opens the dialog at 36.5.
		rightView.setCurrentItem(5);
		rightView.TEXT_SIZE = MeiyunApplication.screenHeight / 100 * 3;

		MyAlertDialog dialog = new MyAlertDialog(this).builder()
				.setTitle(title).setView(view);

		dialog.setPositiveButton(
				getString(R.string.first_set_period_commit),
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Builds the number as text and parses it; for example, left index 2 and
						// right index 5 give "36" + "." + "5", which is 36.5f.
						float temperature = Float.valueOf(String
								.valueOf(left[leftView.getCurrentItem()])
								+ "."
								+ point[rightView.getCurrentItem()]);
						NewRecordFragment.dataRecord.setBbt(temperature);
						RecordNoBindDeviceActivity.this.finish();
					}
				}).show();

	}
}
