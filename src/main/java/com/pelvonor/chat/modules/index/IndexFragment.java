/*
 * Builds the home screen: a title bar, a tab strip bound to a ViewPager with five child pages, and
 * buttons that open search and task screens. onCreateView builds the view and pages once, then
 * reuses the cached view on later calls after detaching it from any old parent. Selecting a page
 * tells the live-list page at index 2 whether it is visible, and reselecting a tab asks that page
 * to refresh. Results for request codes 111 and 112 send a private photo or video through a group
 * API to users taken from the nearby page at index 1. Each user the server confirms is then
 * messaged, and group selection is cancelled.
 */
package com.pelvonor.chat.modules.index;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fy.tablayout.SlidingTabLayout;
import com.fy.tablayout.listener.OnTabSelectListener;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BaseFragment;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.FixedSpeedScroller;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.index.adapter.IndexFragmentStatePagerAdapter;
import com.pelvonor.chat.modules.main.MainActivity;
import com.pelvonor.chat.modules.me.TaskActivity;
import com.pelvonor.chat.modules.search.SearchActivity;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.model.PrivatePhotoAction;
import com.tencent.qcloud.timchat.model.PrivateVideoAction;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class IndexFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set in onAttach and used by onClick to start activities, so clicks rely on the fragment
     * having been attached.
     */
    private Context mContext;
    private ViewPager mIndexVp;
    private IndexFragmentStatePagerAdapter mIndexAdapter;
    private SlidingTabLayout mIndexTab;
    /**
     * Cached across view recreation so the pages, adapter and listeners are built only once per
     * fragment instance.
     */
    private View rootView;
    /**
     * Stays null until initView runs, which is why setTitle checks it before use.
     */
    private RelativeLayout mTitleLayout;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_index2, null);
            initView();
            initListener();
            initPager();
        }
        // A reused rootView can still be attached to the container of an earlier view creation,
        // and Android lets a view have only one parent, so it is detached before being returned.
        ViewGroup p = (ViewGroup) rootView.getParent();
        if (null != p) {
            p.removeView(rootView);
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cast assumes the host is MainActivity. On resume this page switches the status bar
        // to a white, transparent, non-colorful style, and onPause swaps the two flags back.
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((MainActivity) activity).setStatusBarStyle(R.color.white, true, false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ((MainActivity) activity).setStatusBarStyle(R.color.white, false, true);
        }
    }

    /**
     * 初始化界面组件
     */
    private void initView() {
        mTitleLayout = (RelativeLayout) rootView.findViewById(R.id.rl_title);
        // From KitKat on, the title bar gets 44dp plus the status bar height, so its visible part
        // sits below the status bar area. The cast requires the title's parent in the layout to be
        // a FrameLayout.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mTitleLayout.getLayoutParams();
            params.height = OtherUtils.dpToPx(44) + ScreenUtil.getStatusBarHeight(getActivity());
            mTitleLayout.setLayoutParams(params);
        }

        mIndexTab = (SlidingTabLayout) rootView.findViewById(R.id.tab_index);
        mIndexVp = (ViewPager) rootView.findViewById(R.id.vp_index);
        // Must run after mIndexVp is assigned, because the reflection sets a field on that
        // instance.
        initViewPager();
    }

    /**
     * 初始化点击事件
     */
    private void initListener() {
        rootView.findViewById(R.id.rl_task).setOnClickListener(this);
        rootView.findViewById(R.id.rl_search).setOnClickListener(this);
    }

    /**
     * Replaces ViewPager's private mScroller with a FixedSpeedScroller using a decelerating
     * interpolator and a 500 ms duration, so page switches animate at that pace. If the field
     * lookup or assignment fails, the exception is only logged and the pager keeps its default
     * scroller.
     */
    private void initViewPager() {
        try {
            Class<?> clazz = Class.forName("android.support.v4.view.ViewPager");
            Field fieldScroller = clazz.getDeclaredField("mScroller");
            FixedSpeedScroller scroller = new FixedSpeedScroller(getActivity(), new LinearOutSlowInInterpolator());
            scroller.setmDuration(500);
            fieldScroller.setAccessible(true);
            fieldScroller.set(mIndexVp, scroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化ViewPager
     */
    private void initPager() {
        // Uses the child fragment manager, so the pages are owned by this fragment and follow its
        // lifecycle.
        mIndexAdapter = new IndexFragmentStatePagerAdapter(getChildFragmentManager());
        ArrayList<Fragment> fragmentList = new ArrayList<>();

        // The order of this list fixes the page indices. Index 1 (nearby) and index 2 (live list)
        // are hard-coded in onPageSelected, getUidsStr, getUids and cancelGroupChat, so reordering
        // these adds breaks those lookups.
        fragmentList.add(new IndexFavFragment());
        fragmentList.add(new IndexNearByFragment());

        IndexLiveListFragment indexLiveListFragment = new IndexLiveListFragment();
        // Lets the live-list page move the pager to another index with a smooth scroll.
        indexLiveListFragment.setOnSlideViewPagerListener(new IndexLiveListFragment.IOnSlideViewPagerListener() {
            @Override
            public void onSlideViewPager(int index) {
                mIndexVp.setCurrentItem(index, true);
            }
        });
        fragmentList.add(indexLiveListFragment);
        fragmentList.add(new IndexMakeFriendFragment());
        fragmentList.add(new IndexDynamicFragment());



        // Tab labels come from one comma-separated preference, so "A,B,C" yields three titles.
        // Their count is not checked against the five pages. An empty preference falls back to the
        // five built-in label resources.
        String indexMenuName1 = PreferenceManager.getInstance().getIndexMenuLabel();
        ArrayList<String> titleList = new ArrayList();
        if (!indexMenuName1.isEmpty()) {
            String[] titles = indexMenuName1.split(",");
            for (int i = 0; i < titles.length; i++) {
                titleList.add(titles[i]);
            }
        } else {
            titleList.add(getActivity().getResources().getString(R.string.index_label_first));
            titleList.add(getActivity().getResources().getString(R.string.index_label_second));
            titleList.add(getActivity().getResources().getString(R.string.index_label_third));
            titleList.add(getActivity().getResources().getString(R.string.index_label_fourth));
            titleList.add(getActivity().getResources().getString(R.string.index_label_fifth));

        }
        mIndexAdapter.setTitles(titleList);
        mIndexAdapter.setFragments(fragmentList);
        mIndexVp.setAdapter(mIndexAdapter);
        mIndexTab.setViewPager(mIndexVp);
        // A limit of 5 exceeds the four neighbours any of the five pages can have, so no page is
        // destroyed while swiping.
        mIndexVp.setOffscreenPageLimit(5);


        mIndexTab.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {

            }

            // Tapping the current tab again refreshes that page. The cast requires every page to
            // extend BaseLazyFragment.
            @Override
            public void onTabReselect(int position) {
                ((BaseLazyFragment) mIndexAdapter.getItem(position)).onFragmentRefresh();
            }
        });

        mIndexVp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Passes true only when the live-list page itself becomes selected. For example,
            // selecting page 0 sends false, and selecting page 2 sends true.
            @Override
            public void onPageSelected(int position) {
                if (mIndexAdapter != null && mIndexAdapter.getItem(2) != null) {
                    Fragment fragment = mIndexAdapter.getItem(2);
                    if (fragment instanceof IndexLiveListFragment) {
                        ((IndexLiveListFragment) fragment).updateSpeedData(position == 2);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Restores the saved page index. This happens after the adapter is set so the index refers
        // to the pages above, and after the page-change listener is added so it sees the selection.
        mIndexVp.setCurrentItem(PreferenceManager.getInstance().getIndexMenu());
    }

    /**
     * Takes a resolved color value, not a resource id, because setBackgroundColor expects the
     * color itself.
     */
    public void setTitle(int color) {
        if (mTitleLayout != null) {
            mTitleLayout.setBackgroundColor(color);
        }
    }

    /**
     * Unlike onResume and onPause, this has no null check, so it must only be called while the
     * fragment is attached to a MainActivity.
     */
    public void setStatusBarStyle(int color, boolean isTransparent, boolean isColorful) {
        ((MainActivity) getActivity()).setStatusBarStyle(color, isTransparent, isColorful);
    }

    @Override
    public void onClick(View v) {
        // Routes the two listeners set in initListener to their screens. Any other view id is
        // ignored.
        switch (v.getId()) {
            case R.id.rl_search:
                mContext.startActivity(new Intent(mContext, SearchActivity.class));
                break;
            case R.id.rl_task:
                mContext.startActivity(new Intent(mContext, TaskActivity.class));
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 111 returns photo ids and code 112 returns video ids, both in the int array extra
        // "ids". Only the first id is sent. A missing result, a non-OK result or an empty array
        // sends nothing.
        switch (requestCode) {
            case 111:
                if (resultCode == Activity.RESULT_OK && null != data) {
                    final int[] ids = data.getIntArrayExtra("ids");
                    if ((null != ids)) {
                        if (ids.length <= 0) {
                            return;
                        }
                        // Copied into a final local so the response listener below can use it
                        // after this method returns.
                        final int photo_id = ids[0];

                        // Builds the message content {"type":"private_photo","photo_id":N}.
                        // Uri.encode escapes it so it can go into the query string as one
                        // parameter.
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("type", "private_photo");
                            jsonObject.put("photo_id", ids[0]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Null when the nearby page is absent or gives no recipients. In that case
                        // no request is made.
                        String strUids = getUidsStr();

                        if (strUids != null) {
                            String params = "&to_uid=" + strUids + "&content=" + Uri.encode(jsonObject.toString());
                            String url = ApiUtils.getApiCoinGroup(params);

                            JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        // When showErrorCode returns true, the error has already
                                        // been dealt with and the response is not processed
                                        // further.
                                        if (MySingleton.showErrorCode(getContext(), response)) {
                                            return;
                                        }

                                        if ("ok".equals(response.getString("status"))) {
                                            // The server returns to_uid as a JSON array of uid
                                            // strings. Only users from the nearby page whose uid
                                            // appears there are messaged, and the rest are
                                            // skipped.
                                            List<String> strings = JSON.parseArray(response.getString("to_uid"), String.class);

                                            if (strings != null && strings.size() > 0) {
                                                List<User> users = getUids();
                                                for (User user : users) {
                                                    if (strings.contains(String.valueOf(user.getUid()))) {
                                                        PrivatePhotoAction.sendPhoto(getActivity(), user, photo_id);
                                                    }
                                                }

                                                // The toast and cancelling group selection happen
                                                // only when the server confirmed at least one
                                                // recipient.
                                                ToastUtils.getInstance().showToast(getContext(), "消息发送成功");
                                                cancelGroupChat();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    error.printStackTrace();
                                }
                            });

                            // 5000 ms timeout, up to 3 retries, and backoff multiplier 1, so every
                            // retry keeps the same 5000 ms timeout.
                            request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
                            MySingleton.getInstance().getRequestQueue().add(request);
                        }
                    }
                }
                break;
            case 112:
                if (resultCode == Activity.RESULT_OK && null != data) {
                    final int[] ids = data.getIntArrayExtra("ids");
                    if ((null != ids)) {
                        // Unlike the photo case, a first id of zero or below is also rejected
                        // here.
                        if (ids.length <= 0 || ids[0] <= 0) {
                            return;
                        }

                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("type", "private_video");
                            jsonObject.put("video_id", ids[0]);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        String strUids = getUidsStr();
                        if (strUids != null) {
                            // Same request format as the photo case, but the content carries type
                            // private_video and video_id.
                            String params = "&to_uid=" + strUids + "&content=" + Uri.encode(jsonObject.toString());
                            String url = ApiUtils.getApiCoinGroup(params);

                            JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    try {
                                        if (MySingleton.showErrorCode(getContext(), response)) {
                                            return;
                                        }

                                        if ("ok".equals(response.getString("status"))) {
                                            List<String> strings = JSON.parseArray(response.getString("to_uid"), String.class);

                                            if (strings != null && strings.size() > 0) {
                                                List<User> users = getUids();
                                                for (User user : users) {
                                                    if (strings.contains(String.valueOf(user.getUid()))) {
                                                        // The ids array is final, so the listener reads the
                                                        // same first id that was validated above.
                                                        PrivateVideoAction.sendVideo(getActivity(), user, ids[0]);
                                                    }
                                                }

                                                ToastUtils.getInstance().showToast(getContext(), "消息发送成功");
                                                cancelGroupChat();
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    error.printStackTrace();
                                }
                            });

                            request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1f));
                            MySingleton.getInstance().getRequestQueue().add(request);
                        }
                    }
                }
                break;
        }
    }

    /**
     * Delegates to the nearby page at adapter index 1. It returns null if that slot is empty or
     * holds another page type.
     */
    private String getUidsStr() {
        String result = null;
        if (mIndexAdapter != null && mIndexAdapter.getItem(1) != null) {
            Fragment fragment = mIndexAdapter.getItem(1);
            if (fragment instanceof IndexNearByFragment) {
                result = ((IndexNearByFragment) fragment).getUidsStr();
            }
        }

        return result;
    }

    /**
     * Starts from an empty list, so if the nearby page is missing, the loops in onActivityResult
     * visit no users instead of failing on null.
     */
    public List<User> getUids() {
        List<User> list = new ArrayList<>();
        if (mIndexAdapter != null && mIndexAdapter.getItem(1) != null) {
            Fragment fragment = mIndexAdapter.getItem(1);
            if (fragment instanceof IndexNearByFragment) {
                list = ((IndexNearByFragment) fragment).getUids();
            }
        }

        return list;
    }

    /**
     * Called after a successful send to end group selection on the nearby page. It does nothing if
     * that page is not at index 1.
     */
    public void cancelGroupChat() {
        if (mIndexAdapter != null && mIndexAdapter.getItem(1) != null) {
            Fragment fragment = mIndexAdapter.getItem(1);
            if (fragment instanceof IndexNearByFragment) {
                ((IndexNearByFragment) fragment).cancelGroupChat();
            }
        }
    }
}
