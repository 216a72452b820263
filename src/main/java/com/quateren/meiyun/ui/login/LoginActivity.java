/*
 * Signs a user in by phone number plus SMS verification code, or through QQ, WeChat or Weibo via
 * ThirdPartyHandler, then routes on to the next screen. Either path ends in a server login. The
 * returned UserInfoBean's id and token are saved to shared preferences, a daily-physiology sync is
 * started, and enterLogic runs without waiting for that sync. The "first_set_menstrual"
 * preference, true when absent, decides two things: whether the user goes on to
 * FirstSetPeriodActivity or MainActivity, and whether closing this screen broadcasts the intent
 * that finishes the main screen. One ProgressDialog is shown around every request and dismissed in
 * its callbacks and in onStop.
 */
package com.quateren.meiyun.ui.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quateren.meiyun.engine.api.IRequestClient;
import com.quateren.meiyun.engine.model.DataRecord;
import com.quateren.meiyun.engine.model.UserInfoBean;
import com.quateren.meiyun.manager.GlobalManager;
import com.quateren.meiyun.ui.BaseActivity;
import com.quateren.meiyun.ui.MainActivity;
import com.quateren.meiyun.utils.CountDownForLimit;
import com.quateren.meiyun.utils.MyLog;
import com.quateren.meiyun.utils.SharedPreferencesUtil;
import com.quateren.smartmami.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;

public class LoginActivity extends BaseActivity implements ThirdPartyHandler.OnThirdPartyLoginFinish {

	private static final String TAG = LoginActivity.class.getSimpleName();

	/**
	 * These are the message codes for the handler: a per-second tick that carries the remaining
	 * time as a String, and the end of the countdown.
	 */
	private static final int UPDATE_TIME_INTERVAL = 1;
	private static final int UPDATE_TIMER_FINISH = 2;

	private TextView getVerifyCodeView;
	private View notReceiveCodeView;
	
	private ProgressDialog pd;
	private EditText etNumber;
	private EditText etVerifyCode;

	private SharedPreferencesUtil sp;
	private ThirdPartyHandler umThird;
	/**
	 * Used with String.matches, so the whole text must fit: eleven digits, starting with 1 and
	 * then one of 3, 4, 5, 7 or 8. For example, "13812345678" passes and "12812345678" fails on
	 * its second digit.
	 */
	private String match = "^1[34578]\\d{9}";

	/**
	 * Created on the thread that builds the activity, so it runs the countdown's UI updates on
	 * that thread's looper, whatever thread the CountDownForLimit listener fires on.
	 */
	private final Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// During the countdown the button is disabled and shows the remaining time, and the
			// "not received" link is hidden.
			case UPDATE_TIME_INTERVAL:
				getVerifyCodeView.setBackgroundResource(R.drawable.share_login_verify_btn);
				getVerifyCodeView.setClickable(false);
				getVerifyCodeView.setFocusable(false);
				String text = (String) msg.obj;
				getVerifyCodeView.setText(text);
				getVerifyCodeView.setTextColor(getResources().getColor(R.color.login_verify_text));
				notReceiveCodeView.setVisibility(View.GONE);
				break;
			// When the countdown ends, the button is enabled again with its normal label and the
			// resend link reappears.
			case UPDATE_TIMER_FINISH:
				getVerifyCodeView.setBackgroundResource(R.drawable.share_login_verify_btn_clickable);
				getVerifyCodeView.setClickable(true);
				getVerifyCodeView.setFocusable(true);
				getVerifyCodeView.setText(R.string.login_get_verify_code);
				getVerifyCodeView.setTextColor(getResources().getColor(R.color.login_verify_click_text));

				notReceiveCodeView.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_login);
		View view = findViewById(R.id.tv_login_start_btn);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				doLogin();
			}
		});
		View closeView = findViewById(R.id.iv_login_close);
		closeView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
                // sp is assigned only at the end of onCreate, which has returned before any click
                // can arrive.
                boolean isFirstSetMenstrual = sp.getValue("first_set_menstrual", true);
                if(isFirstSetMenstrual) {
                    LoginActivity.this.sendBroadcast(new Intent("com.quateren.smartmami.finsh.main.activity"));
                }

				LoginActivity.this.finish();
			}
		});

		pd = new ProgressDialog(this);
		pd.setMessage("loading ...");
		pd.setCanceledOnTouchOutside(false);

		getVerifyCodeView = (TextView) findViewById(R.id.iv_get_verify_code);
		getVerifyCodeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				requestVerifyCode();
			}
		});
		
		notReceiveCodeView = findViewById(R.id.iv_get_verify_code_again);
		notReceiveCodeView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				requestVerifyCode();
			}
		});
		
		View thirdPartyLoginView = findViewById(R.id.rl_third_party_login);
		thirdPartyLoginView.setVisibility(View.VISIBLE);
		final View guestEnterView = findViewById(R.id.tv_guest_enter);
		guestEnterView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(LoginActivity.this, FirstSetPeriodActivity.class);
				startActivity(intent);
			}
		});

		findViewById(R.id.iv_qq_login_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				doLoginByQq();
			}
		});
		
		findViewById(R.id.iv_wechat_login_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				doLoginByWechat();
			}
		});
		
		findViewById(R.id.iv_weibo_login_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				doLoginByWeibo();
			}
		});

		etNumber = (EditText) findViewById(R.id.et_user_name);
		etNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {


			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1,
					int arg2, int arg3) {

			}

			@Override
			public void afterTextChanged(Editable arg0) {

				// The code button is enabled only once the number field has text; the number's
				// format is checked later, in requestVerifyCode.
				if (TextUtils.isEmpty(arg0)) {

					getVerifyCodeView.setBackgroundResource(R.drawable.share_login_verify_btn);
					getVerifyCodeView.setClickable(false);
					getVerifyCodeView.setTextColor(getResources().getColor(R.color.login_verify_text));
					getVerifyCodeView.setFocusable(false);
				} else {
					getVerifyCodeView.setBackgroundResource(R.drawable.share_login_verify_btn_clickable);
					getVerifyCodeView.setClickable(true);
					getVerifyCodeView.setFocusable(true);
					getVerifyCodeView.setTextColor(getResources()
							.getColor(R.color.login_verify_click_text));
				}
			}
		});

		etVerifyCode = (EditText) findViewById(R.id.et_password);
		sp = new SharedPreferencesUtil(getApplicationContext());

		// The handler reports back through onLoginSuccessful and onLoginFail on this activity.
		umThird = new ThirdPartyHandler(this);
		umThird.setCallback(this);
	}

	/**
	 * While the first period setup is still pending, the login screen stays on the back stack
	 * under FirstSetPeriodActivity. Otherwise it is finished once MainActivity starts.
	 */
	private void enterLogic() {
        boolean isFirstSetMenstrual = sp.getValue("first_set_menstrual", true);

            if (isFirstSetMenstrual) {
                Intent intent = new Intent(LoginActivity.this, FirstSetPeriodActivity.class);
                startActivity(intent);
            } else {

                Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes the dialog when the activity is no longer visible, for example after enterLogic
		// has started the next screen.
		if (pd != null) {
			pd.dismiss();
		}
	}

	private void doLogin() {
		String phoneNumber = etNumber.getText().toString();
		String authCode = etVerifyCode.getText().toString();
		
		// The checks run in order, and the first one that fails shows a toast and returns before
		// any dialog or request. Here the number is only checked for being non-empty, not for its
		// format.
		if (TextUtils.isEmpty(phoneNumber)) {
			Toast.makeText(getApplicationContext(), "手机号码不能为空", Toast.LENGTH_LONG).show();
			return;
		}
		
		if (TextUtils.isEmpty(authCode)) {
			Toast.makeText(getApplicationContext(), "验证码没有输入", Toast.LENGTH_LONG).show();
			return;
		}

		if(pd != null) {
			pd.show();
		}
		
		GlobalManager.getManager().getRequestClient().signin(phoneNumber, authCode, new IRequestClient.RequestListener() {
			
			@Override
			public void onRequestSucceed(Object obj) {
				if (pd != null) {
					pd.dismiss();
				}


                // The id and token are stored under "user_id" and "user_token" before the sync is
                // requested and the next screen opens.
                UserInfoBean userInfoBean = (UserInfoBean) obj;
                MyLog.i("userId =" + userInfoBean.getUserId());
                sp.setValue("user_id", userInfoBean.getUserId());
                sp.setValue("user_token", userInfoBean.getToken());
               // enterLogic below is called right after this sync is requested, so the next screen
               // opens whether or not the sync succeeds.
               GlobalManager.getManager().getRequestClient().syncDailyPhysiology(userInfoBean, "0", new IRequestClient.RequestListener() {
						@Override
						public void onRequestSucceed(Object obj) {
							MyLog.i("sync suessfual" + obj);
							if(obj != null){
								// The returned DataRecord list is saved on a new thread, each
								// record keyed by its own user id.
								new Thread(new Runnable() {
								  @Override
								  public void run() {
									  List<DataRecord>records = (List<DataRecord>)obj;
									  for(DataRecord r:records){
									GlobalManager.getManager().getUserDataMgr().saveDataRecord(r.getUserid(),r);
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
				if (pd != null) {
					pd.dismiss();
				}
				
				// The server's message is appended to the failure text.
				Toast.makeText(getApplicationContext(), "登录失败,"+strMsg, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * All three platform buttons share this path and differ only in the SHARE_MEDIA value passed.
	 */
	private void doLoginByQq() {
		MyLog.i("do login with qq client");
		umThird.login(SHARE_MEDIA.QQ, pd);
	}

	private void doLoginByWeibo() {
		MyLog.i("do login with weibo client");	
		umThird.login(SHARE_MEDIA.SINA, pd);
	}

	private void doLoginByWechat() {
		MyLog.i("do login with weixin client");		
		umThird.login(SHARE_MEDIA.WEIXIN, pd);
	}


	private void requestVerifyCode() {
		String number = etNumber.getText().toString();
		// Rejects any number that does not match the pattern, before showing the dialog or sending
		// a request.
		if (!number.matches(match)) {
			Toast.makeText(getApplicationContext(), "号码不正确", Toast.LENGTH_LONG).show();
			return;
		}
		
		// Moves the cursor to the code field so the user can type the code once it arrives.
		etVerifyCode.requestFocus();
		
		if (pd != null) {
			pd.show();
		}
		
		GlobalManager.getManager().getRequestClient().fetchVerifyCode(number, null, new IRequestClient.RequestListener() {
			
			@Override
			public void onRequestSucceed(Object obj) {
				if (pd != null) {
					pd.dismiss();
				}
				// On success, the returned object's text is shown as the toast.
				Toast.makeText(getApplicationContext(), obj.toString(), Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onRequestFailed(int errorNo, String strMsg) {
				if (pd != null) {
					pd.dismiss();
				}
				Toast.makeText(getApplicationContext(), strMsg, Toast.LENGTH_LONG).show();
			}
		});
		
		// The deadline is one minute ahead (1000 * 60 = 60000 ms). The countdown starts at once,
		// whether or not fetchVerifyCode succeeds.
		CountDownForLimit.startCountdownTimer(System.currentTimeMillis() + 1000 * 60, new CountDownForLimit.CountDownListener() {

			@Override
			public void onPerSecondChanged(String time) {
				Message msg = handler.obtainMessage();
				msg.what = UPDATE_TIME_INTERVAL;
				msg.obj = time;
				handler.sendMessage(msg);
			}

			@Override
			public void onCountDownEnd() {
				handler.sendEmptyMessage(UPDATE_TIMER_FINISH);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every activity result to ThirdPartyHandler, whose platform login was started
		// from this activity.
		umThird.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean isFirstSetMenstrual = sp.getValue("first_set_menstrual", true);
        // Only leaving with the back key closes the main screen behind.
        if(isFirstSetMenstrual && keyCode == KeyEvent.KEYCODE_BACK) {
            this.sendBroadcast(new Intent("com.quateren.smartmami.finsh.main.activity"));
        }
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onLoginSuccessful(String sign, String userName, String platform, String openid, String avatarUrl) {
		if (pd != null) {
			pd.show();
		}

		GlobalManager.getManager().getRequestClient().loginWithThirdParty(sign, userName, platform, openid, avatarUrl, new IRequestClient.RequestListener() {

			@Override
			public void onRequestSucceed(final Object obj) {

				if (pd != null) {
					pd.dismiss();
				}

				// Same steps as doLogin's success path: store the id and token, start the sync,
				// then call enterLogic without waiting for it.
				UserInfoBean userInfoBean = (UserInfoBean) obj;
				MyLog.i("userId =" + userInfoBean.getUserId());
				sp.setValue("user_id", userInfoBean.getUserId());
				sp.setValue("user_token", userInfoBean.getToken());
				GlobalManager.getManager().getRequestClient().syncDailyPhysiology(userInfoBean,"0", new IRequestClient.RequestListener() {

					@Override
					public void onRequestSucceed(Object obj) {
						MyLog.i("sync suessfual" + obj);
						if(obj != null){
						  new Thread(new Runnable() {
							  @Override
							  public void run() {
								  List<DataRecord>records = (List<DataRecord>)obj;
								  for(DataRecord r:records){
									  GlobalManager.getManager().getUserDataMgr().saveDataRecord(r.getUserid(),r);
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

                Toast.makeText(getApplicationContext(), "登录失败," + strMsg, Toast.LENGTH_LONG).show();
            }
        });

	}

	@Override
	public void onLoginFail(String error) {
		Toast.makeText(getApplicationContext(), "登录失败,"+error, Toast.LENGTH_LONG).show();
	
	}

}
