/*
 * Shows the coin balance and a paged list of coin log entries, filtered by a header radio group
 * into the flow values all, out and in. Radio changes, pull-to-refresh and load-more all go
 * through initData, which builds the request from the shared flow and page fields. The response
 * sets the balance, replaces the rows on page 1 and appends them on later pages, and any failure
 * steps page back. onCreate either checks the "in" radio, whose listener sends the first request,
 * or calls initData directly.
 */
package com.pelvonor.chat.modules.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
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
import com.github.jdsjlzx.view.ArrowRefreshHeader;
import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Coin_log_list;
import com.pelvonor.chat.modules.me.adapter.ScoreAndMoneyDetailAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import org.json.JSONObject;

public class CoinsDetailActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener,
        View.OnClickListener, RadioGroup.OnCheckedChangeListener {
    private LRecyclerView mLRecyclerView;
    private ScoreAndMoneyDetailAdapter mAdapter;
    private TextView totalCoins;
    private View mInflate;
    private LinearLayout mFooterView;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * True only from onLoadMore until its response or failure is handled; it selects the range
     * notification and the empty-page step-back.
     */
    private boolean isPullUpRefresh;
    private SimpleItemAnimator mItemAnimator;

    /**
     * Page number of the last request, starting at 1; the refresh and radio paths reset it to 1.
     */
    private int page = 1;
    private boolean isFirstLoad = true;
    /**
     * Sent as the flow query value and changed only by onCheckedChanged; the default "all" matches
     * rd1.
     */
    private String flow = "all";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_score_detail);
        setStatusBarColor(R.color.me_gold_bg);
        initView();
        initListener();
        // Checking rd3 makes onCheckedChanged set flow to "in" and load page 1, so initData is not
        // also called on this path, which would send a second request.
        String intentFLow = getIntent().getStringExtra("flow");
        if(intentFLow != null && intentFLow.equalsIgnoreCase("in")) {
            // getHeaderView returns the header that addHeadView attached during initView, so
            // initView must run before this line.
            RadioButton radioButton = (RadioButton) mLRecyclerViewAdapter.getHeaderView().findViewById(R.id.rd3);
            radioButton.setChecked(true);
        }else{
            initData();
        }
    }

    private void initView() {
        totalCoins = (TextView) findViewById(R.id.total_amout);
        mLRecyclerView = (LRecyclerView) findViewById(R.id.lrv_money_detail);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ScoreAndMoneyDetailAdapter(this, 1);
        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        mItemAnimator.setSupportsChangeAnimations(false);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerView.setHasFixedSize(true);
        // The content view is passed only as the parent for layout params; attachToRoot is false,
        // so the footer is attached later as an adapter footer.
        mInflate = LayoutInflater.from(this).inflate(R.layout.layout_recyclerview_footer_loading,
                (ViewGroup) findViewById(android.R.id.content), false);
        mFooterView = (LinearLayout) mInflate.findViewById(R.id.ll_loading_view);
        mLRecyclerViewAdapter.addFooterView(mInflate);
        addHeadView();
        ArrowRefreshHeader arrowRefreshHeader = new ArrowRefreshHeader(this);
        arrowRefreshHeader.setProgressStyle(-1);
        mLRecyclerViewAdapter.setRefreshHeader(arrowRefreshHeader);
        // The same ArrowRefreshHeader instance is given to both the adapter and the view.
        mLRecyclerView.setRefreshHeader(arrowRefreshHeader);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
    }

    private void initListener() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.rl_recharge).setOnClickListener(this);
    }

    private void addHeadView() {
        View headView = LayoutInflater.from(this).inflate(R.layout.item_money_head, null);
        ((RadioGroup) (headView.findViewById(R.id.rg_detail))).setOnCheckedChangeListener(this);
        mLRecyclerViewAdapter.addHeaderView(headView);
    }

    private void initData() {
        if (page != 1) {
            mFooterView.setVisibility(View.VISIBLE);
        }
        // Both flow and page come from fields, so a radio change must reset page before this
        // string is built.
        String params = "coins|coin_log_list&type=coins&flow=" + flow + "&page=" + page;
        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Coin_log_list coin_list = JSON.parseObject(response.toString(),
                                    Coin_log_list.class);
                            // getCoins is read before the null check below, so a null parse result
                            // lands in the catch block. The balance is updated on every page, not
                            // only the first.
                            totalCoins.setText(OtherUtils.defaultformatMoney(coin_list.getCoins()));
                            if (page == 1) {
                                mAdapter.clear();
                            }
                            if (!(coin_list == null || coin_list.getCoin_log_list() == null || coin_list.getCoin_log_list().size() == 0)) {
                                mAdapter.addAll(coin_list.getCoin_log_list());
                                if (isFirstLoad) {
                                    isFirstLoad = false;
                                }
                            }
                            if (isPullUpRefresh) {
                                // An empty later page steps page back. Example: page 3 is empty,
                                // so page becomes 2 and the next load-more asks for 3 again.
                                if (coin_list == null || coin_list.getCoin_log_list() == null || coin_list.getCoin_log_list().size() == 0) {
                                    page--;
                                } else {
                                    // Example: 40 rows after adding 20 gives a start of 40 - 20 +
                                    // 1 = 21 and a count of 20.
                                    mLRecyclerViewAdapter.notifyItemRangeChanged(mAdapter.getItemCount() - coin_list.getCoin_log_list().size() + 1, coin_list.getCoin_log_list().size());
                                }
                            } else {
                                mLRecyclerViewAdapter.notifyDataSetChanged();
                            }
                            mLRecyclerView.refreshComplete();
                            mFooterView.setVisibility(View.GONE);
                            isPullUpRefresh = false;
                        } catch (Exception e) {
                            e.printStackTrace();
                            isPullUpRefresh = false;
                            mLRecyclerView.refreshComplete();
                            mFooterView.setVisibility(View.GONE);
                            if (page != 1) {
                                page--;
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Unlike the success path, a failure clears isFirstLoad whether or not any
                        // rows arrived.
                        if (isFirstLoad) {
                            isFirstLoad = false;
                        }
                        isPullUpRefresh = false;
                        mLRecyclerView.refreshComplete();
                        mFooterView.setVisibility(View.GONE);
                        if (page != 1) {
                            page--;
                        }
                    }
                });
        // A 5000 ms first timeout, up to 3 retries, and Volley's multiplier of 1 adds the current
        // timeout each time: 5, 10, 20 and 40 seconds.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_recharge:
                Intent chongBiIntent = new Intent(this, RechargeActivity.class);
                // The recharge screen is told where it was opened from, with type 2.
                chongBiIntent.putExtra("from", CreateInType.COINS_DETAIL.getValue());
                chongBiIntent.putExtra("type", 2);
                startActivity(chongBiIntent);
                break;
        }
    }

    @Override
    public void onLoadMore() {
        isPullUpRefresh = true;
        page++;
        initData();
    }

    @Override
    public void onRefresh() {
        page = 1;
        initData();
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
            case R.id.rd1:
                flow = "all";
                page = 1;
                initData();
                break;
            case R.id.rd2:
                flow = "out";
                page = 1;
                initData();
                break;
            case R.id.rd3:
                flow = "in";
                page = 1;
                initData();
                break;
        }
    }
}
