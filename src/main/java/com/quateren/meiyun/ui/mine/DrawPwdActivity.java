/*
 * Unlocks the app with a drawn gesture: the gesture is hashed with Md5Utils.toMd5 and compared
 * with the hash saved per user under "user_draw_pwd" plus the user id, which DrawPwdSetActivity
 * writes. With no saved hash the user is sent to DrawPwdSetActivity. A match opens MainActivity,
 * or DrawPwdSetActivity when the intent carries isResetPwd, while repeated mismatches send the
 * user to the login page. The isResetPwd extra also decides what the back key does.
 */
package com.quateren.meiyun.ui.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.quateren.meiyun.engine.model.UserInfoBean;
import com.quateren.meiyun.manager.GlobalManager;
import com.quateren.meiyun.ui.BaseActivity;
import com.quateren.meiyun.ui.MainActivity;
import com.quateren.meiyun.utils.BitmapUtil;
import com.quateren.meiyun.utils.Md5Utils;
import com.quateren.meiyun.utils.SharedPreferencesUtil;
import com.quateren.meiyun.view.LocusPassWordView;
import com.quateren.smartmami.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * 手势密码登录界面
 *
 */
public class DrawPwdActivity extends BaseActivity {
	/*手势密码*/
	private LocusPassWordView mPwdView;
	/*设置标记*/
	private boolean notSetPwd =true;
	/*密码重试次数*/
	private int retryCount =4;
	/*密码*/
	private String pwd;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_draw_pwd);
		
		//重置密码<忘记密码>，跳转登录页面
		View forgetpwdView =findViewById(R.id.tv_forgot_pwd_hint);
		forgetpwdView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startLoginPage();
			}
		});
		mPwdView =(LocusPassWordView) findViewById(R.id.mPassWordView);
		mPwdView.setDotColor(0xFFBE2477);
		
		UserInfoBean user =GlobalManager.getManager().getUserInfoBean();
		SharedPreferencesUtil sph;
		// With no user, pwd stays null and TextUtils.isEmpty(null) is true, so that case is
		// handled the same as having no gesture set.
		if(user !=null){
			sph =new SharedPreferencesUtil(DrawPwdActivity.this);
			pwd =sph.getValue("user_draw_pwd"+user.getUserId(), "");
		}
		notSetPwd =TextUtils.isEmpty(pwd);
		
		/*密码未设置*/
		if(notSetPwd){
			Toast.makeText(getApplicationContext(), getString(R.string.warning_not_set_gesture_pwd), Toast.LENGTH_LONG).show();
			/*跳转到手势设置页面*/
			Intent intent =new Intent(DrawPwdActivity.this, DrawPwdSetActivity.class);
			startActivity(intent);
			finish();
		}
		
		mPwdView.setOnCompleteListener(new LocusPassWordView.OnCompleteListener() {
			@Override
			public void onComplete(String mPassword) {
				String encodePassword =Md5Utils.toMd5(mPassword, "");
				/*输入成功*/
				if(encodePassword.equals(pwd)){
					
					mPwdView.clearPassword();
					/*重设密码时跳转到手势设置页面*/
					if(getIntent().getBooleanExtra("isResetPwd", false)){
						Intent intent =new Intent(DrawPwdActivity.this, DrawPwdSetActivity.class);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						startActivity(intent);
					}else{
						/*跳转主页*/
						Intent intent =new Intent(DrawPwdActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					}
				}else{
					mPwdView.markError();
					/*重试次数已用完*/
					if(retryCount<=0){
						Toast.makeText(getApplicationContext(), getString(R.string.warning_pwd_lock), Toast.LENGTH_LONG).show();
						/*跳转登录页面*/
						startLoginPage();
						//关闭父Activity
						sendBroadcast(new Intent("com.quateren.smartmami.finsh.main.activity"));
						finish();
						
					}else{
						Toast.makeText(getApplicationContext(), getString(R.string.warning_input_pwd_times, retryCount), Toast.LENGTH_LONG).show();
					}
					
					retryCount--;
				}
			}
		});
		
		/*******************************用户头像区域***************************************/
		final ImageView headerView =(ImageView) findViewById(R.id.iv_user_head_icon);
		// The avatar is fetched only when the head icon is tapped; the listener replaces the
		// loaded image with a circular copy from BitmapUtil.getCircleBitmap.
		headerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//获取用户头像
				UserInfoBean user =GlobalManager.getManager().getUserInfoBean();
				if(user !=null){
					String avatar =user.getAvatar();
					if(!TextUtils.isEmpty(avatar)){
						ImageLoader.getInstance().displayImage(avatar, headerView, new SimpleImageLoadingListener(){
							@Override
							public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
								super.onLoadingComplete(imageUri, view, loadedImage);
								
								((ImageView)view).setImageBitmap(BitmapUtil.getCircleBitmap(loadedImage));
							}
						});
					}
				}
				
			}
		});
		
		/***********************************用户头像区域***************************************/
		
	}
	
	/**
	 * 监听返回键
	 */
	@Override
	public boolean onKeyUp(int keyCode,KeyEvent event){
		if(keyCode ==KeyEvent.KEYCODE_BACK){
			//如果不是重设密码则退出程序
			if(!getIntent().getBooleanExtra("isResetPwd", false)){
				//关闭父Activity
				sendBroadcast(new Intent("com.quateren.smartmami.finsh.main.activity"));
			}else{
				//跳转主页
				Intent intent =new Intent(DrawPwdActivity.this, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}
		return super.onKeyUp(keyCode, event);
	}
}
