/*
 * Runs a three-tab "nearby" screen whose tab labels and target lists come from a menu config,
 * which is either cached in preferences or fetched from the display_config endpoint. initView
 * wires the buttons and calls initMenuAndType, which parses the cached menu. If the cache is
 * missing, unparsable or has fewer than three entries, initTable requests the config, saves its
 * near section and shows the first tab. Each menu entry's name maps through getFragment to a
 * lazily created child fragment, which is reused and swapped into the container. mNowFragment
 * holds the shown child, and cancelGroupChat, getUidsStr, getUids and onFragmentRefresh forward to
 * it only while it is visible.
 */
package com.pelvonor.chat.modules.index;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.DisplayConfig;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.index.fragment.NearByActiveBoyFragment;
import com.pelvonor.chat.modules.index.fragment.NearByActiveGirlFragment;
import com.pelvonor.chat.modules.index.fragment.NearByDistanceFragment;
import com.pelvonor.chat.modules.index.fragment.NearByNewFragment;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class IndexNearByFragment extends BaseLazyFragment implements View.OnClickListener {

    /**
     * Tab names compared against each menu entry's name in getFragment; any other name yields
     * null, so no fragment is shown for it.
     */
    private static final String NEARBY_HOT = "hot";
    private static final String NEARBY_DISTANCE = "distance";
    private static final String NEARBY_NEW = "new";

    private RadioButton btn_first;
    private RadioButton btn_second;
    private RadioButton btn_third;

    private NearByActiveBoyFragment mNearByActiveBoyFragment;
    private NearByActiveGirlFragment mNearByActiveGirlFragment;
    private NearByDistanceFragment mNearByDistanceFragment;
    private NearByNewFragment mNearByNewFragment;

    /**
     * The child currently placed in the container; the public forwarding methods act on it and
     * onClick compares against it.
     */
    private Fragment mNowFragment;
    /**
     * Set only to a menu with at least three entries, by initMenuAndType or setDisplayConfig; it
     * stays null until then, which onClick checks before indexing.
     */
    private List<DisplayConfig.NearBean.MenuBean> menu;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView(R.layout.fragment_index_nearby, inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        View viewroot = rootView.findViewById(R.id.index_nearby_rootview);
        // On API 19 and up the root is pushed below the status bar plus 40dp: if 40dp converts to
        // 80px and the status bar is 50px, the top margin becomes 130px.
        if (Build.VERSION.SDK_INT >= 19) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewroot.getLayoutParams();
            layoutParams.setMargins(0, OtherUtils.dpToPx(40) + ScreenUtil.getStatusBarHeight(getActivity()), 0, 0);
            viewroot.setLayoutParams(layoutParams);
        }

        btn_first = (RadioButton) rootView.findViewById(R.id.index_nearby_first);
        btn_second = (RadioButton) rootView.findViewById(R.id.index_nearby_second);
        btn_third = (RadioButton) rootView.findViewById(R.id.index_nearby_third);

        btn_first.setOnClickListener(this);
        btn_second.setOnClickListener(this);
        btn_third.setOnClickListener(this);

        // Must follow the findViewById calls above, because the menu setup writes the button
        // labels.
        initMenuAndType();
    }

    @Override
    protected void lazyLoad() {

    }

    private void initMenuAndType() {
        // isEmpty is called directly, so getNearMenu is expected to return a non-null string.
        String tempstr = PreferenceManager.getInstance().getNearMenu();
        if (!tempstr.isEmpty()) {
            try {
                DisplayConfig.NearBean nearBean = JSON.parseObject(tempstr, DisplayConfig.NearBean.class);
                // Three buttons need three labels, so a cached menu of two entries is treated like
                // no cache and the config is refetched.
                if (nearBean != null && nearBean.getMenu().size() > 2) {
                    menu = nearBean.getMenu();
                    btn_first.setText(menu.get(0).getLabel());
                    btn_second.setText(menu.get(1).getLabel());
                    btn_third.setText(menu.get(2).getLabel());

                    hideLoadingView();
                    // The first menu entry is the tab shown on open.
                    init(menu.get(0).getName());
                } else {
                    initTable();
                }
            } catch (Exception e) {
                initTable();
            }

        } else {
            initTable();
        }
    }

    private void initTable() {
        // The loading view stays up until a response arrives; a network error replaces it with the
        // retry view instead.
        showLoadingView();
        String api = "display_config";
        String url = ApiUtils.getApiUserInfo(api);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                hideLoadingView();
                // When showErrorCode returns true the response is treated as failed and the retry
                // view is shown.
                if (!MySingleton.showErrorCode(getActivity(), response)) {
                    User user = JSON.parseObject(response.toString(), User.class);
                    // Runs before the caching step so that menu and the button labels are already
                    // filled when menu is checked below.
                    setDisplayConfig(user);

                    try {
                        if (user.getDisplay_config() != null && user.getDisplay_config().getNear() != null) {
                            // Stores the raw near JSON so the next initMenuAndType can skip the
                            // network; a stored menu under three entries still leads back here.
                            PreferenceManager.getInstance().setNearMenu(response.getJSONObject("display_config").get("near").toString());
                            // menu is still null when neither this response nor the cache gave
                            // three entries, so the retry view is offered.
                            if (menu != null) {
                                init(menu.get(0).getName());
                            } else {
                                showNewNoNetWorkView(false, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        initTable();
                                    }
                                });
                            }
                        }
                    } catch (Exception e) {

                    }
                } else {
                    showNewNoNetWorkView(false, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            initTable();
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Each retry click starts a fresh request through initTable.
                showNewNoNetWorkView(false, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        initTable();
                    }
                });
            }
        });
        // 5000 ms timeout, 3 retries and a backoff multiplier of 1.0, so every attempt keeps the
        // 5000 ms timeout, for at most four attempts.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Used for the initial tab; unlike onClick it does not call cancelGroupChat on a previous
     * child.
     */
    private void init(String tabName) {
        mNowFragment = getFragment(tabName);
        if (mNowFragment != null) {
            replaceFragment(mNowFragment);
        }
    }

    private void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getFragmentManager();
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.replace(R.id.index_nearby_fragment, fragment);
        // commitAllowingStateLoss lets the swap go through even if the network callback arrives
        // after the host's state was saved.
        ft.commitAllowingStateLoss();
    }

    /**
     * Each child is created once and kept in its field, so switching back to a tab reuses the same
     * instance; "hot" picks the boy fragment when the user gender is 1 and the girl fragment
     * otherwise.
     */
    private Fragment getFragment(String tabName) {
        BaseLazyFragment fragment = null;
        if (NEARBY_HOT.equals(tabName)) {
            if (PreferenceManager.getInstance().getUserGender() == 1) {
                if (mNearByActiveBoyFragment == null) {
                    mNearByActiveBoyFragment = new NearByActiveBoyFragment();
                }
                fragment = mNearByActiveBoyFragment;
            } else {
                if (mNearByActiveGirlFragment == null) {
                    mNearByActiveGirlFragment = new NearByActiveGirlFragment();
                }
                fragment = mNearByActiveGirlFragment;
            }
        } else if (NEARBY_DISTANCE.equals(tabName)) {
            if (mNearByDistanceFragment == null) {
                mNearByDistanceFragment = new NearByDistanceFragment();
            }
            fragment = mNearByDistanceFragment;
        } else if (NEARBY_NEW.equals(tabName)) {
            if (mNearByNewFragment == null) {
                mNearByNewFragment = new NearByNewFragment();
            }
            fragment = mNearByNewFragment;
        }
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // The buttons map to menu indexes 0, 1 and 2, with size checks guarding each index; when
        // the target differs from the current child, the current one's cancelGroupChat runs before
        // the swap, and a replace is still done when they are the same.
        switch (v.getId()) {
            case R.id.index_nearby_first:
                if (menu != null && menu.size() > 0) {
                    Fragment tempFragment = getFragment(menu.get(0).getName());
                    if (tempFragment != null) {
                        if (mNowFragment != null) {
                            if (tempFragment != mNowFragment) {
                                cancelGroupChat();
                            }
                        }
                        mNowFragment = tempFragment;
                        replaceFragment(mNowFragment);
                    }
                }
                break;
            case R.id.index_nearby_second:
                if (menu != null && menu.size() > 1) {
                    Fragment tempFragment = getFragment(menu.get(1).getName());
                    if (tempFragment != null) {
                        if (mNowFragment != null) {
                            if (tempFragment != mNowFragment) {
                                cancelGroupChat();
                            }
                        }
                        mNowFragment = tempFragment;
                        replaceFragment(mNowFragment);
                    }
                }
                break;
            case R.id.index_nearby_third:
                if (menu != null && menu.size() > 2) {
                    Fragment tempFragment = getFragment(menu.get(2).getName());
                    if (tempFragment != null) {
                        if (mNowFragment != null) {
                            if (tempFragment != mNowFragment) {
                                cancelGroupChat();
                            }
                        }
                        mNowFragment = tempFragment;
                        replaceFragment(mNowFragment);
                    }
                }
                break;
        }
    }

    //显示标题
    private void setDisplayConfig(User user) {
        // Besides the tab titles, it also stores the room enter cover in preferences.
        if (user == null || user.getDisplay_config() == null) {
            return;
        }
        DisplayConfig displayConfig = user.getDisplay_config();

        if (displayConfig != null && displayConfig.getRoom() != null && displayConfig.getRoom().getEnter_cover() != null) {
            PreferenceManager.getInstance().setRoomEnterCover(displayConfig.getRoom().getEnter_cover());
        }

        // It uses the same more-than-two-entries threshold as the cache path; a shorter menu
        // leaves menu and the labels unchanged.
        if (displayConfig != null && displayConfig.getNear() != null && displayConfig.getNear().getMenu() != null && displayConfig.getNear().getMenu().size() > 2) {
            menu = displayConfig.getNear().getMenu();
            btn_first.setText(menu.get(0).getLabel());
            btn_second.setText(menu.get(1).getLabel());
            btn_third.setText(menu.get(2).getLabel());
        }
    }

    /**
     * Forwards only to the girl, distance and new children; the boy fragment or a hidden or absent
     * child makes this a no-op.
     */
    public void cancelGroupChat() {
        if (mNowFragment == null || !mNowFragment.isVisible()) {
            return;
        }
        if (!mNowFragment.isVisible()) {
            return;
        }
        if (mNowFragment instanceof NearByActiveGirlFragment) {
            ((NearByActiveGirlFragment) mNowFragment).cancelGroupChat();
        } else if (mNowFragment instanceof NearByDistanceFragment) {
            ((NearByDistanceFragment) mNowFragment).cancelGroupChat();
        } else if (mNowFragment instanceof NearByNewFragment) {
            ((NearByNewFragment) mNowFragment).cancelGroupChat();
        }

    }

    /**
     * Returns null when no child is visible or when the current child is the boy fragment.
     */
    public String getUidsStr() {
        String result = null;
        if (mNowFragment == null || !mNowFragment.isVisible()) {
            return null;
        }
        if (!mNowFragment.isVisible()) {
            return null;
        }
        if (mNowFragment instanceof NearByActiveGirlFragment) {
            result = ((NearByActiveGirlFragment) mNowFragment).getUidsStr();
        } else if (mNowFragment instanceof NearByDistanceFragment) {
            result = ((NearByDistanceFragment) mNowFragment).getUidsStr();
        } else if (mNowFragment instanceof NearByNewFragment) {
            result = ((NearByNewFragment) mNowFragment).getUidsStr();
        }

        return result;
    }

    /**
     * Unlike getUidsStr, every case without a visible supported child returns an empty list rather
     * than null.
     */
    public List<User> getUids() {
        List<User> result = null;
        if (mNowFragment == null || !mNowFragment.isVisible()) {
            return new ArrayList<>();
        }
        if (!mNowFragment.isVisible()) {
            return new ArrayList<>();
        }
        if (mNowFragment instanceof NearByActiveGirlFragment) {
            result = ((NearByActiveGirlFragment) mNowFragment).getUids();
        } else if (mNowFragment instanceof NearByDistanceFragment) {
            result = ((NearByDistanceFragment) mNowFragment).getUids();
        } else if (mNowFragment instanceof NearByNewFragment) {
            result = ((NearByNewFragment) mNowFragment).getUids();
        } else {
            result = new ArrayList<>();
        }

        return result;
    }

    /**
     * All four child types are forwarded here, including the boy fragment, but only while the
     * current child is visible.
     */
    @Override
    public void onFragmentRefresh() {
        if (mNowFragment == null || !mNowFragment.isVisible()) {
            return;
        }
        if (mNowFragment instanceof NearByActiveBoyFragment) {
            ((NearByActiveBoyFragment) mNowFragment).onFragmentRefresh();
        } else if (mNowFragment instanceof NearByActiveGirlFragment) {
            ((NearByActiveGirlFragment) mNowFragment).onFragmentRefresh();
        } else if (mNowFragment instanceof NearByDistanceFragment) {
            ((NearByDistanceFragment) mNowFragment).onFragmentRefresh();
        } else if (mNowFragment instanceof NearByNewFragment) {
            ((NearByNewFragment) mNowFragment).onFragmentRefresh();
        }
    }

}
