/*
 * Records a new unlock gesture in two draws. The first is hashed into firstPwd and shown in the
 * thumbnail, and the second must hash to the same value before it is saved under "user_draw_pwd"
 * plus the user id, where DrawPwdActivity reads it. A mismatch clears both and starts over.
 * Started with isResetPwd, it first opens DrawPwdActivity in reset mode so the current gesture is
 * checked before a new one is drawn.
 */
package com.quateren.meiyun.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.quateren.meiyun.engine.model.UserInfoBean;
import com.quateren.meiyun.manager.GlobalManager;
import com.quateren.meiyun.ui.BaseActivity;
import com.quateren.meiyun.ui.MainActivity;
import com.quateren.meiyun.utils.Md5Utils;
import com.quateren.meiyun.utils.SharedPreferencesUtil;
import com.quateren.meiyun.view.LocusPassWordView;
import com.quateren.meiyun.view.LocusPwdThumbnailView;
import com.quateren.smartmami.R;

/**
 * 手势密码设置界面
 *
 */
public class DrawPwdSetActivity extends BaseActivity {

	/*手势密码*/
	private LocusPassWordView mPwdView;
	
	/*已经设置过密码*/
	private boolean alreadySet =false;
	private String firstPwd;
	private SharedPreferencesUtil sph;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_draw_pwd);
		mPwdView =(LocusPassWordView) findViewById(R.id.mPassWordView);
		
		sph =new SharedPreferencesUtil(this);
		
		/*手势重置操作*/
		if(getIntent().getBooleanExtra("isResetPwd", false)){
			Intent intent =new Intent(this, DrawPwdActivity.class);
			 
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			intent.putExtra("isResetPwd", true);
			startActivity(intent);
		}
		
		final LocusPwdThumbnailView thumbnailView =(LocusPwdThumbnailView) findViewById(R.id.pwdThumbnail);
		
		mPwdView.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
			@Override
			public void onComplete(String mPassword) {
				
				UserInfoBean user =GlobalManager.getManager().getUserInfoBean();
				// Checked on every completed draw, since the storage key needs the user id.
				if(user ==null){
					Toast.makeText(getApplicationContext(),"密码设置失败,请重新登录", Toast.LENGTH_LONG).show();
					/*跳转到登录界面*/
					startLoginPage();
					return;
				}
				
				/*第一次输入密码*/
				if(!alreadySet){
					firstPwd =Md5Utils.toMd5(mPassword, "");
					// Kept here until it is drawn again the same; the stored gesture stays till then.
					
					Toast.makeText(getApplicationContext(), "请再输入一次", Toast.LENGTH_LONG).show();
					alreadySet =true;
					mPwdView.clearPassword();
					thumbnailView.setSelectPoints(mPassword);
				}else{
					String encodePassword =Md5Utils.toMd5(mPassword, "");
					/*第二次输入成功*/
					if(encodePassword.equals(firstPwd)){
						// Saved only after two equal hashes, so a single draw never replaces the
						// stored gesture.
						sph.setValue("user_draw_pwd"+user.getUserId(), firstPwd);
						Toast.makeText(getApplicationContext(), "密码设置成功", Toast.LENGTH_LONG).show();
						/*跳转到主页*/
						Intent intent =new Intent(DrawPwdSetActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
						thumbnailView.reset();
					}else{
						thumbnailView.reset();
						mPwdView.markError();
						Toast.makeText(getApplicationContext(), "密码设置失败，重新设置", Toast.LENGTH_LONG).show();
						// Clearing both fields sends the next draw down the first-draw branch
						// again.
						firstPwd ="";
						alreadySet =false;
					}
				}
			}
		});
		
	}
	
}
