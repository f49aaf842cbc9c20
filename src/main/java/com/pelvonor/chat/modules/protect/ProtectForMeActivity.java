/*
 * Shows the user's guard lists as two pages in a ViewPager, with two text tabs above it. Tapping a
 * tab moves the pager, and the page-change listener recolours the tabs, so selectTab runs the same
 * way for swipes and for taps. Tab i, TYPES[i] and pager page i must stay in the same order.
 */
package com.pelvonor.chat.modules.protect;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseActivity;

/**
 * One's guards: the users one guards ("to_ward_list") and the users who guard one
 * ("ward_list"), a ProtectForMeFragment each.
 */
public class ProtectForMeActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Index 0 feeds the first tab and page, and index 1 the second; getCount follows this array's
     * length, so the two tabs must match it.
     */
    private static final String[] TYPES = {"to_ward_list", "ward_list"};

    private ViewPager pager;
    private TextView[] tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_activity_tab_pager);
        ((TextView) findViewById(R.id.title)).setText("我的守护");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);

        tabs = new TextView[]{(TextView) findViewById(R.id.s_tab_first), (TextView) findViewById(R.id.s_tab_second)};
        tabs[0].setText("我守护的");
        tabs[1].setText("守护我的");
        for (TextView tab : tabs) {
            tab.setOnClickListener(this);
        }

        pager = (ViewPager) findViewById(R.id.s_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // FragmentPagerAdapter calls this only when it holds no fragment for the position
                // yet, so each list fragment is built once per pager.
                return ProtectForMeFragment.newInstance(TYPES[position]);
            }

            @Override
            public int getCount() {
                return TYPES.length;
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Setting the adapter does not report the first page as selected, so the first tab is
        // coloured here by hand.
        selectTab(0);
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabs.length; i++) {
            // The selected tab takes global_color and the others black9; e.g. position 1 colours
            // tabs[1] with global_color and tabs[0] with black9.
            tabs[i].setTextColor(getResources().getColor(i == position ? R.color.global_color : R.color.black9));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.s_tab_first:
                // The listener fires only when the page actually changes, so tapping the tab that
                // is already current changes nothing.
                pager.setCurrentItem(0);
                break;
            case R.id.s_tab_second:
                pager.setCurrentItem(1);
                break;
        }
    }
}
