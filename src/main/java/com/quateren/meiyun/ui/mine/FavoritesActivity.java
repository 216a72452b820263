/*
 * Hosts two favourites pages, topics and articles, in a ViewPager under a title bar with two tab
 * labels and coloured indicators. Clicks on a label move the pager, and swipes reach
 * onPageSelected; both routes go through switchBtn to recolour the labels and keep index equal to
 * the shown page. Page 0 is a FavoritesFragment of type 1 and page 1 a FavoriteKnowledgeFragment.
 * initSwitchBtn must run before any page change, since switchBtn uses the label and indicator
 * views it looks up.
 */
package com.quateren.meiyun.ui.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quateren.meiyun.ui.BaseActivity;
import com.quateren.meiyun.ui.BaseFragment;
import com.quateren.smartmami.R;

import java.util.ArrayList;
import java.util.List;

public class FavoritesActivity extends BaseActivity {
    FragmentTabHost tabHost;
    protected TextView leftTitleView;
    protected TextView rightTitleView;

    private View leftindicator;
    private View rightindicator;

    private ViewPager viewPager;
    /**
     * Holds 0 or 1, the page currently shown; the click handlers use it to skip a switch to the
     * page already on screen.
     */
    private int index = 0; // 当前所在页卡的编号

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorites);

        initTitlebar();
        initSwitchBtn();
        initViewpager();
    }

    /**
     * Builds a tab view from an icon and a title; onCreate does not call it.
     */
    private View getTabItemView(LayoutInflater inflater, String title, int imgID) {
        View view = inflater.inflate(R.layout.favories_tab_spec, null);
        ImageView imageView = (ImageView)view.findViewById(R.id.iv_tab_icon);
        imageView.setImageResource(imgID);

        TextView textView = (TextView)view.findViewById(R.id.tv_tab_text);
        textView.setText(title);

        return view;
    }

    private void initTitlebar() {
        TextView titleView = (TextView)findViewById(R.id.tv_title_text);
        titleView.setText(R.string.mine_item_my_favorites);

        View backView = findViewById(R.id.iv_back_btn);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initViewpager() {
        viewPager = (ViewPager) findViewById(R.id.viewpager);

        List<BaseFragment> fragments = new ArrayList<>();
        // Type 1 makes this page load topic favourites; the article page uses its own fragment
        // with type 2.
        BaseFragment favoritesFragment = FavoritesFragment.newInstance(1);
        BaseFragment favoritesKnowledgeFragment = new FavoriteKnowledgeFragment();

        fragments.add(favoritesFragment);
        fragments.add(favoritesKnowledgeFragment);

        viewPager.setAdapter(new MyFragmentPagerAdapter(getSupportFragmentManager(), fragments));
        // The start state set up in initSwitchBtn (left label black, left indicator coloured)
        // matches page 0 here.
        viewPager.setCurrentItem(0);
        // The pager also fires onPageSelected when a label click calls setCurrentItem, so index
        // and colours are set by both routes; they agree.
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    private void initSwitchBtn() {
        leftTitleView = (TextView)findViewById(R.id.tv_title_left_text);
        leftTitleView.setTextColor(Color.BLACK);
        leftTitleView.setText(R.string.favorites_type_topic);

        leftindicator = findViewById(R.id.iv_left_tab_icon);
        rightindicator = findViewById(R.id.iv_right_tab_icon);

        // The selected side gets the accent colour and the other a white bar, the same pair
        // switchBtn swaps later.
        leftindicator.setBackgroundColor(getResources().getColor(R.color.home_pager_up_bg_color));
        rightindicator.setBackgroundColor(Color.WHITE);

        rightTitleView = (TextView)findViewById(R.id.tv_title_right_text);
        rightTitleView.setTextColor(getResources().getColor(R.color.circle_progress_color));
        rightTitleView.setText(R.string.favorites_type_article);

        //这里的Click事件，如果点击时，则让ViewPager滑动到Click所在页卡的位置
        leftTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Already on page 0: nothing to do.
                if (index != 0) {
                    switchBtn(true);
                    viewPager.setCurrentItem(0);
                    index = 0;
                }
            }
        });

        rightTitleView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Acts only from page 0; with two pages, index above 0 means the article page is
                // already shown.
                if (index > 0) return;
                switchBtn(false);
                viewPager.setCurrentItem(1);
                index = 1;
            }
        });
    }

    /**
     * true colours the left label and indicator as selected and greys the right; false does the
     * reverse.
     */
    private void switchBtn(boolean leftSelected) {
        if (leftSelected) {
            leftTitleView.setTextColor(Color.BLACK);
            rightTitleView.setTextColor(getResources().getColor(R.color.circle_progress_color));

            leftindicator.setBackgroundColor(getResources().getColor(R.color.home_pager_up_bg_color));
            rightindicator.setBackgroundColor(Color.WHITE);
        } else {
            rightTitleView.setTextColor(Color.BLACK);
            leftTitleView.setTextColor(getResources().getColor(R.color.circle_progress_color));

            rightindicator.setBackgroundColor(getResources().getColor(R.color.home_pager_up_bg_color));
            leftindicator.setBackgroundColor(Color.WHITE);
        }
    }

    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {}
        @Override
        public void onPageScrollStateChanged(int arg0) {}

        @Override
        public void onPageSelected(int arg0) {
            // Swipes reach here without a click, so index is updated here too; page 0 selects the
            // left side, page 1 the right.
            index = arg0 ;
            switchBtn(index == 0);
        }
    }

    public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        /**
         * Filled when the adapter is built and in the same order as the fragment list, so position
         * 0 is the topic title and 1 the article title.
         */
        String[] titles = new String[] {
                FavoritesActivity.this.getString(R.string.favorites_type_topic),
                FavoritesActivity.this.getString(R.string.favorites_type_article)
        };

        List<BaseFragment> list;
        public MyFragmentPagerAdapter(FragmentManager fm, List<BaseFragment> list) {
            super(fm);
            // The list is kept as passed; getItem returns these same instances rather than
            // creating new ones.
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public BaseFragment getItem(int i) {
            return list.get(i);
        }

        @Override
        public String getPageTitle(int position) {
            // Assumes position is 0 or 1, which holds while the list has two fragments.
            return titles[position];
        }
    }
}
