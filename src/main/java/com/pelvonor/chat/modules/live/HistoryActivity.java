/*
 * Shows a paged list of previously watched live rooms, fetched with Volley and displayed in an
 * LRecyclerView that supports pull-to-refresh and load-more. onCreate builds the views once, then
 * initData requests whatever page the shared page field holds. onRefresh resets that field to 1
 * and onLoadMore increments it before calling initData again. Every response path hides the
 * loading indicators, ends the refresh state and calls noDataLayoutIsShow, so the empty view
 * always follows the adapter's item count.
 */
package com.pelvonor.chat.modules.live;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.live.adapter.LiveHistoryAdapter;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONObject;

/**
 * 历史观看界面
 */
public class HistoryActivity extends BaseActivity implements View.OnClickListener, OnRefreshListener, OnLoadMoreListener {
    //数据适配器
    private LiveHistoryAdapter mLiveHistoryAdapter;

    private LRecyclerView mLv_list_history_history;
    /**
     * 1-based page index sent to the server. It is reset by onRefresh, raised by onLoadMore and
     * lowered again by the error path when above 1.
     */
    private int page = 1;
    private LinearLayout mLl_loading_view;
    private RelativeLayout mRl_loading;
    private AnimationDrawable mDrawable;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;

    private View mEmptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.history_activity);
        // initView must run first, because initData uses the adapter and footer view it creates.
        initView();
        initData();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mRl_loading = (RelativeLayout) findViewById(R.id.vs_history_loading);

        ImageView mIv_loading = (ImageView) findViewById(R.id.iv_loading);

        if (mIv_loading != null) {
            // mDrawable stays null if the loading image is absent from the layout, and loadingView
            // checks for that.
            mDrawable = (AnimationDrawable) mIv_loading.getBackground();
        }

        ((TextView) findViewById(R.id.title)).setText("访问记录");

        //隐藏右侧按钮，获取页面返回按钮并设置监听到当前点击事件类文件
        findViewById(R.id.topBarRightBtn).setVisibility(View.GONE);
        findViewById(R.id.backBtn).setOnClickListener(this);

        mLv_list_history_history = (LRecyclerView) findViewById(R.id.lv_history_history);

        //设置监听到当前刷新loadMore
        mLv_list_history_history.setOnRefreshListener(this);
        mLv_list_history_history.setOnLoadMoreListener(this);

        mLv_list_history_history.setLayoutManager(new LinearLayoutManager(this));

        mLiveHistoryAdapter = new LiveHistoryAdapter(this);//数据适配器
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mLiveHistoryAdapter);//数据展示适配器
        mLv_list_history_history.setAdapter(mLRecyclerViewAdapter);
        mLv_list_history_history.setHasFixedSize(true);

        // The content view is passed only so the footer gets proper layout params; with false it
        // is not attached there but added to the wrapper adapter below.
        View mInflate = LayoutInflater.from(this).inflate(R.layout.layout_recyclerview_footer_loading, (ViewGroup) findViewById(android.R.id.content), false);

        mLl_loading_view = (LinearLayout) mInflate.findViewById(R.id.ll_loading_view);
        mLRecyclerViewAdapter.addFooterView(mInflate);

        ViewStub mVsEmptyView = (ViewStub) findViewById(R.id.vs_history_no_data);
        // A ViewStub can be inflated only once, so it is inflated here and hidden, leaving
        // mEmptyView ready for noDataLayoutIsShow to toggle.
        mEmptyView = mVsEmptyView.inflate();
        mEmptyView.setVisibility(View.GONE);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The full-screen animation appears only while the list is empty; when items are present,
        // a load-more shows just the footer spinner.
        if (mLiveHistoryAdapter.getItemCount() == 0)
            loadingView(true);

        if (page != 1) {
            mLl_loading_view.setVisibility(View.VISIBLE);
        }

        // For example, page 3 produces the query "live_list_history&page=3".
        String params = "live_list_history&page=" + page;
        String url = ApiUtils.getApiUserInfo(params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            loadingView(false);

                            // The body is parsed and merged only when showErrorCode returns false;
                            // the cleanup below runs either way.
                            if (!MySingleton.showErrorCode(HistoryActivity.this, response)) {
                                User user = JSON.parseObject(response.toString(), User.class);

                                // Page 1 replaces the list, as after a refresh, while later pages
                                // append to it.
                                if (page ==1)
                                    mLiveHistoryAdapter.clear();

                                if (user != null && user.getLive_list_history() != null && !user.getLive_list_history().isEmpty()) {
                                    mLiveHistoryAdapter.addAll(user.getLive_list_history());
                                }

                                // Notifies the wrapping adapter, which owns the footer as well as
                                // the data items.
                                mLRecyclerViewAdapter.notifyDataSetChanged();
                            }

                            mLv_list_history_history.refreshComplete();
                            mLl_loading_view.setVisibility(View.GONE);
                            noDataLayoutIsShow();
                        } catch (Exception e) {
                            e.printStackTrace();
                            mLv_list_history_history.refreshComplete();
                            mLl_loading_view.setVisibility(View.GONE);
                            noDataLayoutIsShow();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(HistoryActivity.this, error);
                // Rolls back the increment from onLoadMore: if page 3 fails, page returns to 2 and
                // the next load-more asks for 3 again. Page 1 is never lowered.
                if (page > 1)
                    page--;
                loadingView(false);
                mLv_list_history_history.refreshComplete();
                mLl_loading_view.setVisibility(View.GONE);
                noDataLayoutIsShow();
            }
        });

        // 5000 ms timeout, up to 3 retries, backoff multiplier 1, so each retry keeps the same 5 s
        // timeout.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1f));
        MySingleton.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * 显示或隐藏加载动画
     *
     * @param isShow 是否显示
     */
    private void loadingView(boolean isShow) {
        if (mRl_loading != null)
            mRl_loading.setVisibility(isShow ? View.VISIBLE : View.GONE);

        if (mDrawable != null) {
            if (isShow) {
                mDrawable.start();
            } else {
                mDrawable.stop();
            }
        }
    }

    /**
     * Shows the empty view with its texts only when the adapter holds no items; otherwise it hides
     * it.
     */
    public void noDataLayoutIsShow() {
        if (mLiveHistoryAdapter.getItemCount() != 0) {
            mEmptyView.setVisibility(View.GONE);
        } else {
            ((TextView) findViewById(R.id.err_title)).setText("没有历史记录");
            ((TextView) findViewById(R.id.err_desc)).setText("您还没有看过任何直播，去找一个喜欢的主播房间看看吧");

            // The retry button in the shared error layout is hidden because this screen offers no
            // action there.
            findViewById(R.id.err_btn).setVisibility(View.GONE);

            mEmptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backBtn:
                finish();
                break;
        }
    }

    /**
     * 视图刷新
     */
    @Override
    public void onRefresh() {
        page = 1;//当前页定义为1
        initData();
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        page++;//当前页递增1
        initData();
    }
}
