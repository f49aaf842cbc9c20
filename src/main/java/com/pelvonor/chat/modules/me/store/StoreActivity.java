/*
 * Builds the store screen as tabs whose pages come from the server. onCreate reads the intent
 * extras and sets up an empty pager, then requests mall_data. setData turns each entry into a
 * title and a fragment chosen by its action, passes the list to the pager adapter, and picks the
 * starting tab. finish destroys the ProtectOpenWebViewFragment if one was created.
 */
package com.pelvonor.chat.modules.me.store;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.NoScrollViewPager;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.MallData;
import com.pelvonor.chat.modules.me.fragment.OpenVipFragment;
import com.pelvonor.chat.modules.protect.ProtectOpenWebViewFragment;
import com.pelvonor.chat.utils.ApiUtils;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class StoreActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Intent extra key. The value ward/create makes setData select the ProtectOpenWebViewFragment
     * tab.
     */
    public static final String CURRENT_ITEM = "current_item";
    private ArrayList<Fragment> fragmentList;
    private MyFragmentPageAdapter myFragmentPageAdapter = null;
    private TabPageIndicator tab_indicator;
    private NoScrollViewPager vp_car_pack_vip;
    /**
     * Titles are added in the same order as fragmentList, so getPageTitle(i) matches page i.
     * setData appends to this list without clearing it.
     */
    private ArrayList<String> pageTitle = new ArrayList<>();
    private String current_item;
    /**
     * user_id and mType are used only as arguments to ProtectOpenWebViewFragment.newInstance.
     */
    private String user_id;
    private String mType;
    private ProtectOpenWebViewFragment protectOpenWebViewFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_store);
        current_item = getIntent().getStringExtra(CURRENT_ITEM);
        user_id = getIntent().getStringExtra("user_id");
        mType = getIntent().getStringExtra("type");
        initView();
        initData();
    }

    private void initView() {
        final TextView title = (TextView) findViewById(R.id.title);
        title.setText("商城");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        findViewById(R.id.bottom_line).setVisibility(View.GONE);
        tab_indicator = findViewById(R.id.tab_indicator);
        vp_car_pack_vip = findViewById(R.id.vp_car_pack_vip);
        myFragmentPageAdapter = new MyFragmentPageAdapter(getSupportFragmentManager());
        // Pages up to two positions from the current one stay alive; with three tabs, every page
        // stays alive from any position.
        vp_car_pack_vip.setOffscreenPageLimit(2);
        vp_car_pack_vip.setAdapter(myFragmentPageAdapter);
        // The indicator is attached while the adapter is still empty; initPager notifies both of
        // them once the list is set.
        tab_indicator.setViewPager(vp_car_pack_vip);
    }

    private void initData() {
        String params = "mall_data";
        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // The loading view is hidden on both the success path and the error path.
                    PopLoading.getInstance().hide(StoreActivity.this);
                    // Parse failures are caught, which leaves the pager without tabs.
                    MallData mallData = JSON.parseObject(jsonObject.toString(), MallData.class);
                    setData(mallData);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                PopLoading.getInstance().hide(StoreActivity.this);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void setData(MallData mallData) {
        // Null, missing or empty mall_data returns early, so the pager stays with no pages.
        if (mallData == null || mallData.getMall_data() == null || mallData.getMall_data().isEmpty()) {
            return;
        }
        List<MallData.MallDataBean> mall_data = mallData.getMall_data();
        fragmentList = new ArrayList<>();
        for (int i = 0; i < mall_data.size(); i++) {
            MallData.MallDataBean mallDataBean = mall_data.get(i);
            String title = mallDataBean.getTitle();
            pageTitle.add(title);
            // Actions are compared ignoring case, and any action not listed becomes a
            // StorePackFragment built from that entry.
            if ("pay/vip".equalsIgnoreCase(mallDataBean.getAction())) {
                fragmentList.add(new OpenVipFragment());
            } else if ("ward/create".equalsIgnoreCase(mallDataBean.getAction())) {
                // If several entries have this action, only the last one stays in
                // protectOpenWebViewFragment, and that is the one finish destroys.
                protectOpenWebViewFragment = ProtectOpenWebViewFragment.newInstance(user_id, mType, "me");
                fragmentList.add(protectOpenWebViewFragment);
            } else if ("car/list".equalsIgnoreCase(mallDataBean.getAction())) {
                fragmentList.add(new BuyCarFragment());
            } else {
                fragmentList.add(StorePackFragment.newInstance(mallDataBean));
            }
        }
        initPager();
        // With three or more tabs, the third (index 2) starts selected; with one or two tabs, the
        // first stays selected.
        if (fragmentList.size() >= 3) {
            vp_car_pack_vip.setCurrentItem(2);
        }
        // This runs after the default choice, so ward/create overrides it. For example, tabs [vip,
        // ward, car] select index 1. If several tabs match, the last one wins.
        if (current_item != null && current_item.equals("ward/create")) {
            for (int i = 0; i < fragmentList.size(); i++) {
                if (fragmentList.get(i) instanceof ProtectOpenWebViewFragment) {
                    vp_car_pack_vip.setCurrentItem(i);
                }
            }
        }

    }

    private void initPager() {
        // The adapter keeps a reference to fragmentList, not a copy.
        myFragmentPageAdapter.addAll(fragmentList);
        myFragmentPageAdapter.notifyDataSetChanged();
        tab_indicator.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
        }
    }

    private class MyFragmentPageAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragmentList;

        public MyFragmentPageAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addAll(List<Fragment> fragmentList) {
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null when there is no list; getCount is then 0, so the pager asks for no
            // items.
            if (fragmentList == null || fragmentList.size() == 0) {
                return null;
            }
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList != null && fragmentList.size() != 0 ? fragmentList.size() : 0;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes notifyDataSetChanged drop and recreate every page instead of
            // keeping the existing ones.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexes pageTitle, which holds one title for each fragment.
            return pageTitle.get(position);
        }

    }

    @Override
    public void finish (){
        // Runs for the back button and for any other finish call, so the fragment is destroyed
        // before the activity finishes.
        if (protectOpenWebViewFragment != null) {
            protectOpenWebViewFragment.destroy();
        }
        super.finish();
    }
}
