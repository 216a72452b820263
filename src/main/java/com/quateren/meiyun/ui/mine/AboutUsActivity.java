/*
 * Shows the about-us text from a string resource with each listed section heading in bold, under a
 * title bar whose back button closes the screen.
 */
package com.quateren.meiyun.ui.mine;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.quateren.meiyun.ui.BaseActivity;
import com.quateren.meiyun.utils.MyLog;
import com.quateren.smartmami.R;

public class AboutUsActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		initTitlebar();
		TextView content = (TextView) findViewById(R.id.tv_display_content);
		String msg = getString(R.string.about_us);
		String titles[] = {"一、公司概况", "二、公司成员", "三、关于产品", "（1）美孕备孕仪", "（2）美孕APP"};
		SpannableString msp = new SpannableString(msg);
		
		// For each heading, indexOf finds its first occurrence in msg and a bold span covers
		// exactly its length; the exclusive-exclusive flag keeps text inserted at either edge from
		// taking the bold.
		for(int i=0; i < titles.length; i++){
			int index = msg.indexOf(titles[i]);
			MyLog.i("title index" + index);
			msp.setSpan(new StyleSpan(Typeface.BOLD),index,
					index+titles[i].length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		content.setText(msp);
		// Each line's height becomes 1.3 times its normal height plus 2 extra pixels.
		content.setLineSpacing(2.0f, 1.3f);
	} 
	private void initTitlebar() {
		TextView section = (TextView) findViewById(R.id.tv_title_text);
		section.setText(R.string.mine_sub_title_about_us);
		View back = findViewById(R.id.iv_back_btn);
		back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
