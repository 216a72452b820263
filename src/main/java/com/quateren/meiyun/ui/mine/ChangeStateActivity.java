/*
 * Lets the user switch the app between two states, pregnancy preparation (0) and contraception
 * (1). The value saved under "app_state" decides which checkmark shows on open. Tapping either row
 * saves the new value, swaps the checkmarks, points PlistLoader.modules at the matching module
 * list and closes the screen.
 */
package com.quateren.meiyun.ui.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quateren.meiyun.MeiyunApplication;
import com.quateren.meiyun.manager.PlistLoader;
import com.quateren.meiyun.ui.BaseActivity;
import com.quateren.meiyun.ui.MainActivity;
import com.quateren.smartmami.R;

/**
 * 我的状态界面
 */
public class ChangeStateActivity extends BaseActivity{

	/**
	 * These are the values stored under the "app_state" preference key.
	 */
	private static  int state_pregnancy =0;
	private static  int state_contraception =1;
	/*选择避孕*/
	private View contraceptionBtn;
	/*避孕选择标记*/
	private View contraceptionTag;
	
	/*选择备孕*/
	private View pregnancyBtn;
	/*备孕选择标记*/
	private View pregnancyTag;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_state);
		initTitlebar();
		
		contraceptionBtn =findViewById(R.id.ll_select_contraception);
		pregnancyTag =findViewById(R.id.iv_select_pregnancy);
		contraceptionTag =findViewById(R.id.iv_select_contraception);
		
		// The default 0 equals state_pregnancy, so a missing key, or any stored value other than
		// 1, shows the pregnancy checkmark.
		if(MeiyunApplication.getSharedPreferencesUtil().getValue("app_state", 0)==state_contraception){
			contraceptionTag.setVisibility(View.VISIBLE);
			pregnancyTag.setVisibility(View.GONE);
		}else{
			contraceptionTag.setVisibility(View.GONE);
			pregnancyTag.setVisibility(View.VISIBLE);
		}
		
		contraceptionBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MeiyunApplication.getSharedPreferencesUtil().setValue("app_state", state_contraception);
				contraceptionTag.setVisibility(View.VISIBLE);
				pregnancyTag.setVisibility(View.GONE);
				// PlistLoader.modules is assigned through the class, so any later reader in the
				// process sees the new module list, not just this screen.
				PlistLoader.modules =PlistLoader.biyun_modules;
				finish();
			}
		});
		
		/*选择备孕*/
		pregnancyBtn =findViewById(R.id.ll_select_pregnancy);
		pregnancyBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MeiyunApplication.getSharedPreferencesUtil().setValue("app_state", state_pregnancy);
				contraceptionTag.setVisibility(View.GONE);
				pregnancyTag.setVisibility(View.VISIBLE);
				// Same steps as the contraception row, with value 0 and beiyun_modules.
				PlistLoader.modules =PlistLoader.beiyun_modules;
				finish();
				

			}
		});
		
	}

	/**
	 * 初始化标题栏
	 */
	private void initTitlebar() {
		/*标题*/
		TextView title =(TextView) findViewById(R.id.tv_title_text);
		title.setText(R.string.mine_sub_title_mystate);
		/*返回按钮*/
		View back =findViewById(R.id.iv_back_btn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ChangeStateActivity.this, MainActivity.class));
				finish();
			}
		});
	}
}
