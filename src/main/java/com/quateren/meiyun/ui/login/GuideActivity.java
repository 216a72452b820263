/*
 * Shows a three-page swipe guide and leaves it when the user drags past the last page. The pager
 * adapter gets the inflated page views; onPageSelected keeps pos current, onPageScrollStateChanged
 * keeps the scroll state, and onPageScrolled combines both with maxPos to detect the overscroll.
 * The launch intent's "fromPeriodSetPage" flag opens the guide on its last page and also picks the
 * next screen: FirstSetPeriodActivity when it is set, MainActivity otherwise.
 */
package com.quateren.meiyun.ui.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;

import com.quateren.meiyun.ui.BaseActivity;
import com.quateren.meiyun.ui.MainActivity;
import com.quateren.smartmami.R;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener{
	private ViewPager vp;
	private ViewPagerAdapter vpAdapter;
	private List<View> views;
	private int maxPos = 0;

	int currentPageScrollStatus;
	int pos = 0;

	/**
	 * Counts overscroll callbacks during one drag at the end. Only the first one (count 0) starts
	 * the next screen, so the repeated onPageScrolled calls of the same drag do not launch it
	 * again.
	 */
	private int count = 0;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);

		initViews();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		currentPageScrollStatus = state;
	}

	@Override
	public void onPageScrolled(int position, float positionOffest, int positionOffsetPixels) {
		// True only while dragging on the last page with zero pixel offset, so the user is pulling
		// beyond the end.
		if (pos == maxPos && positionOffsetPixels == 0 
			 && currentPageScrollStatus == ViewPager.SCROLL_STATE_DRAGGING ) {

			if (count == 0) {
				boolean fromSetPeriod = getIntent().getBooleanExtra("fromPeriodSetPage", false);
				if (fromSetPeriod) {
					Intent in = new Intent(GuideActivity.this,FirstSetPeriodActivity.class);
					startActivity(in);
					finish();
					overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
				} else {
					Intent in = new Intent(GuideActivity.this,MainActivity.class);
					startActivity(in);
					finish();
				}
			}
			count ++;
		} 
		// Being on any page other than the last one (index 2 with three views) re-arms the launch.
		if (pos != views.size() -1) {
			count = 0;
		}
	}

	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(this);
		views = new ArrayList<View>();
		views.add(inflater.inflate(R.layout.page1, null));
		views.add(inflater.inflate(R.layout.page2, null));
		views.add(inflater.inflate(R.layout.page3, null));
		vpAdapter = new ViewPagerAdapter(views, this);
		vp = (ViewPager) findViewById(R.id.viewpager);
		vp.setAdapter(vpAdapter);
		vp.setOnPageChangeListener(this);
		// With three pages this is 2, the index that pos is compared against.
		setMaxPos(views.size()-1);

		boolean fromSetPeriod = getIntent().getBooleanExtra("fromPeriodSetPage", false);
		if (fromSetPeriod) {
			vp.setCurrentItem(views.size()-1);
		}
	}


	@Override
	public void onPageSelected(int postion) {
		setCurrentPos(postion);
	}

	public void setMaxPos(int maxPos) {
		this.maxPos = maxPos;
	}

	private void setCurrentPos(int postion){
		pos = postion;
	}
}
