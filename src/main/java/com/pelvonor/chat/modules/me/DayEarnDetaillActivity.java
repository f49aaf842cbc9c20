/*
 * Lists the incoming coin log entries for one day, page by page, in a pull-to-refresh list; the
 * day comes from the launching Intent's "date" extra. onCreate reads the date, builds the views
 * and sends the first request. onRefresh resets page to 1 and onLoadMore advances it, and both
 * send the next request through initData. The response handler replaces the rows for page 1,
 * appends them for later pages, and steps page back when a later page comes back empty or the
 * request fails.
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
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Coin_log_list;
import com.pelvonor.chat.modules.me.adapter.ScoreAndMoneyDetailAdapter;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONObject;

public class DayEarnDetaillActivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener,
        View.OnClickListener {


    private LRecyclerView mLRecyclerView;
    private ScoreAndMoneyDetailAdapter mAdapter;
    private View mInflate;
    private LinearLayout mFooterView;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * True only from onLoadMore until its response or failure is handled; it picks the range
     * notification and the empty-page step-back.
     */
    private boolean isPullUpRefresh;
    private SimpleItemAnimator mItemAnimator;

    /**
     * Page number of the last request, starting at 1; onRefresh resets it and load-more failures
     * step it back.
     */
    private int page = 1;
    private boolean isFirstLoad = true;

    /**
     * Stays null when there is no Intent or no "date" extra; string concatenation then puts the
     * text "null" into the query.
     */
    private String date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if(intent != null) {
            date = intent.getStringExtra("date");
        }
        // The date is read before the views are built, since initData in the next steps needs it
        // for the first request.
        setContentView(R.layout.activity_day_earn_detail);
        initView();
        initData();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title)).setText("日赚详情");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        mLRecyclerView = (LRecyclerView) findViewById(R.id.lrv_money_detail);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ScoreAndMoneyDetailAdapter(this, 2);
        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        mItemAnimator.setSupportsChangeAnimations(false);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerView.setHasFixedSize(true);
        mInflate = LayoutInflater.from(this).inflate(R.layout.layout_recyclerview_footer_loading,
                (ViewGroup) findViewById(android.R.id.content), false);
        mFooterView = (LinearLayout) mInflate.findViewById(R.id.ll_loading_view);
        mLRecyclerViewAdapter.addFooterView(mInflate);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
    }

    private void initData() {
        if (page != 1) {
            mFooterView.setVisibility(View.VISIBLE);
        }
        // The flow is fixed to in, and only page changes between requests for the same day.
        String params = "coin_log_list&&day=" + date + "&flow=in&page=" + page;
        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Coin_log_list coin_list = JSON.parseObject(response.toString(),
                                    Coin_log_list.class);
                            // Page 1 (first load or refresh) replaces the rows; later pages add to
                            // them.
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
                                // The range notice is sent whenever the list object exists, even
                                // when it is empty. Example: 20 rows after adding 5 gives a start
                                // of 20 - 5 + 1 = 16 and a count of 5; an empty page gives a count
                                // of 0.
                                if (coin_list != null && coin_list.getCoin_log_list() != null) {
                                    mLRecyclerViewAdapter.notifyItemRangeChanged(mAdapter.getItemCount() - coin_list.getCoin_log_list().size() + 1, coin_list.getCoin_log_list().size());
                                }
                                // An empty or missing later page steps page back, so the next
                                // load-more asks for the same page number again.
                                if (coin_list == null || coin_list.getCoin_log_list() == null || coin_list.getCoin_log_list().size() == 0) {
                                    page--;
                                }
                            }
                            else {
                                // Refreshes and the first load redraw the whole list rather than a
                                // range.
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
                        if (isFirstLoad) {
                            isFirstLoad = false;
                        }
                        isPullUpRefresh = false;
                        mLRecyclerView.refreshComplete();
                        mFooterView.setVisibility(View.GONE);
                        // Page 1 is never stepped back, so page stays at 1 or higher.
                        if (page != 1) {
                            page--;
                        }
                    }
                });
        // A 5000 ms first timeout and up to 3 retries; with multiplier 1, Volley adds the current
        // timeout on each retry, giving waits of 5, 10, 20 and 40 seconds.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        // Only the back button is registered with this listener, so any other id falls through and
        // does nothing.
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // The flag is set before initData so the response takes the append path.
        isPullUpRefresh = true;
        page++;
        initData();
    }

    @Override
    public void onRefresh() {
        // The current rows stay until the page-1 response clears them.
        page = 1;
        initData();
    }
}
