/*
 * Binds a phone number and a password to the user already stored in GlobalManager, once the number
 * is confirmed with a verification code requested from the server. requestVerifyCode validates the
 * number, asks for a code and starts a 60-second countdown whose ticks reach the button through
 * handler. doBind validates the fields, posts the bind and closes the screen on success. The base
 * class's setView, initView and setListener hooks build the layout, find the views and wire the
 * listeners. As ThirdPartyHandler's callback, the screen exchanges a successful third-party login
 * for a UserInfoBean, saves its id and token, starts a record sync and runs enterLogic.
 */
package com.quateren.meiyun.ui.mine;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quateren.meiyun.MeiyunApplication;
import com.quateren.meiyun.engine.api.IRequestClient;
import com.quateren.meiyun.engine.model.DataRecord;
import com.quateren.meiyun.engine.model.UserInfoBean;
import com.quateren.meiyun.manager.GlobalManager;
import com.quateren.meiyun.ui.login.BaseLoginActivity;
import com.quateren.meiyun.ui.login.ThirdPartyHandler;
import com.quateren.meiyun.utils.CountDownForLimit;
import com.quateren.meiyun.utils.MyLog;
import com.quateren.meiyun.utils.SharedPreferencesUtil;
import com.quateren.meiyun.utils.StringUtil;
import com.quateren.meiyun.utils.UIUtils;
import com.quateren.smartmami.R;

import java.util.List;

/**
 * Binds a phone number to the logged-in user.
 */
public class BindPhoneActivity extends BaseLoginActivity implements ThirdPartyHandler.OnThirdPartyLoginFinish {

	/**
	 * The code-request button has its clickable state switched both by the countdown messages and
	 * by whether the number field is empty.
	 */
	private TextView getVerifyCodeView;
	private TextView submitView;
	private ProgressDialog pd;

	private EditText userView;
	private EditText pwdView;
	private EditText verifyCodeView;
	private ThirdPartyHandler umThird;
	private SharedPreferencesUtil sp;

	/**
	 * These are the message codes for handler. UPDATE_TIME_INTERVAL carries the remaining time as
	 * a String in obj; UPDATE_TIMER_FINISH carries nothing.
	 */
	private static final int UPDATE_TIME_INTERVAL = 1;
	private static final int UPDATE_TIMER_FINISH = 2;

	/**
	 * The handler is created on the thread that builds the activity, so countdown callbacks that
	 * post here have their view changes applied on that thread. Each tick disables the button and
	 * shows the remaining time. The finish message restores the clickable look and shows the
	 * refresh text.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case UPDATE_TIME_INTERVAL:
					getVerifyCodeView.setBackgroundResource(R.drawable.share_login_verify_btn);
					getVerifyCodeView.setClickable(false);
					getVerifyCodeView.setFocusable(false);
					String leftTime = (String) msg.obj;
					getVerifyCodeView.setText(leftTime);
					getVerifyCodeView.setTextColor(getResources().getColor(R.color.login_verify_text));
					break;
				case UPDATE_TIMER_FINISH:
					getVerifyCodeView.setBackgroundResource(R.drawable.share_login_verify_btn_clickable);
					getVerifyCodeView.setClickable(true);
					getVerifyCodeView.setFocusable(true);
					getVerifyCodeView.setText(R.string.refresh_verify_code);
					getVerifyCodeView.setTextColor(getResources().getColor(R.color.login_verify_click_text));
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// sp is used only in onLoginSuccessful, to keep the third-party user's id and token.
		sp = MeiyunApplication.getSharedPreferencesUtil();
	}

	@Override
	protected void setView() {
		setContentView(R.layout.activity_bind_phone_number);
	}

	@Override
	protected void initView() {
		userView = (EditText) findViewById(R.id.et_user_name);
		// The code field is et_password and the password field is et_pwd. doBind and
		// requestVerifyCode rely on this pairing.
		verifyCodeView = (EditText) findViewById(R.id.et_password);
		pwdView = (EditText)findViewById(R.id.et_pwd);
		getVerifyCodeView = (TextView) findViewById(R.id.iv_get_verify_code);
		submitView = (TextView) findViewById(R.id.tv_login_start_btn);

		initTitlebar();

		pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.loading_ch));
		pd.setCanceledOnTouchOutside(false);
	}

	private void initTitlebar(){
		TextView titleView = (TextView) findViewById(R.id.tv_title_text);
		titleView.setText(R.string.mine_item_setting);
		View backView = findViewById(R.id.iv_back_btn);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				BindPhoneActivity.this.finish();
			}
		});
	}

	@Override
	protected void setListener() {
		// setListener uses getVerifyCodeView, submitView and userView, so initView must have found
		// them first or these calls hit null fields.
		umThird = new ThirdPartyHandler(this);
		umThird.setCallback(this);

		getVerifyCodeView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				requestVerifyCode();
			}
		});
		submitView.setText(R.string.mine_sub_title_submit_btn);
		submitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				doBind();
			}
		});

		userView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// An empty number disables the code button and greys it out. Any text enables it
				// again.
				if (TextUtils.isEmpty(editable)) {

					getVerifyCodeView.setBackgroundResource(R.drawable.share_login_verify_btn);
					getVerifyCodeView.setClickable(false);
					getVerifyCodeView.setTextColor(getResources().getColor(R.color.login_verify_text));
					getVerifyCodeView.setFocusable(false);
				} else {
					getVerifyCodeView.setBackgroundResource(R.drawable.share_login_verify_btn_clickable);
					getVerifyCodeView.setClickable(true);
					getVerifyCodeView.setFocusable(true);
					getVerifyCodeView.setTextColor(getResources().getColor(R.color.login_verify_click_text));
				}
			}
		});
	}

	private void requestVerifyCode() {
		String number = userView.getText().toString();

		// The format is checked before the login state, so a bad number shows the format dialog
		// even when no user is stored.
		if (!StringUtil.isPhoneNumber(number)) {
			UIUtils.showCustomDialog(this, R.string.warning_for_wrong_format_phone);
		} else {
			// Focus moves to the code field and the progress dialog shows before the user check.
			// The null-user branch dismisses the dialog again.
			verifyCodeView.requestFocus();
			if(pd != null) {
				pd.show();
			}

			UserInfoBean user = GlobalManager.getManager().getUserInfoBean();
			if(user == null) {
				if(pd != null) {
					pd.dismiss();
				}
				Toast.makeText(getApplicationContext(), "信息获取失败" , Toast.LENGTH_LONG).show();
				return;
			}

			// On success, the server's result text is toasted as is. On failure, the dialog shows
			// "errorNo:strMsg" in debug builds and only strMsg otherwise.
			GlobalManager.getManager().getRequestClient().fetchVerifyCode(number, user.getUserId() , 2 , 0 , new IRequestClient.RequestListener() {
				@Override
				public void onRequestSucceed(Object result) {
					if(pd != null) {
						pd.dismiss();
					}
					Toast.makeText(getApplicationContext(), result.toString() , Toast.LENGTH_LONG).show();
				}

				@Override
				public void onRequestFailed(int errorNo, String strMsg) {
					if(pd != null) {
						pd.dismiss();
					}
					UIUtils.showCustomDialog(BindPhoneActivity.this , MyLog.isDebuging()? errorNo + ":" + strMsg : strMsg );
				}
			});

			// The countdown starts right after the request is sent, whatever its outcome, and ends
			// 60 × 1000 = 60,000 ms from now. Its callbacks only post messages; handler does the
			// view updates.
			CountDownForLimit.startCountdownTimer(System.currentTimeMillis() + 60 * 1000L, new CountDownForLimit.CountDownListener() {

				@Override
				public void onPerSecondChanged(String leftTime) {
					Message msg = handler.obtainMessage();
					msg.what = UPDATE_TIME_INTERVAL;
					msg.obj = leftTime;
					handler.sendMessage(msg);
				}

				@Override
				public void onCountDownEnd() {
					handler.sendEmptyMessage(UPDATE_TIMER_FINISH);
				}
			});
		}
	}

	private void doBind() {
		// The checks run in a fixed order: password, code, number, then password format, then
		// login. Only the first failing one is reported; for example, with all fields empty the
		// user sees the empty-password warning.
		if (TextUtils.isEmpty(pwdView.getText())) {
			UIUtils.showCustomDialog(this, R.string.warning_for_empty_pwd);
		} else if (TextUtils.isEmpty(verifyCodeView.getText())) {
			UIUtils.showCustomDialog(this, R.string.warning_for_empty_code);
		} else if (TextUtils.isEmpty(userView.getText())) {
			UIUtils.showCustomDialog(this, R.string.warning_for_empty_number);
		} else {
			final String pwd = pwdView.getText().toString();
			if (!StringUtil.isPwdValid(pwd)) {
				UIUtils.showCustomDialog(this, R.string.warning_for_wrong_format_pwd);
			} else {
				UserInfoBean user = GlobalManager.getManager().getUserInfoBean();
				if(user == null) {
					UIUtils.showCustomDialog(this, "用户没有登录！");
				} else {
					// The number and the code are read from the fields again at call time. On
					// failure, the register-fail text is shown outside debug builds.
					GlobalManager.getManager().getRequestClient().bindPhoneNumber(user , userView.getText().toString(), verifyCodeView.getText().toString(), pwd, new IRequestClient.RequestListener() {
						@Override
						public void onRequestSucceed(Object result) {
							Toast.makeText(getApplicationContext(), "绑定成功" , Toast.LENGTH_LONG).show();
							BindPhoneActivity.this.finish();
						}

						@Override
						public void onRequestFailed(int errorNo, String strMsg) {
							MyLog.i("error code =" + errorNo + ", msg=" + strMsg);
							UIUtils.showCustomDialog(BindPhoneActivity.this, MyLog.isDebuging() ? errorNo + ":" + strMsg : getString(R.string.warning_for_register_fail));
						}
					});
				}
			}
		}
	}

	@Override
	public void onLoginSuccessful(String sign, String userName, String platform, String openid, String avatarUrl) {
		if (pd != null) {
			pd.show();
		}

		GlobalManager.getManager().getRequestClient().loginWithThirdParty(sign, userName, platform, openid, avatarUrl,
				new IRequestClient.RequestListener() {
					@Override
					public void onRequestSucceed(Object obj) {

						if (pd != null) {
							pd.dismiss();
						}

						// The success object is cast to UserInfoBean. Its id and token are written
						// to preferences before the sync starts.
						UserInfoBean user = (UserInfoBean) obj;
						MyLog.i("userId =" + user.getUserId());
						sp.setValue("user_id", user.getUserId());
						sp.setValue("user_token", user.getToken());
						// pull the user's physiology records and store them locally
						GlobalManager.getManager().getRequestClient().syncDailyPhysiology(user, "0", new IRequestClient.RequestListener() {
							@Override
							public void onRequestSucceed(Object obj) {
								MyLog.i("sync suessfual" + obj);
								if(obj != null) {
									// Records are saved one by one on a new background thread,
									// each keyed by its own user id, so the writes do not hold up
									// the callback.
									new Thread (new Runnable() {
										@Override
										public void run() {
											List<DataRecord> phyList = (List<DataRecord>) obj;

											for (DataRecord data: phyList) {
												GlobalManager.getManager().getUserDataMgr().saveDataRecord(data.getUserid(), data);
											}
										}
									}).start();
								}
							}

							@Override
							public void onRequestFailed(int errorNo, String strMsg) {
								MyLog.i("sync fail code =" + errorNo + ", error=" + strMsg);
							}
						});
						enterLogic();
					}

					@Override
					public void onRequestFailed(int errorNo, String strMsg) {
						MyLog.i("errorNo" + errorNo + "strMsg =" + strMsg);
						if (pd != null) {
							pd.dismiss();
						}
						UIUtils.showCustomDialog(BindPhoneActivity.this, MyLog.isDebuging()? errorNo + ":" + strMsg : getString(R.string.warning_for_login_fail));
					}
				});
	}

	@Override
	public void onLoginFail(String error) {
		// The error text from the third-party side is not shown; the user sees only the generic
		// login-fail warning.
		UIUtils.showCustomDialog(this, getString(R.string.warning_for_login_fail));
	}

}
