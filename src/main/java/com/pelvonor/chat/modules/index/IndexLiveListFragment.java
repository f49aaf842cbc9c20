/*
 * Hosts a swipeable set of live-list pages, one LiveListFragment per comma-separated entry of the
 * live list config kept in PreferenceManager, with a row of up to four radio tabs above them. When
 * no config is stored, initHeadData fetches it, stores it and builds the pages, and after a
 * network failure it asks again every 3 s while the fragment is added. Tabs and pager stay in step
 * both ways: a tab click selects a page, and a page change checks its tab. On the first page the
 * tab row hides itself 3 s after activity through MyHandler, and swiping is locked while the row
 * is hidden. The first page also gets its speed data switched on and off on resume, pause and page
 * change.
 */
package com.pelvonor.chat.modules.index;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.NoScrollViewPager;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.live.LiveListFragment;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class IndexLiveListFragment extends BaseLazyFragment implements ViewPager.OnPageChangeListener, View.OnClickListener {
    private NoScrollViewPager mViewpager;
    private ArrayList<Fragment> fragments;
    /**
     * Created with the fragment, so it posts to the looper of the thread that constructs it; both
     * the tab auto-hide (TABLE_HIDE) and the config retry (LOAD_CONFIG) run through it.
     */
    private MyHandler handler = new MyHandler();
    private RadioGroup index_live_group;
    private RadioButton index_live_hot, index_live_new, index_live_boy, index_live_recommend;
    private View index_live_head_bg;
    /**
     * Makes onResume and onPause skip the speed-data toggle until one onResume has finished;
     * onResume clears it only after its own check, so the first resume never toggles.
     */
    private boolean isFirstLoad = true;

    /**
     * Optional receiver for NoScrollViewPager slide events; initViewPager forwards to it only when
     * it has been set.
     */
    private IOnSlideViewPagerListener mSlideListener;

    public interface IOnSlideViewPagerListener {

        void onSlideViewPager(int pageIndex);
    }

    @Override
    protected void lazyLoad() {
    }

    @Override
    public void onFragmentRefresh() {
        // 刷新当前页
        Fragment fragment;
        // The size check also covers an empty list: with no pages getCurrentItem() is 0 and size()
        // is 0, so nothing is refreshed.
        if (null != fragments && mViewpager != null && fragments.size() > mViewpager.getCurrentItem()) {
            fragment = fragments.get(mViewpager.getCurrentItem());// 获取当前页
            if (null != fragment && fragment instanceof LiveListFragment) {
                ((LiveListFragment) fragment).onFragmentRefresh();
            }
        }
    }
    public void setOnSlideViewPagerListener(IOnSlideViewPagerListener listener) {
        this.mSlideListener = listener;
    }

    /**
     * Reads pages straight from the shared fragments list, so its count follows whatever
     * initViewPager has appended.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {

        public ViewPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(R.layout.fragment_index_live_list, inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Later resumes restart the speed data only when this fragment is visible and the hot page
        // at index 0 is current.
        if (!isFirstLoad) {
            if (isVisible && fragments != null && mViewpager != null && fragments.size() > mViewpager.getCurrentItem()) {
                if (mViewpager.getCurrentItem() == 0) { // 热门
                    Fragment fragment = fragments.get(mViewpager.getCurrentItem());
                    if (fragment != null && fragment instanceof LiveListFragment) {
                        ((LiveListFragment) fragment).updateSpeeData(true);
                    }
                }
            }
        }
        isFirstLoad = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!isFirstLoad) {
            if (fragments != null && mViewpager != null && fragments.size() > mViewpager.getCurrentItem()) {
                // Always stops page 0, whichever page is current; the bounds check on the current
                // item only guards against an empty or unset pager.
                Fragment fragment = fragments.get(0);
                if (fragment != null && fragment instanceof LiveListFragment) {
                    ((LiveListFragment) fragment).updateSpeeData(false);
                }
            }
        }
    }

    @Override
    protected void initView() {
        mViewpager = rootView.findViewById(R.id.index_live_viewpager);
        index_live_group = rootView.findViewById(R.id.index_live_group);
        index_live_hot = rootView.findViewById(R.id.index_live_hot);
        index_live_new = rootView.findViewById(R.id.index_live_new);
        index_live_boy = rootView.findViewById(R.id.index_live_boy);
        index_live_recommend = rootView.findViewById(R.id.index_live_recommend);
        index_live_head_bg = rootView.findViewById(R.id.index_live_head_bg);
        index_live_hot.setOnClickListener(this);
        index_live_new.setOnClickListener(this);
        index_live_boy.setOnClickListener(this);
        index_live_recommend.setOnClickListener(this);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 4.4以上
            // Pushes the header background and the tab row down by 48 dp plus the status bar
            // height, both in pixels; below 4.4 the background is hidden instead.
            index_live_head_bg.setPadding(0, OtherUtils.dpToPx(48) + ScreenUtil.getStatusBarHeight(getActivity()), 0, 0);
            index_live_group.setPadding(0, OtherUtils.dpToPx(48) + ScreenUtil.getStatusBarHeight(getActivity()), 0, 0);
        } else {
            index_live_head_bg.setVisibility(View.GONE);
        }

        // Must exist before initViewPager, which appends to it and is entered again from the
        // config response.
        fragments = new ArrayList<Fragment>();

        initViewPager();
    }

    private void initViewPager() {
        String liveListConfig = PreferenceManager.getInstance().getLiveListConfig();
        // An empty stored config builds nothing yet and asks the server instead; the response
        // calls back into this method once a value is stored.
        if (!liveListConfig.isEmpty()) {
            String[] strings = liveListConfig.split(",");
            for (int i = 0; i < strings.length; i++) {
                LiveListFragment fragment = new LiveListFragment();
                fragment.setIOnScrollListener(new LiveListFragment.IOnScrollListener() {
                    @Override
                    public void setScroll(int visibility) {
                        // Any pending auto-hide is cancelled first, so a scroll report restarts
                        // the 3 s timer instead of stacking messages.
                        handler.removeMessages(TABLE_HIDE);
                        // On the hot page the tab row follows the child's requested visibility and
                        // swiping is locked while the row is gone; on other pages the row is
                        // forced visible and swiping is enabled.
                        if (mViewpager.getCurrentItem() == 0) {
                            index_live_group.setVisibility(visibility);
                            mViewpager.setNoScroll(visibility == View.GONE);
                            if (visibility == View.VISIBLE) { // Topbar显示时
                                handler.sendEmptyMessageDelayed(TABLE_HIDE, TABLE_HIDE_TIME);
                            }
                        } else {
                            index_live_group.setVisibility(View.VISIBLE);
                            mViewpager.setNoScroll(false);
                        }
                    }
                });
                Bundle bundle = new Bundle();
                bundle.putString("type", strings[i]);
                // Only the first config entry is flagged as the hot type, matching the page-0
                // handling elsewhere in this class.
                if (i == 0)
                    bundle.putBoolean("isHotType", true);
                fragment.setArguments(bundle);
                fragments.add(fragment);
                // Tabs exist for positions 0 to 3 only; a config with more entries creates extra
                // pages that get no visible tab.
                setTitle(i);
            }
            mViewpager.setAdapter(new ViewPagerAdapter(getChildFragmentManager()));
            mViewpager.setOnPageChangeListener(this);
            mViewpager.setCurrentItem(0);
            // The pager starts on page 0 with swiping locked, the same state that TABLE_HIDE sets.
            mViewpager.setNoScroll(true);
            mViewpager.setOnSlidePagerListener(new NoScrollViewPager.IOnSlidePagerListener() {
                @Override
                public void onSlide(int pageIndex) {
                    if (null != mSlideListener) {
                        mSlideListener.onSlideViewPager(pageIndex);
                    }
                }
            });

        } else {
            initHeadData();
        }
    }

    /**
     * Reveals the tab for a page that has just been created; any other position is ignored.
     */
    private void setTitle(int position) {
        switch (position) {
            case 0:
                index_live_hot.setVisibility(View.VISIBLE);
                break;
            case 1:
                index_live_new.setVisibility(View.VISIBLE);
                break;
            case 2:
                index_live_boy.setVisibility(View.VISIBLE);
                break;
            case 3:
                index_live_recommend.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Always targets page 0 and passes true only when the caller asks for it and the hot tab is
     * checked; for example, updateSpeedData(true) while page 2 is showing sends false.
     */
    public void updateSpeedData(boolean isNeed) {
        if (null != fragments && mViewpager != null && fragments.size() > mViewpager.getCurrentItem()) {
            Fragment fragment = fragments.get(0);
            if (null != fragment && fragment instanceof LiveListFragment) {
                ((LiveListFragment) fragment).updateSpeeData(isNeed && index_live_hot.isChecked());
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        switch (position) {
            case 0:
                index_live_hot.setChecked(true);
                break;
            case 1:
                index_live_new.setChecked(true);
                break;
            case 2:
                index_live_boy.setChecked(true);
                break;
            case 3:
                index_live_recommend.setChecked(true);
                break;
        }

        // Runs after the tab is checked, so the isChecked test inside updateSpeedData sees the
        // newly selected page.
        updateSpeedData(position == 0);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Every scroll state change restarts the timer, so on page 0 the tab row hides 3 s after
        // the last change.
        handler.removeMessages(TABLE_HIDE);
        if (mViewpager.getCurrentItem() == 0) {
            handler.sendEmptyMessageDelayed(TABLE_HIDE, TABLE_HIDE_TIME);
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab only moves the pager; the onPageSelected that follows checks the tab and
        // updates the speed data.
        switch (v.getId()) {
            case R.id.index_live_hot:
                mViewpager.setCurrentItem(0);
                break;
            case R.id.index_live_new:
                mViewpager.setCurrentItem(1);
                break;
            case R.id.index_live_boy:
                mViewpager.setCurrentItem(2);
                break;
            case R.id.index_live_recommend:
                mViewpager.setCurrentItem(3);
                break;
        }
    }

    /**
     * Handler message codes, each with its delay in milliseconds.
     */
    private static final int TABLE_HIDE = 1;
    private static final int TABLE_HIDE_TIME = 3000;
    private static final int LOAD_CONFIG = 2;
    private static final int LOAD_CONFIG_TIME = 3000;

    private class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TABLE_HIDE:
                    // Uses the same rule as the child scroll callback: hide the row and lock
                    // swiping on page 0, otherwise keep the row visible and swiping enabled.
                    if (mViewpager.getCurrentItem() == 0) {
                        index_live_group.setVisibility(View.GONE);
                        mViewpager.setNoScroll(true);
                    } else {
                        index_live_group.setVisibility(View.VISIBLE);
                        mViewpager.setNoScroll(false);
                    }
                    break;
                case LOAD_CONFIG:
                    // A retry that comes after the fragment is gone asks no more.
                    if (isAdded()) {
                        initHeadData();
                    }
                    break;
            }
        }
    }

    public void initHeadData() {
        String params = "live_list_config";
        String url = ApiUtils.getApiUserInfo(params);
        // The reply is parsed with fastjson into User, and only its live list config is read.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    User user = JSON.parseObject(response.toString(), User.class);
                    // A null or empty config leaves the pager empty. Only a non-empty value is
                    // stored and rebuilds the pages, which are appended to the existing list.
                    if (user.getLive_list_config() != null && !user.getLive_list_config().isEmpty()) {
                        PreferenceManager.getInstance().setLiveListConfig(user.getLive_list_config());
                        // initViewPager reads the config back from PreferenceManager, so it has to
                        // run after the value is stored.
                        initViewPager();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Every failure issues the same request again LOAD_CONFIG_TIME (3000 ms) later,
                // while the fragment is still added.
                handler.sendEmptyMessageDelayed(LOAD_CONFIG, LOAD_CONFIG_TIME);
            }
        });
        // On timeouts Volley re-sends up to 3 times, each timeout growing by 1.0 times itself (5,
        // 10, 20, 40 s), before the error listener is reached.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }
}
