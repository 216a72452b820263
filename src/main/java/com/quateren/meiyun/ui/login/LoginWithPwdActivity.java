/*
 * Runs the login screen, where a user signs in with a phone number and password or through QQ,
 * WeChat or Weibo, or leaves as a guest or by closing the screen. Both sign-in paths end the same
 * way: show the shared progress dialog, send the request through the global request client, and on
 * success store the user id and token in preferences. They then start a daily-data sync whose
 * records are saved on a background thread, and call enterLogic. The third-party path starts in
 * ThirdPartyHandler, which reports back through onLoginSuccessful or onLoginFail. That handler
 * also needs onActivityResult forwarded to it.
 */
package com.quateren.meiyun.ui.login;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.quateren.meiyun.engine.api.IRequestClient;
import com.quateren.meiyun.engine.model.DataRecord;
import com.quateren.meiyun.engine.model.UserInfoBean;
import com.quateren.meiyun.manager.GlobalManager;
import com.quateren.meiyun.utils.MyLog;
import com.quateren.meiyun.utils.SharedPreferencesUtil;
import com.quateren.meiyun.utils.UIUtils;
import com.quateren.smartmami.R;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.List;

/**
 * 登录界面
 */
public class LoginWithPwdActivity extends BaseLoginActivity implements ThirdPartyHandler.OnThirdPartyLoginFinish {
    private static final String TAG = LoginWithPwdActivity.class.getSimpleName();
    private EditText etNumber;// 电话号码
    private EditText etPassword;// 密码
    /**
     * Runs the platform sign-in flows; this activity is registered as its callback, so platform
     * results arrive in onLoginSuccessful and onLoginFail.
     */
    private ThirdPartyHandler umThird;
    /**
     * Single progress dialog shared by every request on this screen: shown before a request,
     * dismissed in each response callback and again in onStop.
     */
    private ProgressDialog pd;
    /**
     * Preferences wrapper used to save the logged-in user's id and token and to read the
     * first_set_menstrual flag on exit.
     */
    private SharedPreferencesUtil sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sp = new SharedPreferencesUtil(getApplicationContext());
        umThird = new ThirdPartyHandler(this);
        // 设置第三方登录的回调
        umThird.setCallback(this);
        // Created here so the click handlers and request callbacks find it ready; the null checks
        // around it elsewhere only guard use before this point.
        pd = new ProgressDialog(this);
        pd.setMessage("loading ...");
        // Taps outside the dialog do not dismiss it, so the loading state stays up until a
        // callback or onStop closes it.
        pd.setCanceledOnTouchOutside(false);
    }

    @Override
    protected void setView() {
        setContentView(R.layout.activity_new_login);
    }

    @Override
    protected void initView() {

        // 忘记密码
        findViewById(R.id.tv_forgot_pwd_hint).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginWithPwdActivity.this, ForgotPwdActivity.class));
            }
        });
        // 跳转到注册页面
        findViewById(R.id.tv_to_register_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginWithPwdActivity.this, RegisterActivity.class));
            }
        });
        // 开启赛麦码
        View startView = findViewById(R.id.tv_login_start_btn);
        startView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });
        /** 关闭登录界面 */
        View closeView = findViewById(R.id.iv_login_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The default of true means a user who has never saved this flag is treated as
                // first-time, so the main-page broadcast is sent.
                boolean isFirstSetMenstrual = sp.getValue("first_set_menstrual", true);
                // 如果首次设置月经，退出的时候，发送广播关闭主页面
                if (isFirstSetMenstrual) {
                    // Sent before finish() so the main screen closes along with this one; the back
                    // key in onKeyUp applies the same rule.
                    sendBroadcast(new Intent("com.quateren.smartmami.finsh.main.activity"));
                }
                finish();
            }
        });
        findViewById(R.id.rl_third_party_login).setVisibility(View.VISIBLE);
        /** 游客进入 */
        View guestView = findViewById(R.id.tv_guest_enter);
        guestView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guest entry skips login and goes to period setup, and finish() removes the login
                // screen from the back stack.
                Intent intent = new Intent(LoginWithPwdActivity.this, FirstSetPeriodActivity.class);
                startActivity(intent);
                finish();
            }
        });


        // Missing extra counts as false. When opened as the first page, close is hidden and guest
        // is shown, so the user must log in or continue as a guest; otherwise the reverse.
        boolean firstPage = getIntent().getBooleanExtra("firstPage", false);
        if (firstPage) {
            closeView.setVisibility(View.GONE);
            guestView.setVisibility(View.VISIBLE);
        } else {
            closeView.setVisibility(View.VISIBLE);
            guestView.setVisibility(View.GONE);
        }
        // QQ登录
        findViewById(R.id.iv_qq_login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is handed over so the handler can show and hide it during the
                // platform's own sign-in step.
                umThird.login(SHARE_MEDIA.QQ, pd);
            }
        });
        // 微信登录
        findViewById(R.id.iv_wechat_login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                umThird.login(SHARE_MEDIA.WEIXIN, pd);
            }
        });
        // 微博登录
        findViewById(R.id.iv_weibo_login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                umThird.login(SHARE_MEDIA.SINA, pd);
            }
        });

        etNumber = (EditText) findViewById(R.id.et_user_name);
        etPassword = (EditText) findViewById(R.id.et_password);
        etNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Keeps the dialog from outliving the visible screen, for example when a login navigates
        // away; a later dismiss from a callback then has no visible effect.
        if (pd != null) {
            pd.dismiss();
        }
    }

    /**
     * 登录
     */
    private void doLogin() {
        // Text is used as typed, with no trimming, so a value of only spaces passes the emptiness
        // check and is sent.
        final String phoneNumber = etNumber.getText().toString();
        final String password = etPassword.getText().toString();
        // Checks run in order, so if both fields are empty only the phone-number warning is shown.
        if (TextUtils.isEmpty(phoneNumber)) {
            UIUtils.showCustomDialog(this, R.string.warning_for_empty_number);
        } else if (TextUtils.isEmpty(password)) {
            UIUtils.showCustomDialog(this, R.string.warning_for_empty_pwd);
        } else {
            if (pd != null) {
                pd.show();
            }
            GlobalManager.getManager().getRequestClient().login(phoneNumber, password, new IRequestClient.RequestListener() {
                @Override
                public void onRequestSucceed(Object obj) {
                    if (pd != null) {
                        pd.dismiss();
                    }
                    // The success object is assumed to be a UserInfoBean; any other type would
                    // fail this cast.
                    UserInfoBean user = (UserInfoBean) obj;
                    MyLog.i("userId =" + user.getUserId());
                    // Id and token are stored before the sync starts and before enterLogic, so
                    // later screens can read them at once.
                    sp.setValue("user_id", user.getUserId());
                    sp.setValue("user_token", user.getToken());
                    // The sync takes the logged-in user and the literal "0" as given; its result
                    // only logs or saves data and never blocks the login flow.
                    GlobalManager.getManager().getRequestClient().syncDailyPhysiology(user, "0", new IRequestClient.RequestListener() {
                        @Override
                        public void onRequestSucceed(Object obj) {
                            MyLog.i("sync suessfual" + obj);
                            if (obj != null) {
                                // Records are written on a new thread so database saves stay off
                                // the thread that delivered the callback.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // 全部存到本地数据库中
                                        List<DataRecord> records = (List<DataRecord>) obj;
                                        for (DataRecord record : records) {
                                            // Each record is saved under the user id it carries
                                            // itself, not under the id of the user who just logged
                                            // in.
                                            GlobalManager.getManager().getUserDataMgr().saveDataRecord(record.getUserid(), record);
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
                    // Called right after the sync is started, without waiting for it, so the sync
                    // may finish after this screen has moved on.
                    enterLogic();
                }

                @Override
                public void onRequestFailed(int errorNo, String strMsg) {

                    if (pd != null) {
                        pd.dismiss();
                    }
                    // Debug builds show the raw "code:message"; other builds show the localized
                    // generic failure text.
                    UIUtils.showCustomDialog(LoginWithPwdActivity.this, MyLog.isDebuging() ? "" + errorNo + ":" + strMsg : getString(R.string.warning_for_login_fail));
                }
            });
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarding the result lets the third-party handler finish the platform's sign-in flow;
        // without it the platform callbacks would not complete.
        umThird.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only sends the broadcast; the event is still passed to the superclass, so normal back
        // handling continues.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            boolean isFirstSetMenstrual = sp.getValue("first_set_menstrual", true);
            // 如果首次设置月经，退出的时候，发送广播关闭主页面
            if (isFirstSetMenstrual) {
                sendBroadcast(new Intent("com.quateren.smartmami.finsh.main.activity"));
            }
        }
        return super.onKeyUp(keyCode, event);
    }

    /*****************************************************
     * 第三方登录成功后，回调该方法，用获取到的参数进行登录。
     * @param sign 第三方登录类型
     * @param userName 用户昵称
     * @param platform QQ weibo 等
     * @param openid 第三方唯一标识
     * @param avatarUrl 用户头像链接
     ****************************************************/
    @Override
    public void onLoginSuccessful(String sign, String userName, final String platform, final String openid, String avatarUrl) {
        // Same sequence as the password login: show the dialog, send the request, and on success
        // store credentials, start the sync and call enterLogic.
        if (pd != null) {
            pd.show();
        }
        // All five values from the platform are sent as received, so the server decides how to
        // match or create the account from the platform name and openid.
        GlobalManager.getManager().getRequestClient().loginWithThirdParty(sign, userName, platform, openid, avatarUrl, new IRequestClient.RequestListener() {

            @Override
            public void onRequestSucceed(Object obj) {

                if (pd != null) {
                    pd.dismiss();
                }
                UserInfoBean user = (UserInfoBean) obj;
                MyLog.i("userId =" + user.getUserId());
                sp.setValue("user_id", user.getUserId());
                sp.setValue("user_token", user.getToken());
                GlobalManager.getManager().getRequestClient().syncDailyPhysiology(user, "0", new IRequestClient.RequestListener() {
                    @Override
                    public void onRequestSucceed(Object obj) {
                        MyLog.i("sync suessfual" + obj);
                        if (obj != null) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // 全部存到本地数据库中
                                    List<DataRecord> records = (List<DataRecord>) obj;
                                    for (DataRecord record : records) {
                                        GlobalManager.getManager().getUserDataMgr().saveDataRecord(record.getUserid(), record);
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
                // The failure is logged in every build; the dialog text below depends on the debug
                // setting, as in the password path.
                MyLog.i("errorNo" + errorNo + "strMsg =" + strMsg);
                if (pd != null) {
                    pd.dismiss();
                }
                UIUtils.showCustomDialog(LoginWithPwdActivity.this, MyLog.isDebuging() ? "" + errorNo + ":" + strMsg : getString(R.string.warning_for_login_fail));
            }
        });

    }

    @Override
    public void onLoginFail(String error) {
        // The platform's error text is not shown; the user always sees the generic login-failure
        // message.
        UIUtils.showCustomDialog(LoginWithPwdActivity.this, getString(R.string.warning_for_login_fail));
    }
}
