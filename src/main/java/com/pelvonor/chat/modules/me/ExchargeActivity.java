/*
 * Runs the withdrawal screen. Each resume reloads the user's balance, withdrawal rules,
 * verification state and support id, while a paged list below is filled from the black_list field
 * of the same user-info endpoint. The withdraw button sends one create request, and on success it
 * reloads the user info so the balance shown updates. initView must run before any list load,
 * because initRank touches the footer and adapter that initView builds. isFirstLoad is shared by
 * initData and lazyLoad, so the loading popup and the automatic first page each happen once;
 * paging state lives in page and isPullUpRefresh.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopConfirmView;
import com.pelvonor.chat.customview.PopInfoView;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Black_list;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.me.adapter.IncomeRankAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import org.json.JSONObject;

//提现
public class ExchargeActivity extends BaseActivity implements
        View.OnClickListener, OnRefreshListener, OnLoadMoreListener {

    private LRecyclerView mLRecyclerView;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private IncomeRankAdapter adapter;
    /**
     * Next page to request, starting at 1. onLoadMore increments it before the request, and the
     * listeners step it back when that page brings nothing or fails, so the same page is asked for
     * again.
     */
    private int page = 1;
    /**
     * Stays true from creation until the first user-info request starts or the first list response
     * arrives. initData uses it to show the loading popup once, and lazyLoad uses it to load the
     * first page once.
     */
    private boolean isFirstLoad = true;
    /**
     * Set only at the end of initView, after the list, adapter and footer exist, so lazyLoad
     * cannot start a request that would touch views not yet built.
     */
    private boolean isPrepared;
    private LinearLayoutManager mLayout;
    /**
     * True only while a load-more request is pending; it makes the response notify just the
     * appended range instead of the whole data set.
     */
    private boolean isPullUpRefresh;
    private View mInflate;
    /**
     * Loading row inside the footer layout; initRank shows it for pages after the first and hides
     * it when any response or error arrives.
     */
    private LinearLayout mLl_recyclerview_anim;
    private TextView mTv_goto_authname;
    private TextView mTv_remind;
    private TextView mRecharge_rule_info;//提现规则

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.me_excharge_activity);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the balance and verification state are refreshed
        // after the user comes back from AuthNameActivity or ExchargeCoinsActivity.
        initData();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title)).setText("提现");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtnImg).setVisibility(View.GONE);
        findViewById(R.id.topBarRightBtnTxt).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.topBarRightBtnTxt)).setText("客服");
        mTv_goto_authname = (TextView) findViewById(R.id.tv_goto_authname);
        mTv_remind = (TextView) findViewById(R.id.tv_remind);
        mRecharge_rule_info = (TextView) findViewById(R.id.recharge_rule_info);
        findViewById(R.id.getsmsBtn).setOnClickListener(this);
        findViewById(R.id.exchargeCoinsBtn).setOnClickListener(this);
        mLRecyclerView = (LRecyclerView) findViewById(R.id.lrv_income_rank);
        // 设置 LinearLayoutManager
        mLayout = new LinearLayoutManager(this);
        mLRecyclerView.setLayoutManager(mLayout);
        // 设置适配器
        adapter = new IncomeRankAdapter(this);
        // The library adapter wraps IncomeRankAdapter and carries the footer; change notifications
        // go through it, while list data changes go through adapter.
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        // 设置 RecyclerView 的固定大小
        mLRecyclerView.setHasFixedSize(true);
        // 设置底部加载.
        mInflate = View.inflate(this, R.layout.layout_recyclerview_footer_loading, null);
        mLl_recyclerview_anim = (LinearLayout) mInflate.findViewById(R.id.ll_loading_view);
        mLRecyclerViewAdapter.addFooterView(mInflate);
        mLRecyclerViewAdapter.removeFooterView(mInflate);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
        isPrepared = true;
        // Called inside onCreate so the first list page is requested before onResume's initData
        // clears isFirstLoad; called any later, it would return without loading.
        lazyLoad();
    }

    private void initData() {
        // isFirstLoad is cleared synchronously here, so later resumes refresh without the popup.
        if (isFirstLoad) {
            PopLoading.getInstance().setText("加载中").show(this);
            isFirstLoad = false;
        }
        // Pipe-separated names of the user fields the endpoint should return; auth decides the
        // verification hint below and staff_uid drives the support button.
        String params = "avatar|nickname|rmb|money|rmb_rate|withdraw_info|auth|staff_uid";
        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    PopLoading.getInstance().hide(ExchargeActivity.this);
                    // Stored in the user field from BaseActivity so the support button in onClick
                    // can read staff_uid later; until this response arrives that button does
                    // nothing.
                    user = JSON.parseObject(jsonObject.toString(), User.class);
                    ((TextView) (findViewById(R.id.tv_money_num))).setText(OtherUtils.format3Num(user.getRmb()));
                    // If getWithdraw_info() returns null, the exception is caught below, and the
                    // verification hint views are left as they were from the layout or the last
                    // load.
                    mRecharge_rule_info.setText(user.getWithdraw_info().getInfo());


                    // A null auth means not verified, so the hint and a link to AuthNameActivity
                    // are shown; the link's listener is attached only in this branch.
                    if (user.getAuth() != null) {
                        mTv_remind.setVisibility(View.INVISIBLE);
                        mTv_goto_authname.setVisibility(View.INVISIBLE);
                    } else {
                        mTv_remind.setVisibility(View.VISIBLE);
                        mTv_goto_authname.setVisibility(View.VISIBLE);
                        mTv_goto_authname.setOnClickListener(ExchargeActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                PopLoading.getInstance().hide(ExchargeActivity.this);
            }
        });

        // The first timeout is 5 s with up to 3 retries. With multiplier 1.0, Volley doubles the
        // timeout on each retry, so the attempts wait 5, 10, 20 and 40 s.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.getsmsBtn://提现
                initExcharge();
                break;
            case R.id.exchargeCoinsBtn:
                startActivity(new Intent(ExchargeActivity.this, ExchargeCoinsActivity.class));
                break;
            case R.id.tv_goto_authname:
                startActivity(new Intent(ExchargeActivity.this, AuthNameActivity.class));
                break;

            case R.id.topBarRightBtn:
                // Nothing happens until user info has loaded with a non-empty staff_uid.
                if (user != null && user.getStaff_uid() != null && !user.getStaff_uid().isEmpty()) {
                    // The id's length picks the channel. An id shorter than 9 characters, such as
                    // "10001", opens an in-app chat with a fixed name and the logo under the asset
                    // host. An id of 9 or more characters, such as "123456789", goes to
                    // OtherUtils.openQQ.
                    if (user.getStaff_uid().length() < 9) {
                        ChatActivity.navToChat(this, user.getStaff_uid(), "官方客服", ApiUtils.getAssetHost() + "assets/logo/512.png");
                    } else {
                        OtherUtils.openQQ(this, user.getStaff_uid());
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 提币
     */
    private void initExcharge() {
        String url = ApiUtils.getApiWithdrawCreate();
        // Sent as a GET, because the JSONObject argument is null; no amount or other parameter is
        // added to the URL here.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // Each field defaults to an empty string when absent, so the equals call and
                    // the String switch below never see null; a switch on a null String would
                    // throw.
                    String err_code = "";
                    if (jsonObject.has("err_code")) {
                        err_code = jsonObject.getString("err_code");
                    }
                    String err_msg = "";
                    if (jsonObject.has("err_msg")) {
                        err_msg = jsonObject.getString("err_msg");
                    }
                    String status = "";
                    if (jsonObject.has("status")) {
                        status = jsonObject.getString("status");
                    }
                    String msg = "";
                    if (jsonObject.has("msg")) {
                        msg = jsonObject.getString("msg");
                    }
                    if (status.equals("ok")) {
                        if (msg != null && !msg.trim().isEmpty()) {
                            PopInfoView.getInstance()
                                    .setText(msg)
                                    .show(ExchargeActivity.this);
                        }
                        // Reloads user info so the displayed balance reflects the withdrawal.
                        initData();
                    } else {
                        switch (err_code) {
                            // Both codes lead to the same dialog, which shows err_msg as sent; its
                            // confirm button, labelled 去设置, opens AuthNameActivity.
                            case "no_auth":
                            case "no_bank_id":
                                PopConfirmView.getInstance()
                                        .setText(err_msg)
                                        .setYesClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                startActivity(new Intent(ExchargeActivity.this, AuthNameActivity.class));
                                            }
                                        })
                                        .setYesText("去设置")
                                        .show(ExchargeActivity.this);
                                break;
                            default:
                                // err_msg cannot be null here because of its default, so any other
                                // or missing code shows err_msg, which is empty text when the key
                                // was absent.
                                if (err_msg != null) {
                                    PopInfoView.getInstance()
                                            .setText(err_msg)
                                            .show(ExchargeActivity.this);
                                }
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // The request may already have reached the server, so the message asks the user to
                // check the withdrawal result later.
                PopInfoView.getInstance()
                        .setText("网络异常，请稍后查看提现结果")
                        .show(ExchargeActivity.this);
            }
        });

        // Same timeout as the user-info call, but a timed-out withdrawal request is not
        // sent again.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts from page 1; the response clears the adapter before adding and
        // redraws the whole list.
        page = 1;
        initRank();
    }

    @Override
    public void onLoadMore() {
        // The flag must be set before initRank so that the response takes the append branch.
        isPullUpRefresh = true;
        page++;
        initRank();
    }

    protected void lazyLoad() {
        // Loads only once: after initView has built the views, while the activity is not
        // finishing, and before isFirstLoad has been cleared.
        if (!isPrepared || isFinishing() || !isFirstLoad) {
            return;
        }

        initRank();
    }

    /**
     * 黑名单列表
     */
    protected void initRank() {
        if (page != 1) {
            mLl_recyclerview_anim.setVisibility(View.VISIBLE);
        }
        // Same user-info endpoint as initData, with the field name followed by a page query; page
        // 3 gives "black_list&page=3".
        String params = "black_list&page=" + page;
        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    Black_list fans_list = JSON.parseObject(jsonObject.toString(),
                            Black_list.class);
                    // Page 1 replaces the list; later pages append to it.
                    if (page == 1) {
                        adapter.clear();
                    }
                    if (!(fans_list == null || fans_list.getBlack_list() == null || fans_list
                            .getBlack_list().size() == 0)) {

                        adapter.addAll(fans_list.getBlack_list());
                    }
                    if (isPullUpRefresh) {
                        // The range starts at the item count minus the new items plus one. With 10
                        // rows held and 10 added, the count is 20, so rows 11 to 20 are notified.
                        if (fans_list != null && fans_list.getBlack_list() != null)
                        mLRecyclerViewAdapter.notifyItemRangeChanged(
                                adapter.getItemCount() - fans_list.getBlack_list().size() + 1,
                                fans_list.getBlack_list().size());
                        // An empty page moves page back so the next load-more asks for it again.
                        // If page 4 comes back empty, page becomes 3, and the next onLoadMore
                        // requests 4.
                        if (fans_list == null || fans_list.getBlack_list() == null || fans_list.getBlack_list().size() == 0)
                            page--;
                    } else {
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                    }
                    // Ends the list view's refresh or load-more state whatever the result.
                    // Clearing isFirstLoad here makes any later lazyLoad call return early.
                    mLRecyclerView.refreshComplete();
                    mLl_recyclerview_anim.setVisibility(View.GONE);
                    isFirstLoad = false;
                    isPullUpRefresh = false;
                } catch (Exception e) {
                    // An exception thrown before refreshComplete skips the resets after it, so the
                    // flags and loading indicators stay as they were set.
                    e.printStackTrace();
                }
            }

        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError volleyError) {
                isFirstLoad = false;
                isPullUpRefresh = false;
                mLRecyclerView.refreshComplete();
                mLl_recyclerview_anim.setVisibility(View.GONE);
                // Undoes onLoadMore's increment so the failed page is requested again next time; a
                // failed page 1 stays at 1.
                if (page != 1)
                    page--;
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }
}
