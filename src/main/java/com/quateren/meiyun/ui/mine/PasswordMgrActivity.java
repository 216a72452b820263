/*
 * Manages the gesture password: a switch turns it on or off, and a list shown only while it is on
 * offers to reset the pattern. The on/off state lives in the open_draw_pwd preference, and the
 * stored pattern lives under user_draw_pwd followed by the user id. Both are read through
 * SharedPreferencesUtil. DrawPwdSetActivity is opened to set a first pattern or, with isResetPwd,
 * to replace it.
 */
package com.quateren.meiyun.ui.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quateren.meiyun.engine.model.UserInfoBean;
import com.quateren.meiyun.manager.GlobalManager;
import com.quateren.meiyun.ui.BaseActivity;
import com.quateren.meiyun.utils.SharedPreferencesUtil;
import com.quateren.meiyun.view.MySlipSwitch;
import com.quateren.smartmami.R;

import java.util.ArrayList;
import java.util.List;

public class PasswordMgrActivity extends BaseActivity {

	private ListView lv;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_pwd_manager);
		final SharedPreferencesUtil sp = new SharedPreferencesUtil(this);
		initTitlebar();

		TextView tvOpenView = (TextView) findViewById(R.id.tv_open_close_text);
		tvOpenView.setText(R.string.mine_sub_title_use_pwd);

		MySlipSwitch switchBtn = (MySlipSwitch) findViewById(R.id.switch_btn);
		switchBtn.setImageResource(R.drawable.switch_background_open, R.drawable.switch_background_close,
				R.drawable.switch_button);
		// The flag defaults to false, so a first visit shows the switch off and the list hidden.
		boolean isOpenPwd = sp.getValue("open_draw_pwd", false);
		switchBtn.setSwitchState(isOpenPwd);
		// The listener is attached only after the saved state is applied; onSwitched uses lv,
		// which is assigned further down.
		switchBtn.setOnSwitchListener(new MySlipSwitch.OnSwitchListener() {

			@Override
			public void onSwitched(boolean isSwitchOn) {

				if (isSwitchOn) {
					lv.setVisibility(View.VISIBLE);

					sp.setValue("open_draw_pwd", true);
					// With no logged-in user, uid stays null and Java string concatenation gives
					// the key the suffix null, so every logged-out case shares one key.
					String uid = null;
					UserInfoBean user = GlobalManager.getManager().getUserInfoBean();
					if (user != null) {
						uid = user.getUserId();
					}
					String pwd = sp.getValue("user_draw_pwd" + uid, "");
					// Turning the switch on with no stored pattern sends the user straight to set
					// one. Turning it off only clears the flag and keeps any stored pattern.
					if (TextUtils.isEmpty(pwd)) {
						Intent intent = new Intent(PasswordMgrActivity.this, DrawPwdSetActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);

					}
				} else {
					lv.setVisibility(View.GONE);
					sp.setValue("open_draw_pwd", false);
				}
			}
		});

		lv = (ListView) findViewById(R.id.lv_content_list);
		lv.setVisibility(isOpenPwd ? View.VISIBLE : View.GONE);
		DrawPwdAdapter adapter = new DrawPwdAdapter(this);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the adapter's only row, the reset entry.
				if (position == 0) {
					Intent intent = new Intent(PasswordMgrActivity.this, DrawPwdSetActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					intent.putExtra("isResetPwd", true);
					startActivity(intent);
				}
			}
		});

	}

	private void initTitlebar() {
		TextView titleView = (TextView) findViewById(R.id.tv_title_text);
		titleView.setText(R.string.mine_sub_title_gesture);

		View backView = findViewById(R.id.iv_back_btn);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();
			}
		});
	}

	/**
	 * Backs the list with a fixed one-row list; getView shows only each record's title.
	 */
	public class DrawPwdAdapter extends BaseAdapter {

		public class RecordData {
			public String id;
			public String title;
			public String subTitle;
			public String imageUrl;
			public int readCount;

			public RecordData(String id, String title, String subTitle, String url, int count) {
				this.id = id;
				this.title = title;
				this.subTitle = subTitle;
				this.imageUrl = url;
				this.readCount = count;
			}
		}

		/**
		 * Returns one record whose title is the reset-password string.
		 */
		private List<RecordData> makeTestData() {
			List<RecordData> datas = new ArrayList<RecordData>();

			String name = getString(R.string.mine_sub_title_reset_pwd);
			RecordData data = new RecordData("2", name, "20:00", "xxxxxxxxxxxxxxxxxx", 124);
			datas.add(data);
			return datas;
		}

		private LayoutInflater inflater;
		private Context context;
		private List<RecordData> datas;

		public DrawPwdAdapter(Context context) {
			this.context = context;
			this.datas = makeTestData();
			inflater = LayoutInflater.from(context);

		}

		@Override
		public int getCount() {
			return this.datas.size();
		}

		@Override
		public Object getItem(int arg0) {
			return this.datas.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			// The id is the position itself.
			return arg0;
		}

		@Override
		public View getView(int location, View converView, ViewGroup arg2) {
			// Rows are inflated only when no recycled view is supplied. The title is set every
			// time, so a reused row shows the right text.
			if (converView == null) {
				converView = inflater.inflate(R.layout.remender_list_item, null);
			}

			TextView subNameView = (TextView) converView.findViewById(R.id.tv_item_sign);

			RecordData data = datas.get(location);
			subNameView.setText(data.title);

			return converView;
		}

	}

}
