/*
 * Builds a two-page screen: a ViewPager whose first page is a QasFragment and second a
 * KnowledgeFragment, with two title text views acting as tab switches above it. The inflated view
 * is kept in a field, so later onCreateView calls detach and return it instead of rebuilding the
 * pager. The index field is shared by the swipe listener and both title click handlers so that
 * they agree on the current page. Each of them calls switchBtn, which repaints the two titles so
 * that only the chosen one is white on its selected background.
 */
package com.quateren.meiyun.ui.knowledge;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quateren.meiyun.ui.BaseFragment;
import com.quateren.smartmami.R;

import java.util.ArrayList;
import java.util.List;

public class BBSFragment extends BaseFragment {

    /**
     * Cached root view, null only before the first inflate; once set, the titles and pager are
     * never built again for this fragment instance.
     */
    private View view;
    private ViewPager viewPager;
    protected TextView leftTitleView;
    protected TextView rightTitleView;
    /**
     * Current page position, 0 for the left page and 1 for the right; written by onPageSelected
     * and by both title clicks.
     */
    private int index = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // A view can have only one parent, so a reused view must be detached from its old
        // container before the framework adds it to the new one, or that add fails.
        if (view != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        } else {
            // Inflated with a null root, so no layout params from container are applied to it
            // here.
            view = inflater.inflate(R.layout.fragment_knowleage, null);
            initSwitchBtn();
            initViewpager();
        }
        return view;
    }

    private void initViewpager() {
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // List order fixes the mapping: position 0 is QasFragment and the left title, position 1
        // is KnowledgeFragment and the right title.
        List<BaseFragment> list = new ArrayList<BaseFragment>();
        list.add(new QasFragment());
        list.add(new KnowledgeFragment());
        // The child fragment manager is used because the pages are nested inside this fragment.
        viewPager.setAdapter(new MyFragmentPagerAdapter(getChildFragmentManager(), list));
        // Page 0 matches the initial index of 0 and the white left title set in initSwitchBtn.
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * Serves the prebuilt fragment instances by position; FragmentPagerAdapter asks getItem only
     * for a position it has no fragment for yet.
     */
    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        List<BaseFragment> list;

        public MyFragmentPagerAdapter(FragmentManager fm, List<BaseFragment> list) {
            super(fm);
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public BaseFragment getItem(int position) {
            return list.get(position);
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        /**
         * Called for swipes and also when a title click calls setCurrentItem on a new page, so the
         * titles may be repainted twice with the same result.
         */
        @Override
        public void onPageSelected(int position) {
            index = position;
            switchBtn(index == 0);
        }
    }

    /**
     * Sets the starting colors, left white and right in circle_progress_color, plus the tab texts;
     * the starting backgrounds come from the layout.
     */
    private void initSwitchBtn() {
        leftTitleView = (TextView) view.findViewById(R.id.tv_title_left_text);
        leftTitleView.setTextColor(Color.WHITE);
        leftTitleView.setText(R.string.mine_tab_title_qas);
        rightTitleView = (TextView) view.findViewById(R.id.tv_title_right_text);
        rightTitleView.setTextColor(this.getResources().getColor(R.color.circle_progress_color));
        rightTitleView.setText(R.string.mine_tab_title_zhishi);
        leftTitleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Acts only when the pager is not already on page 0, so a tap on the selected left
                // tab does nothing.
                if (index != 0) {
                    switchBtn(true);
                    viewPager.setCurrentItem(0);
                    index = 0;
                }
            }
        });

        rightTitleView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Acts only while index is 0 or less, that is from the left page; a tap while
                // already on page 1 does nothing.
                if (index <= 0) {
                    switchBtn(false);
                    viewPager.setCurrentItem(1);
                    index = 1;
                }
            }
        });
    }

    /**
     * With leftSelected false, the right title turns white on its selected background and the left
     * one takes circle_progress_color on its unselected background; true gives the mirror image.
     */
    private void switchBtn(boolean leftSelected) {
        if (leftSelected) {
            leftTitleView.setTextColor(Color.WHITE);
            leftTitleView.setBackgroundResource(R.drawable.title_switch_left_btn_select);
            rightTitleView.setTextColor(this.getResources().getColor(R.color.circle_progress_color));
            rightTitleView.setBackgroundResource(R.drawable.title_switch_right_btn_unselect);
        } else {
            rightTitleView.setTextColor(Color.WHITE);
            rightTitleView.setBackgroundResource(R.drawable.title_switch_right_btn_select);
            leftTitleView.setTextColor(this.getResources().getColor(R.color.circle_progress_color));
            leftTitleView.setBackgroundResource(R.drawable.title_switch_left_btn_unselect);
        }
    }

    /**
     * Adds no work beyond the superclass; all setup is done in onCreateView.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

}
