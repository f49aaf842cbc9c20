/*
 * Lets the user pick a contact to guard from three swipeable tabs, each a ContactPagerFragment of
 * type fav, fans or friend. Tab taps and page swipes both go through setMenu, which keeps the
 * underline and text color of the three tab headers in step with the current page. The starting
 * tab comes from the page intent extra. chooseFriend hands the picked user to a shared web view by
 * calling its JavaScript setUser function, then closes the activity.
 */
package com.pelvonor.chat.modules.protect;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.webview.ProtectOpenWebView;
import com.pelvonor.chat.modules.contact.ContactPagerFragment;

import java.util.ArrayList;
import java.util.List;

public class ProtectChooseFriendActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    private ViewPager viewPager;
    /**
     * Initial tab index from the intent, defaulting to 0: 0 for fav, 1 for fans, 2 for friend,
     * matching the fragment order in initPager.
     */
    private int page;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protect_choose);
        initView();
        initPager();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title)).setText("选择守护对象");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        findViewById(R.id.favNav).setOnClickListener(this);
        findViewById(R.id.fansNav).setOnClickListener(this);
        findViewById(R.id.friendNav).setOnClickListener(this);

        page = getIntent().getIntExtra("page", 0);

        // Headers are highlighted before the pager exists, and initPager then moves the pager to
        // the same index.
        setMenu(page);
    }

    private void initPager() {
        List<Fragment> fragmentArrayList = new ArrayList<>();
        // The order here defines the page indices; setMenu and onClick assume fav at 0, fans at 1
        // and friend at 2.
        fragmentArrayList.add(new ContactPagerFragment().setType("fav"));
        fragmentArrayList.add(new ContactPagerFragment().setType("fans"));
        fragmentArrayList.add(new ContactPagerFragment().setType("friend"));
        viewPager = (ViewPager) findViewById(R.id.viewPager_hall);
        viewPager.setAdapter(new FragmentPageAdapter(getSupportFragmentManager(), fragmentArrayList));
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(page);
        viewPager.setOffscreenPageLimit(0);

    }

    /**
     * Exactly one tab is marked. Position 1, for example, shows only the fans underline and colors
     * only its label with global_color, while the other two get black9. Any value outside 0 to 2
     * leaves all three unmarked.
     */
    private void setMenu(int position) {
        findViewById(R.id.favNavLine).setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.fansNavLine).setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.friendNavLine).setVisibility(position == 2 ? View.VISIBLE : View.INVISIBLE);

        ((TextView) findViewById(R.id.tv_favNav)).setTextColor(position == 0 ? getResources().getColor(R.color.global_color) : getResources().getColor(R.color.black9));
        ((TextView) findViewById(R.id.tv_fansNav)).setTextColor(position == 1 ? getResources().getColor(R.color.global_color) : getResources().getColor(R.color.black9));
        ((TextView) findViewById(R.id.tv_friendNav)).setTextColor(position == 2 ? getResources().getColor(R.color.global_color) : getResources().getColor(R.color.black9));

    }

    @Override
    public void onClick(View v) {
        // Each tab tap calls setMenu directly as well as moving the pager, so the headers update
        // even when the pager is already on that page.
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.favNav:
                setMenu(0);
                viewPager.setCurrentItem(0);
                break;
            case R.id.fansNav:
                setMenu(1);
                viewPager.setCurrentItem(1);
                break;
            case R.id.friendNav:
                setMenu(2);
                viewPager.setCurrentItem(2);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        setMenu(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    private class FragmentPageAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragmentList;

        public FragmentPageAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList == null || fragmentList.size() == 0 ? null : fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList == null || fragmentList.size() == 0 ? 0 : fragmentList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every fragment as changed, so a data-set change
            // rebuilds all pages instead of reusing them.
            return POSITION_NONE;
        }
    }

    /**
     * Takes the chosen user's id, name and avatar. The three values become single-quoted
     * JavaScript string arguments, so each one passes through escapeJs first.
     */
    public void chooseFriend(String user_id, String user_name, String user_avatar) {
        Intent intent = new Intent();
        intent.putExtra("user_id", user_id);
        intent.putExtra("user_name", user_name);
        intent.putExtra("user_avatar", user_avatar);

        ProtectOpenWebView.getInstance(this).getWebView().getRefreshableView().loadUrl("javascript:setUser('" + escapeJs(user_id) + "','" + escapeJs(user_name) + "','" + escapeJs(user_avatar) + "')");
        finish();
    }

    // 转义后放入JS单引号字符串
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslashes added for quotes and line breaks are
        // not doubled again. For example, O'Neil becomes O\'Neil, and a raw newline becomes
        // backslash followed by n.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
}
