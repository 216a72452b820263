/*
 * Shows a full-screen, swipeable gallery of the picture addresses passed in the intent's
 * image_urls list. It opens at the image_index page and shows an indicator of the form position of
 * total. An inline PagerAdapter inflates pages lazily and Universal Image Loader fills them, while
 * a page-change listener keeps the indicator in step with swiping.
 */
package com.quateren.meiyun.ui.knowledge;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quateren.meiyun.ui.BaseActivity;
import com.quateren.smartmami.R;

import java.util.ArrayList;

/** 图片浏览: the pictures in image_urls, one a page, opening at image_index. */
public class ImagePagerActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_detail_pager);
		final ArrayList<String> urls = getIntent().getStringArrayListExtra("image_urls");
		final ViewPager pager = (ViewPager) findViewById(R.id.pager);
		final TextView indicator = (TextView) findViewById(R.id.indicator);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				// A missing image_urls extra gives zero pages, so instantiateItem is never reached
				// with a null list.
				return urls == null ? 0 : urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The page is inflated without being attached, then added by hand, so the same
				// view can be returned as the page's key.
				View page = getLayoutInflater().inflate(R.layout.image_detail_fragment, container, false);
				ImageLoader.getInstance().displayImage(urls.get(position), (ImageView) page.findViewById(R.id.image));
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				// Removing the view here keeps pages that the pager has dropped from piling up in
				// the container.
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// The position is zero-based, so the third of five pages shows 3 and 5.
				indicator.setText(getString(R.string.viewpager_indicator, position + 1, pager.getAdapter().getCount()));
			}
		});
		// When the extra is absent, the index is 0.
		int index = getIntent().getIntExtra("image_index", 0);
		// The listener is set before this call, so a nonzero index moves the pager and fires
		// onPageSelected.
		pager.setCurrentItem(index);
		// For index 0 the pager is already on that page, so no page-change call fires. Setting the
		// text here covers that case.
		indicator.setText(getString(R.string.viewpager_indicator, index + 1, pager.getAdapter().getCount()));
	}
}
