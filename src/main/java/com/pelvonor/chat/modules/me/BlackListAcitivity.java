/*
 * Fetches the blacklist one page at a time through Volley and shows it in a pull-to-refresh
 * LRecyclerView. The screen switches between a full-screen loading animation, the list, and one
 * layout from a ViewStub that serves as both the empty view and the error view. initView wires up
 * the list, the footer spinner and the listeners, then calls lazyLoad to send the first request.
 * onRefresh resets page to 1 and onLoadMore advances it, and both then call initData. The shared
 * page and isPullUpRefresh fields tell the response handler whether to clear, append or step back,
 * and onLoadFailed undoes a page step so the error button's retry asks for the same page again.
 */
package com.pelvonor.chat.modules.me;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.pelvonor.chat.model.Black_list;
import com.pelvonor.chat.modules.me.adapter.BlackListAdapter;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONObject;

public class BlackListAcitivity extends BaseActivity implements OnRefreshListener, OnLoadMoreListener, View.OnClickListener {

    private BlackListAdapter adapter;
    private AnimationDrawable mDrawable;
    /**
     * Set to true only at the end of initView, and lazyLoad sends no request until it is true.
     */
    private boolean isPrepared;
    private LinearLayout mLl_recyclerview_anim;
    /**
     * Cleared by any handled response or failure, so a later lazyLoad call does not start a second
     * initial load.
     */
    private boolean isFirstLoad = true;
    private LinearLayoutManager mLayout;
    /**
     * Page number of the last request, starting at 1; it is stepped back by one when a later page
     * fails or comes back empty.
     */
    private int page = 1;
    private SimpleItemAnimator mItemAnimator;
    /**
     * True only from onLoadMore until its response is handled; it marks the request as an append
     * rather than a replace.
     */
    private boolean isPullUpRefresh;
    private LRecyclerView mLRecyclerView;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private View mInflate;
    /**
     * Stays null until the ViewStub is first inflated. A ViewStub can be inflated only once, so
     * every later use toggles this view's visibility instead.
     */
    private View mEmptyLayout;
    private RelativeLayout mRl_loading;
    private ImageView mIv_loading;
    private ViewStub mVs_empty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blacklist);
        initView();
    }

    private void initView() {
        ((TextView) findViewById(R.id.title)).setText("黑名单");
        findViewById(R.id.backBtn).setOnClickListener(this);
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        mLRecyclerView = (LRecyclerView) findViewById(R.id.lrv_one_to_one_list);
        mRl_loading = (RelativeLayout) findViewById(R.id.vs_one_to_one_loading);
        mVs_empty = (ViewStub) findViewById(R.id.vs_one_to_one_empty);
        mIv_loading = (ImageView) mRl_loading.findViewById(R.id.iv_loading);
        // The cast requires iv_loading's background to be an AnimationDrawable; the loading and
        // result views start and stop it.
        mDrawable = (AnimationDrawable) mIv_loading.getBackground();
        mLayout = new LinearLayoutManager(this);
        mLRecyclerView.setLayoutManager(mLayout);
        adapter = new BlackListAdapter(this);
        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        // Change animations are turned off so the range notifications after an append do not
        // cross-fade the existing rows.
        mItemAnimator.setSupportsChangeAnimations(false);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerView.setHasFixedSize(true);
        mInflate = View.inflate(this, R.layout.layout_recyclerview_footer_loading, null);
        mLl_recyclerview_anim = (LinearLayout) mInflate.findViewById(R.id.ll_loading_view);
        // The footer's inner mLl_recyclerview_anim is shown only while a page after the first is
        // loading.
        mLRecyclerViewAdapter.addFooterView(mInflate);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);

        // isPrepared must be set before lazyLoad, or its guard would skip this first load.
        isPrepared = true;
        lazyLoad();
    }

    private void showLoadingView() {
        mLRecyclerView.setVisibility(View.GONE);
        if (mEmptyLayout != null) {
            mEmptyLayout.setVisibility(View.GONE);
        }
        mRl_loading.setVisibility(View.VISIBLE);
        mDrawable.start();
    }

    /**
     * Shows the error view after a failed request. Its button is wired to onClick, which retries
     * the failed page.
     */
    private void showNotNetwookView() {
        mDrawable.stop();
        mRl_loading.setVisibility(View.GONE);
        mLRecyclerView.setVisibility(View.VISIBLE);
        if (mEmptyLayout == null) {
            // The first error or empty state inflates the stub; any later one reuses the stored
            // view.
            mEmptyLayout = mVs_empty.inflate();
        } else {
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
        ((TextView) mEmptyLayout.findViewById(R.id.err_title)).setText(R.string.no_network_tips_title);
        ((TextView) mEmptyLayout.findViewById(R.id.err_desc)).setText(R.string.no_network_tips_desc);
        ((TextView) mEmptyLayout.findViewById(R.id.err_btn)).setText(R.string.no_network_tips_btn);
        mEmptyLayout.findViewById(R.id.err_desc).setVisibility(View.VISIBLE);
        mEmptyLayout.findViewById(R.id.err_btn).setVisibility(View.VISIBLE);
        // onClick handles err_btn by retrying, so the button works whether or not the layout was
        // just inflated.
        mEmptyLayout.findViewById(R.id.err_btn).setOnClickListener(this);
    }

    /** Ends the spinners after a failed or refused request and shows the error view. */
    private void onLoadFailed() {
        isFirstLoad = false;
        isPullUpRefresh = false;
        mLRecyclerView.refreshComplete();
        mLl_recyclerview_anim.setVisibility(View.GONE);
        // Example: onLoadMore raised page from 2 to 3 and the request failed, so page goes back to
        // 2, and the retry's onLoadMore asks for 3 again. Page 1 is never stepped below 1.
        if (page != 1) {
            page--;
        }
        showNotNetwookView();
    }

    /**
     * Called after a good response; it picks the list or the empty message by the adapter's item
     * count.
     */
    private void showOnNetwookView() {
        mRl_loading.setVisibility(View.GONE);
        mDrawable.stop();
        if (adapter.getItemCount() != 0) {
            if (mEmptyLayout != null) {
                mEmptyLayout.setVisibility(View.GONE);
            }
            mLRecyclerView.setVisibility(View.VISIBLE);
        } else {
            mLRecyclerView.setVisibility(View.GONE);
            if (mEmptyLayout == null) {
                mEmptyLayout = mVs_empty.inflate();
            } else {
                mEmptyLayout.setVisibility(View.VISIBLE);
            }
            ((TextView) mEmptyLayout.findViewById(R.id.err_title)).setText(R.string.text_no_black_list);
            // The same layout may last have served as the error view, so its description and
            // button are hidden here.
            mEmptyLayout.findViewById(R.id.err_desc).setVisibility(View.GONE);
            mEmptyLayout.findViewById(R.id.err_btn).setVisibility(View.GONE);
        }
    }

    protected void initData() {
        // The full-screen loader is shown only when no rows exist yet; during a refresh the
        // current rows stay visible.
        if (adapter.getItemCount() == 0) {
            showLoadingView();
        }
        if (page != 1) {
            mLl_recyclerview_anim.setVisibility(View.VISIBLE);
        }
        // Only the page changes between requests; ApiUtils.getApiUserInfo turns this parameter
        // string into the request URL.
        String params = "black_list&page=" + page;
        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // When showErrorCode reports a server error, the list is left as it is
                            // and the request is handled as a failed one.
                            if (!MySingleton.showErrorCode(BlackListAcitivity.this, response)) {
                                Black_list fans_list = JSON.parseObject(response.toString(), Black_list.class);

                                // A page-1 response (first load, refresh or retry of page 1)
                                // replaces the rows instead of adding to them.
                                if (page == 1) {
                                    adapter.clear();
                                }
                                if (isPullUpRefresh) {
                                    // An empty later page means nothing more to load; page is
                                    // stepped back so the next load-more asks for the same number.
                                    // Example: page 4 is empty, so page becomes 3 and the next
                                    // onLoadMore requests 4 again.
                                    if (fans_list == null || fans_list.getBlack_list() == null || fans_list.getBlack_list().size() == 0) {
                                        page--;
                                    } else {
                                        adapter.addAll(fans_list.getBlack_list());
                                        // Example: 20 rows plus 10 new ones gives 30, so the range
                                        // starts at 30 - 10 + 1 = 21 and covers 10 items.
                                        mLRecyclerViewAdapter.notifyItemRangeChanged(adapter.getItemCount() - fans_list.getBlack_list().size() + 1, fans_list.getBlack_list().size());
                                    }
                                } else {
                                    if (!(fans_list == null || fans_list.getBlack_list() == null || fans_list.getBlack_list().size() == 0)) {
                                        adapter.addAll(fans_list.getBlack_list());
                                    }
                                }
                                // Runs on every good response, append or not, so the whole list is
                                // redrawn after the range notice.
                                mLRecyclerViewAdapter.notifyDataSetChanged();
                                showOnNetwookView();
                                mLRecyclerView.refreshComplete();
                                mLl_recyclerview_anim.setVisibility(View.GONE);
                                isFirstLoad = false;
                                isPullUpRefresh = false;
                            } else {
                                onLoadFailed();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onLoadFailed();
                    }
                });
        // Volley's DefaultRetryPolicy: a 5000 ms first timeout and up to 3 retries. Multiplier 1
        // adds the current timeout on each retry, so the attempts wait 5, 10, 20 and 40 seconds.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.backBtn:
                finish();
                break;
            case R.id.err_btn:
                // A page above 1 here means a load-more failed and was stepped back, so onLoadMore
                // advances it again; otherwise page 1 is requested anew.
                if (page != 1) {
                    onLoadMore();
                } else {
                    initData();
                }
                break;
        }
    }

    @Override
    public void onLoadMore() {
        // The flag must be set before initData so that the response takes the append path.
        isPullUpRefresh = true;
        page++;
        initData();
    }

    @Override
    public void onRefresh() {
        // The rows are not cleared here; the page-1 response clears them when it arrives, so the
        // old rows stay until then.
        page = 1;
        initData();
    }

    protected void lazyLoad() {
        // isFinishing stops a request from being sent for an activity that is already closing.
        if (isPrepared && !isFinishing() && isFirstLoad) {
            initData();
        }
    }
}
