/*
 * Shows three lists of users in a ViewPager, each page a ContactPagerFragment that differs only by
 * its type string ("fav", "fans", "friend"). Tab taps and page swipes both end in setMenu, which
 * highlights the tab whose index matches the page. So indices 0, 1 and 2 must agree between the
 * tab views, the fragment list order and the "page" intent extra. onCreate must run initView
 * before initPager, because initView reads the starting page that initPager then selects.
 */
package com.pelvonor.chat.modules.contact;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.modules.me.BlackListAcitivity;

import java.util.ArrayList;
import java.util.List;

public class ContactActivity extends BaseActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {
    /**
     * Set by onActivityResult when requestCode is -1 and cleared on the next window focus gain;
     * nothing else reads it.
     */
    private boolean needRefresh = true;
    private ViewPager viewPager = null;
    private List<Fragment> fragmentArrayList;
    /**
     * Starting page index from the "page" intent extra, 0 when the extra is absent.
     */
    private int page;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_activity);
        initView();
        initPager();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title)).setText("联系人");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        findViewById(R.id.favNav).setOnClickListener(this);
        findViewById(R.id.fansNav).setOnClickListener(this);
        findViewById(R.id.friendNav).setOnClickListener(this);
        page = getIntent().getIntExtra("page", 0);
        setMenu(page);
    }

    private void initPager() {
        fragmentArrayList = new ArrayList<>();
        // List order fixes the page indices: fav is 0, fans 1, friend 2, matching setMenu and the
        // tab cases in onClick.
        fragmentArrayList.add(new ContactPagerFragment().setType("fav"));
        fragmentArrayList.add(new ContactPagerFragment().setType("fans"));
        fragmentArrayList.add(new ContactPagerFragment().setType("friend"));

        viewPager = (ViewPager) findViewById(R.id.viewPager_hall);
        viewPager.setAdapter(new FragmentPageAdapter(getSupportFragmentManager(), fragmentArrayList));
        viewPager.setOnPageChangeListener(this);
        // Relies on page already read by initView.
        viewPager.setCurrentItem(page);
        viewPager.setOffscreenPageLimit(0);
    }

    /**
     * Only the tab whose index equals position gets the underline and global_color; the others get
     * INVISIBLE and black9, so a value outside 0..2 leaves all three unhighlighted.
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
    public void onPageScrolled(int i, float v, int i1) {

    }

    @Override
    public void onPageSelected(int i) {
        // Keeps the tab highlight in step when the user swipes instead of tapping.
        setMenu(i);
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Focus gain only clears the flag; no data is loaded here.
        if (needRefresh && hasFocus) {
            needRefresh = false;
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == -1) {
            needRefresh = true;
        }
        // Reaches the current page's fragment through the adapter's getItem, which hands back the
        // instance stored in fragmentArrayList, and reloads it using whatever page number that
        // fragment holds.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            ContactPagerFragment contactPagerFragment = (ContactPagerFragment) ((FragmentStatePagerAdapter)viewPager.getAdapter()).
                    getItem(viewPager.getCurrentItem());
            contactPagerFragment.initData();
        }
    }

    /**
     * Tab taps highlight the tab before switching pages; if the page actually changes,
     * onPageSelected calls setMenu again with the same index.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.blacklist_layout:
                startActivity(new Intent(this, BlackListAcitivity.class));
                break;
            case R.id.fansNav:
                setMenu(1);
                viewPager.setCurrentItem(1);
                break;
            case R.id.favNav:
                setMenu(0);
                viewPager.setCurrentItem(0);
                break;
            case R.id.friendNav:
                setMenu(2);
                viewPager.setCurrentItem(2);
                break;
        }
    }

    /**
     * Each index always maps to the same fragment instance from the supplied list.
     */
    private class FragmentPageAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragmentList;

        public FragmentPageAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            // Null or empty list gives null; otherwise position must lie within the list size.
            return fragmentList == null || fragmentList.size() == 0 ? null : fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList == null || fragmentList.size() == 0 ? 0 : fragmentList.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every notifyDataSetChanged treat all pages as changed, so the
            // pager destroys and recreates them.
            return POSITION_NONE;
        }
    }
}
