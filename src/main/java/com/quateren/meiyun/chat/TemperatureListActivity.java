package com.quateren.meiyun.chat;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.quateren.meiyun.engine.model.Temperature;
import com.quateren.meiyun.manager.GlobalManager;
import com.quateren.meiyun.ui.BaseActivity;
import com.quateren.smartmami.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** 抽检记录: the saved thermometer readings, newest first. */
public class TemperatureListActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_records);
		((TextView) findViewById(R.id.tv_title_text)).setText("抽检记录");
		findViewById(R.id.iv_back_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		List<String> rows = new ArrayList<String>();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			List<Temperature> readings = GlobalManager.getManager().getFinalDb()
					.findAll(Selector.from(Temperature.class).orderBy("time", true));
			for (Temperature reading : readings)
				rows.add(format.format(new Date(reading.getTime())) + "    " + String.format("%.2f℃", reading.getDegree()));
		} catch (DbException e) {
			e.printStackTrace();
		}
		((ListView) findViewById(R.id.lv_content_list)).setAdapter(new ArrayAdapter<String>(this, R.layout.message, rows));
	}
}
