/*
 * Shows visitor records as two tabs over a pager, each page a SeenMeFragment created with the
 * argument "viewed" or "view". Tab clicks and page changes both call setSeenMe or setISeen. These
 * color the selected tab's label and show only its underline, so the header matches the current
 * page whichever way the page changed. Tab clicks also record a tracking event.
 */
package com.pelvonor.chat.modules.me;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.NoScrollViewPager;
import com.pelvonor.chat.modules.me.fragment.SeenMeFragment;
import com.pelvonor.chat.utils.BuriedPointHelper;

import java.util.ArrayList;
import java.util.List;

public class VisitorActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_seen_me, tv_i_seen;
    private View iv_line_seen_me, iv_line_i_seen;
    private NoScrollViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visitor);
        initTitle();
        findView();
        initViewPager();

    }

    private void initTitle() {
        TextView tvTitle = (TextView) findViewById(R.id.title);
        tvTitle.setText("访客记录");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        findViewById(R.id.bottom_line).setVisibility(View.GONE);
    }

    private void findView() {
        findViewById(R.id.ll_seen_me).setOnClickListener(this);
        tv_seen_me = (TextView) findViewById(R.id.tv_seen_me);
        iv_line_seen_me = findViewById(R.id.iv_line_seen_me);
        findViewById(R.id.ll_i_seen).setOnClickListener(this);
        tv_i_seen = (TextView) findViewById(R.id.tv_i_seen);
        iv_line_i_seen = findViewById(R.id.iv_line_i_seen);

        mViewPager = (NoScrollViewPager) findViewById(R.id.vp_seen);
    }

    private void initViewPager() {
        mViewPager.addOnPageChangeListener(new MyPageChangeListener());
        List<Fragment> fragmentList = new ArrayList<>();
        fragmentList.add(SeenMeFragment.newInstance("viewed"));
        fragmentList.add(SeenMeFragment.newInstance("view"));
        MyFragmentPageAdapter adapter = new MyFragmentPageAdapter(getSupportFragmentManager(), fragmentList);
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(0);
        // The header is styled directly, so it is correct before any page-change callback arrives.
        setSeenMe();
    }

    /**
     * Highlights the first tab and greys the second, hiding its underline; setISeen is the mirror
     * image.
     */
    private void setSeenMe() {
        tv_seen_me.setTextColor(getResources().getColor(R.color.global_color));
        iv_line_seen_me.setVisibility(View.VISIBLE);

        tv_i_seen.setTextColor(getResources().getColor(R.color.black9));
        iv_line_i_seen.setVisibility(View.INVISIBLE);
    }

    private void setISeen() {
        tv_i_seen.setTextColor(getResources().getColor(R.color.global_color));
        iv_line_i_seen.setVisibility(View.VISIBLE);

        tv_seen_me.setTextColor(getResources().getColor(R.color.black9));
        iv_line_seen_me.setVisibility(View.INVISIBLE);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.ll_seen_me:
                setSeenMe();
                // When the page actually changes, onPageSelected applies the same styling a second
                // time.
                mViewPager.setCurrentItem(0);
                // Records a tracking event; each tab sends its own code.
                BuriedPointHelper.doBuriedPoint("55");
                break;
            case R.id.ll_i_seen:
                setISeen();
                mViewPager.setCurrentItem(1);
                BuriedPointHelper.doBuriedPoint("54");
                break;
        }
    }

    private class MyPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Any position other than 0 is treated as the second tab.
            if (position == 0) {
                setSeenMe();
            } else {
                setISeen();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }


    }


    /**
     * Serves pages from the list built in initViewPager; as a FragmentStatePagerAdapter it may
     * destroy and restore the state of pages that are not shown.
     */
    private class MyFragmentPageAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragmentList;

        private MyFragmentPageAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            // A null or empty list gives a count of zero, so the pager has no position at which to
            // request the null branch.
            if (fragmentList != null && fragmentList.size() != 0) {
                return fragmentList.get(position);
            } else {
                return null;
            }
        }

        @Override
        public int getCount() {
            if (fragmentList != null && fragmentList.size() != 0) {
                return fragmentList.size();
            } else {
                return 0;
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE tells the pager that every page has moved whenever
            // notifyDataSetChanged is called, so all current pages are rebuilt.
            return POSITION_NONE;
        }

    }

}
