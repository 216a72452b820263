/*
 * Lets a logged-in user change the account password: the three fields are checked in order (none
 * empty, the new one passes StringUtil.isPwdValid, the confirmation equals the new one), then the
 * current user's id and token from GlobalManager are sent with the old and new passwords through
 * the request client's changePwd. Success shows a toast and closes the screen, while failure shows
 * a dialog and keeps the typed text for another try.
 */
package com.quateren.meiyun.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quateren.meiyun.engine.api.IRequestClient;
import com.quateren.meiyun.engine.model.UserInfoBean;
import com.quateren.meiyun.manager.GlobalManager;
import com.quateren.meiyun.ui.BaseActivity;
import com.quateren.meiyun.ui.MainActivity;
import com.quateren.meiyun.utils.MyLog;
import com.quateren.meiyun.utils.StringUtil;
import com.quateren.meiyun.utils.UIUtils;
import com.quateren.smartmami.R;

/**
 * 修改密码
 *
 */
public class ChangePwdActivity extends BaseActivity{

	/*原密码*/
	private EditText oldPwdView;
	/*新密码*/
	private EditText newPwdView;
	/*再次输入*/
	private EditText againPwdView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pwd);
		
		// The old password is read from the view with id et_user_name, the new one from
		// et_password and the confirmation from et_pwd; doCheck relies on this mapping.
		oldPwdView =(EditText) findViewById(R.id.et_user_name);
		newPwdView =(EditText) findViewById(R.id.et_password);
		againPwdView =(EditText) findViewById(R.id.et_pwd);
		
		/*确定*/
		findViewById(R.id.tv_login_start_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doCheck();
			}
		});
		
		initTitlebar();
	}

	private void doCheck(){
		// Runs first so the later getText().toString() calls never work on empty input; one dialog
		// covers whichever field is blank.
		if(TextUtils.isEmpty(oldPwdView.getText())
				||TextUtils.isEmpty(newPwdView.getText())
				||TextUtils.isEmpty(againPwdView.getText())){
			
			UIUtils.showCustomDialog(this, R.string.warning_for_empty_pwd);
			
			return;
		}
		
		String newPwd =newPwdView.getText().toString();
		String oldPwd =oldPwdView.getText().toString();
		
		// Only the new password is format-checked here; the old one is sent exactly as typed.
		if(!StringUtil.isPwdValid(newPwd)){
			UIUtils.showCustomDialog(this, R.string.warning_for_wrong_format_pwd);
			return;
		}
		
		// The comparison is exact, so "abc123" against "abc123 " with a trailing space fails here.
		if(!newPwd.equals(againPwdView.getText().toString())){
			
			UIUtils.showCustomDialog(this, R.string.warning_for_not_match_pwd);
			return;
		}
		
		UserInfoBean user =GlobalManager.getManager().getUserInfoBean();
		// Without a user there is no id or token to send, so no request is made.
		if(user ==null){
			Toast.makeText(getApplicationContext(),"其他错误", Toast.LENGTH_LONG).show();
			return ;
		}
		
		GlobalManager.getManager().getRequestClient().changePwd(
				user.getUserId(), user.getToken(),oldPwd, newPwd,
				new IRequestClient.RequestListener() {

					@Override
					public void onRequestSucceed(Object bean) {
						Toast.makeText(getApplicationContext(),"密码重置成功", Toast.LENGTH_LONG).show();
						finish();
					}

					@Override
					public void onRequestFailed(int errorNo, String strMsg) {

						MyLog.i("errorNo =" + errorNo + ",strMsg =" + strMsg);
						
						// With MyLog.isDebuging() true, errorNo 5 and strMsg "x" appear as "5:x";
						// otherwise only the fixed warning_for_change_fail text is shown.
						UIUtils.showCustomDialog(ChangePwdActivity.this, MyLog.isDebuging() ? errorNo+":"+strMsg : getString(R.string.warning_for_change_fail));
					}

				});
		
		
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initTitlebar() {
		/*标题*/
		TextView title =(TextView) findViewById(R.id.tv_title_text);
		title.setText(R.string.change_pwd_title);
		/*返回按钮*/
		View back =findViewById(R.id.iv_back_btn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ChangePwdActivity.this, MainActivity.class));
				finish();
			}
		});
	}

}
