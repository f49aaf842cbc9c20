/*
 * Hosts a two-page pager for buying coins (page 0) and opening VIP (page 1), and keeps the tab
 * labels and underlines in step with the page shown, whether it was chosen by a tab click, a swipe
 * or the "pagerPosition" extra. Intent extras are read before the layout is built, because the
 * coin fragment is created with the "from" value. On start it fetches the user's staff_uid so the
 * top-right button can open a support chat. A payment result returned by a child activity is
 * reported as a toast.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.NoScrollViewPager;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.me.fragment.OpenVipFragment;
import com.pelvonor.chat.modules.me.fragment.RechargeCoinsFragment;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {

    private NoScrollViewPager viewPagerVipRecharge;
    private RechargeCoinsFragment rechargeCoinsFragment;
    private OpenVipFragment openVipFragment;
    private ArrayList<Fragment> fragmentList;
    private TextView tv_charge_coins;
    private TextView tv_open_vip;
    private TextView tv_money;
    /**
     * Passed to RechargeCoinsFragment.newInstance; stays empty when the intent has no "from"
     * extra, because a null extra is skipped.
     */
    private String created_in = "";
    private int type;
    private int pagerPosition; //传递的默认pager位置
    /**
     * Null until the initData request succeeds; the support button does nothing while it is null.
     */
    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras must be read before initPager runs, since both the coin fragment and the starting
        // page depend on them.
        Intent intent = getIntent();
        if (intent != null) {
            type = intent.getIntExtra("type", 1);
            if (intent.getStringExtra("from") != null) {
                created_in = intent.getStringExtra("from");
            }
            pagerPosition = intent.getIntExtra("pagerPosition",0);
        }

        setContentView(R.layout.activity_recharge);
        hideStatusBar();
        View topview = findViewById(R.id.activity_recharge_top);
        // From KitKat up the top bar is made tall enough to cover the status bar area as well:
        // 44dp plus the status bar height, e.g. 132 + 72 = 204 px at density 3 with a 72 px status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) topview.getLayoutParams();
            layoutParams.height = OtherUtils.dpToPx(44) + ScreenUtil.getStatusBarHeight(this);
            topview.setLayoutParams(layoutParams);
        }
        viewPagerVipRecharge = findViewById(R.id.viewpager_charge_and_openVip);
        findViewById(R.id.ll_charge_coin).setOnClickListener(this);
        findViewById(R.id.ll_open_vip).setOnClickListener(this);
        tv_charge_coins = findViewById(R.id.tv_charge_coins);
        tv_open_vip = findViewById(R.id.tv_open_vip);
        initPager();
        initView();
        // The listener is added after initPager's setCurrentItem, so the starting tab style comes
        // from initPager's own explicit calls.
        viewPagerVipRecharge.addOnPageChangeListener(new MyPageChangeListener());
    }

    private void initPager() {
        fragmentList = new ArrayList<>();
        rechargeCoinsFragment = RechargeCoinsFragment.newInstance(created_in);
        openVipFragment = new OpenVipFragment();
        fragmentList.add(rechargeCoinsFragment);
        fragmentList.add(openVipFragment);
        MyFragmentPageAdapter myFragmentPageAdapter = new MyFragmentPageAdapter(getSupportFragmentManager(), fragmentList);
        viewPagerVipRecharge.setAdapter(myFragmentPageAdapter);

        //根据pagerPosition判断显示哪个界面
        if (pagerPosition == 0) {
            viewPagerVipRecharge.setCurrentItem(0);
            setPageChargeCoins();
        }else if (pagerPosition == 1) {
            viewPagerVipRecharge.setCurrentItem(1);
            setPageOpenVip();
        }else {
            viewPagerVipRecharge.setCurrentItem(0);
            setPageChargeCoins();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        setStatusBarStyle(R.color.white,true,false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Hides the loading popup so it does not outlive the screen while the staff_uid request is
        // still pending.
        PopLoading.getInstance().hide(this);
    }

    private void initView() {
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtnTxt).setOnClickListener(this);
        initData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.ll_charge_coin:
                setPageChargeCoins();
                viewPagerVipRecharge.setCurrentItem(0);
                break;
            case R.id.ll_open_vip:
                setPageOpenVip();
                viewPagerVipRecharge.setCurrentItem(1);
                break;
            case R.id.topBarRightBtnTxt://客服
                // Does nothing until a non-empty staff_uid has loaded.
                if (mUser == null || mUser.getStaff_uid() == null || mUser.getStaff_uid().isEmpty()) {
                    return;
                }
                // Ids shorter than 9 characters, e.g. "12345678", open the in-app chat; 9 or more,
                // e.g. "123456789", are handed to OtherUtils.openQQ instead.
                if(mUser.getStaff_uid().length() < 9){
                    ChatActivity.navToChat(this, mUser.getStaff_uid(), "官方客服", ApiUtils.getAssetHost() + "assets/logo/512.png");
                }else {
                    OtherUtils.openQQ(this,mUser.getStaff_uid());
                }
                break;
        }
    }

    /**
     * Highlights the coin tab and shows only its underline; setPageOpenVip is its mirror, and
     * these two methods are the only places that style the tabs.
     */
    private void setPageChargeCoins() {
        tv_charge_coins.setTextColor(getResources().getColor(R.color.me_edit_select_from_bg));
        tv_open_vip.setTextColor(getResources().getColor(R.color.white60));
        findViewById(R.id.iv_line_charge).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_line_open_vip).setVisibility(View.INVISIBLE);
    }

    private void setPageOpenVip() {
        tv_open_vip.setTextColor(getResources().getColor(R.color.colorControlNormal));
        tv_charge_coins.setTextColor(getResources().getColor(R.color.white60));
        findViewById(R.id.iv_line_open_vip).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_line_charge).setVisibility(View.INVISIBLE);
    }

    /**
     * <p>
     * 支付结果: resultCode 为 "success" 时表示成功
     * </p>
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With no data the method returns before super.onActivityResult is reached.
        if (data == null) {
            return;
        }
        String respCode = data.getStringExtra("resultCode");
        // Only a "resultCode" string extra equal to "success", ignoring case, counts as paid; a
        // missing or empty one shows the not-paid toast. The int resultCode parameter is not
        // consulted.
        if (!TextUtils.isEmpty(respCode) && respCode.equalsIgnoreCase("success")) {
            ToastUtils.getInstance().showToast(this, "支付成功", 1);
        } else {
            ToastUtils.getInstance().showToast(this, "未支付",1);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * <p>
     * 获取客服账号
     * </p>
     */
    public void initData() {
        // The popup is hidden in both the success and the error listener, and again in onPause.
        PopLoading.getInstance().setText("加载中").show(this);
        final String params = "staff_uid";
        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    PopLoading.getInstance().hide(RechargeActivity.this);
                    // fastjson maps the response onto User; if parsing throws, mUser keeps its
                    // previous value and the error is only printed.
                    mUser = JSON.parseObject(jsonObject.toString(), User.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                PopLoading.getInstance().hide(RechargeActivity.this);
            }
        });
        // 5000 ms timeout with up to 3 retries; a multiplier of 1.0 keeps every attempt at 5000
        // ms, so there are at most 4 attempts.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private class MyFragmentPageAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragmentList;

        public MyFragmentPageAdapter(FragmentManager fm, List<Fragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            // Returns null for a null or empty list; otherwise it indexes directly, so position
            // must be below getCount.
            return fragmentList != null && fragmentList.size() != 0 ? fragmentList.get(position) : null;
        }

        @Override
        public int getCount() {
            return fragmentList != null && fragmentList.size() != 0 ? fragmentList.size() : 0;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager drop and re-create every page whenever the adapter is
            // notified of a change.
            return POSITION_NONE;
        }
    }

    class MyPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the tab styling in step when the page changes by swipe or by setCurrentItem;
            // any position other than 0 is styled as the VIP page.
            if (position == 0) {
                setPageChargeCoins();
            } else {
                setPageOpenVip();
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

}
