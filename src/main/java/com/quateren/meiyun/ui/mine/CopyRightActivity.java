/*
 * Shows the terms of use from the terms_of_use string resource in a TextView. Each section heading
 * listed in titles is set in bold, and the back button only finishes.
 */
package com.quateren.meiyun.ui.mine;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.quateren.meiyun.ui.BaseActivity;
import com.quateren.meiyun.utils.MyLog;
import com.quateren.smartmami.R;

/**
 * 服务条款
 *
 */
public class CopyRightActivity extends BaseActivity{
	
	private static final String[] titles =new String[]{
        	"1. 知识产权声明",
        	"2. 使用需知",
        	"3. 隐私保护",
        	"4. 免责声明",
        	"5. 其他条款",
			"2.1美孕APP提供的服务",
			"2.2美孕APP使用授权范围",
			"2.3美孕APP商标信息",
			"3.1 隐私条款",
			"3.2 隐私条款的修订"
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_about_us);
		initTitlebar();
		
		TextView content =(TextView) findViewById(R.id.tv_display_content);
		String contentStr =getString(R.string.terms_of_use);
		
		SpannableString ss = new SpannableString(contentStr); 

		int start, end;
		// Only the first occurrence of each title is bolded, and every title must appear in the
		// text: indexOf returns -1 otherwise and setSpan rejects a negative start. Example: "1.
		// 知识产权声明" is 9 characters, so if found at 0 the bold span is [0, 9).
		for(int i=0; i<titles.length; i++){ 
		        start = contentStr.indexOf(titles[i]); 
		        MyLog.i("title index" +start);
		        end = start + titles[i].length(); 
		        ss.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE); 
		}
		
        content.setText(ss);
        // Adds 2 pixels plus a 1.3 multiplier to each line's height.
        content.setLineSpacing(2.0f, 1.3f);
	}
	
	/**
	 * 初始化标题栏
	 */
	private void initTitlebar() {
		/*标题*/
		TextView title =(TextView) findViewById(R.id.tv_title_text);
		title.setText(R.string.mine_sub_title_terms_of_use);
		/*返回按钮*/
		View back =findViewById(R.id.iv_back_btn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
