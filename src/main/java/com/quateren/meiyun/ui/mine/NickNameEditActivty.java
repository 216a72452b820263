/*
 * Lets the user edit the nickname and save it to the server. On save, the shared user bean from
 * GlobalManager is updated in place and sent through the request client's modifyUserInfo. A
 * progress dialog stays up until the listener answers. Success reopens the profile screen with the
 * new name and closes this one.
 */
package com.quateren.meiyun.ui.mine;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quateren.meiyun.engine.api.IRequestClient;
import com.quateren.meiyun.engine.model.UserInfoBean;
import com.quateren.meiyun.manager.GlobalManager;
import com.quateren.meiyun.ui.BaseActivity;
import com.quateren.meiyun.utils.MyLog;
import com.quateren.smartmami.R;

public class NickNameEditActivty extends BaseActivity {

	private ProgressDialog pd;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_set_user_info);
		initTitlebar();

		// The dialog is created once and reused for each save; touches outside it do not close it
		// while a request runs.
		pd = new ProgressDialog(this);
		pd.setMessage("loading ...");
		pd.setCanceledOnTouchOutside(false);

		final EditText nickNameView = (EditText) findViewById(R.id.et_user_name);

		findViewById(R.id.tv_save_info).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final UserInfoBean user = GlobalManager.getManager().getUserInfoBean();
				// The old name is kept so the failure callback can restore it, because the bean is
				// changed before the server confirms.
				final String oldNickname = user.getNickname();
				user.setNickname(nickNameView.getText().toString());
				pd.show();
				GlobalManager.getManager().getRequestClient().modifyUserInfo(user, new IRequestClient.RequestListener() {

					@Override
					public void onRequestSucceed(Object obj) {
						MyLog.i("msg = " + obj.toString());
						Toast.makeText(getApplicationContext(), "设置成功...", Toast.LENGTH_SHORT).show();
						if (pd != null) {
							pd.dismiss();
						}
						// The new name travels as the nickname extra, and finish() removes this
						// editor from the back stack.
						Intent intent = new Intent(NickNameEditActivty.this, UserInfoActivity.class);
						intent.putExtra("nickname", nickNameView.getText().toString());
						startActivity(intent);
						finish();
					}

					@Override
					public void onRequestFailed(int errorNo, String strMsg) {
						// On failure the screen stays open with the typed text, so the user can
						// retry; the account keeps the name the server has.
						user.setNickname(oldNickname);
						MyLog.i("strMsg = " + strMsg);
						Toast.makeText(getApplicationContext(), "设置失败...", Toast.LENGTH_SHORT).show();
						if (pd != null) {
							pd.dismiss();
						}
					}
				});

			}
		});

	}

	private void initTitlebar() {
		TextView titleView = (TextView) findViewById(R.id.tv_title_text);
		titleView.setText(R.string.mine_sub_title_user_info);

		View backView = findViewById(R.id.iv_back_btn);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();
			}
		});
	}
}
