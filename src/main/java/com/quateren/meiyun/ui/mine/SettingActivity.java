/*
 * Builds the settings screen and gives each item a click action. Three items open WebActivity with
 * a different web_type. Other items open the gesture-password, phone-binding and password-change
 * screens, or start re-binding the Bluetooth device. The logout, bind and change-password items
 * are shown or hidden from the global user info, which is read only once, in onCreate. Logout asks
 * for confirmation first, then sends a request through the request client. On success, or on error
 * code 1100, it clears the stored user, resets two preference flags, opens the login page and
 * closes this screen.
 */
package com.quateren.meiyun.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;
import android.widget.Toast;

import com.quateren.meiyun.MeiyunApplication;
import com.quateren.meiyun.chat.BluetoothLeService;
import com.quateren.meiyun.engine.api.IRequestClient;
import com.quateren.meiyun.engine.model.UserInfoBean;
import com.quateren.meiyun.manager.GlobalManager;
import com.quateren.meiyun.ui.BaseActivity;
import com.quateren.meiyun.ui.bluetoothdevice.SearchDeviceActivity;
import com.quateren.meiyun.utils.MyLog;
import com.quateren.meiyun.utils.UIUtils;
import com.quateren.meiyun.view.MyAlertDialog;
import com.quateren.smartmami.R;

public class SettingActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initTitlebar();

		findViewById(R.id.ll_copyright_item).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, WebActivity.class);
				// web_type 1 is sent from this item, 0 from about-us and 2 from the user guide.
				// Unlike the other two, the guide intent has no SINGLE_TOP flag.
				intent.putExtra("web_type", 1);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
			}
		});

		findViewById(R.id.ll_aboutus_item).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, WebActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				intent.putExtra("web_type", 0);
				startActivity(intent);
			}
		});
		findViewById(R.id.ll_user_guide_item).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SettingActivity.this, WebActivity.class);
				intent.putExtra("web_type", 2);
				startActivity(intent);
			}
		});
		findViewById(R.id.ll_gesture_item).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The gesture setting needs a signed-in user; with no user, startLoginPage runs
				// instead.
				if (GlobalManager.getManager().getUserInfoBean() != null) {
					Intent intent = new Intent(SettingActivity.this, PasswordMgrActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
				} else {
					startLoginPage();
				}
			}
		});

		findViewById(R.id.ll_rebind_device).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				 // Asks for confirmation first. The left button does nothing, so only the right
				 // button starts the re-binding.
				 UIUtils.builderAlert(SettingActivity.this, getString(R.string.bluetooth_alert_title),
		                    "亲，重新绑定将会把以前的配对信息删除哦",
		                    "考虑一下", getString(R.string.alert_btn_ok),
		                    new UIUtils.AlertClickListener(){

								@Override
								public void onLeftButtonClick() {
							
								}

								@Override
								public void onRightButtonClick() {
									// Opens device search with the origin "setting". It then
									// blanks the saved device address and disconnects and closes
									// the Bluetooth service, so the old pairing is no longer used.
									Intent intent = new Intent(SettingActivity.this, SearchDeviceActivity.class);
									intent.putExtra("bluetooth_device_address_bind_from","setting");
								    startActivity(intent);
								    MeiyunApplication.getSharedPreferencesUtil().setValue("bluetooth_device_address", "");
								    BluetoothLeService.getInstance().disconnect();
								    BluetoothLeService.getInstance().close();
								}    
		                    });
			}
		});

		final View logoutView = findViewById(R.id.tv_logout);
		logoutView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				createLogoutDialog();
			}
		});

		final View bindView = findViewById(R.id.ll_bind_number_item);
		bindView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this, BindPhoneActivity.class));
			}
		});

		final View changeView = findViewById(R.id.ll_change_pwd_item);
		changeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingActivity.this, ChangePwdActivity.class));
			}
		});

		// Visibility is decided only here. onNewIntent does not re-run it, so it can lag behind a
		// login or logout made on another screen.
		UserInfoBean user = GlobalManager.getManager().getUserInfoBean();

		// With no signed-in user, logout, password change and phone binding are all hidden.
		if (user == null) {
			logoutView.setVisibility(View.GONE);
			changeView.setVisibility(View.GONE);
			bindView.setVisibility(View.GONE);
		} else {

			// A phone counts as missing when it is empty or the literal string "null". In that
			// case the bind item is shown and password change is hidden. Otherwise it is the
			// reverse.
			if (TextUtils.isEmpty(user.getPhone()) || user.getPhone().equals("null")) {
				bindView.setVisibility(View.VISIBLE);
				TextView numberView = (TextView) findViewById(R.id.tv_phone_number);
				// Shows an empty number instead of the text "null".
				numberView.setText(user.getPhone().equals("null") ? "" : user.getPhone());
				changeView.setVisibility(View.GONE);
			} else {
				bindView.setVisibility(View.GONE);
				changeView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	private void createLogoutDialog() {
		MyAlertDialog dialog = new MyAlertDialog(this);
		dialog.builder().setTitle("温馨提示").setMsg("确定要退出登录吗？").setNegativeButton("取消", null)
				.setPositiveButton("确定", new OnClickListener() {

					@Override
					public void onClick(View v) {

						// Sends the current user to the logout request. The UI changes only in the
						// listener below, after the result comes back.
						GlobalManager.getManager().getRequestClient().logout(
								GlobalManager.getManager().getUserInfoBean(), new IRequestClient.RequestListener() {

									@Override
									public void onRequestSucceed(Object obj) {
										// Clears the user and sets first_show_login to true and
										// open_draw_pwd to false. It then opens login and finishes
										// this screen, so Back cannot return to settings for the
										// signed-out user.
										GlobalManager.getManager().setUserInfoBean(null);
										MeiyunApplication.getSharedPreferencesUtil().setValue("first_show_login",
												true);
										MeiyunApplication.getSharedPreferencesUtil().setValue("open_draw_pwd",false);
										startLoginPage();
										finish();
									}

									@Override
									public void onRequestFailed(int errorNo, String strMsg) {
										MyLog.i("error code " + errorNo + ",strMg =" + strMsg);
										// Code 1100 takes the same clean-up path as success. Any
										// other code leaves the user signed in and shows a toast.
										if (errorNo == 1100) {
											GlobalManager.getManager().setUserInfoBean(null);
											MeiyunApplication.getSharedPreferencesUtil().setValue("first_show_login",
													true);
											MeiyunApplication.getSharedPreferencesUtil().setValue("open_draw_pwd",false);
											startLoginPage();
											finish();
										} else {
											Toast.makeText(getApplicationContext(), "登出失败，请稍后重试！",
													Toast.LENGTH_SHORT).show();
										}
									}
								});
					}
				});
		dialog.show();
	}

	/**
	 * Sets the settings title, and the back arrow just finishes the activity.
	 */
	private void initTitlebar() {
		TextView titleView = (TextView) findViewById(R.id.tv_title_text);
		titleView.setText(R.string.mine_item_setting);

		View backView = findViewById(R.id.iv_back_btn);
		backView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

	}
}
