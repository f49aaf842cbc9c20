/*
 * Pages through one user's dynamics into a DynamicListAdapter inside a list that scrolls with the
 * home page. Refresh resets page to 1 and load-more advances it. Either way initData sends the
 * current page and keeps it as requestedPage, so a late answer is judged by the page it asked for.
 * An answer for page 1 clears the list first, an empty or failed later page steps page back, and
 * both answer paths end the list's spinner. isFirstLoad turns off after the first answer, success
 * or failure, so lazyLoad sends no second initial request.
 */
package com.pelvonor.chat.modules.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.dynamic.adapter.DynamicListAdapter;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONObject;

/**
 * The dynamics of the home page's user (the page's "uid" extra; 0 is one's own page), newest
 * first, paged, below the profile.
 */
public class HomepageDynamicListFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener {
    /** What DynamicDetailActivity answers when the dynamic at "pos" was deleted there. */
    private static final int REQUEST_DETAIL = 1000;
    /**
     * onActivityResult acts only when both codes match and the result carries "pos"; any other
     * result goes to super alone.
     */
    private static final int RESULT_DELETED = 2000;

    private DynamicListAdapter adapter;
    private LRecyclerViewAdapter listAdapter;
    /**
     * 1-based number of the last page asked for: onRefresh sets it to 1, onLoadMore adds one, and
     * an empty or failed later page takes it back by one.
     */
    private int page = 1;
    /**
     * Set only once initView has built the list, so lazyLoad never runs before adapter and
     * mLRecyclerView exist.
     */
    private boolean isPrepared;
    private boolean isFirstLoad = true;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView(R.layout.recyclerview_fragment, inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        // The home page scrolls as a whole; the list scrolls with it.
        mLRecyclerView.setNestedScrollingEnabled(false);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new DynamicListAdapter(getActivity(), this);
        listAdapter = new LRecyclerViewAdapter(adapter);
        mLRecyclerView.setAdapter(listAdapter);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
        setEmpty("没有动态");
        isPrepared = true;
        lazyLoad();
    }

    /**
     * The page shows this list from the start, so it loads as soon as its view is made.
     */
    @Override
    protected void lazyLoad() {
        if (isPrepared && isFirstLoad) {
            initData();
        }
    }

    private int uid() {
        int uid = getActivity() != null ? getActivity().getIntent().getIntExtra("uid", 0) : 0;
        // A missing extra reads as 0, as does a null activity, and any value not above 0 falls
        // back to the logged-in user's id from PreferenceManager.
        return uid > 0 ? uid : PreferenceManager.getInstance().getUserId();
    }

    @Override
    public void onRefresh() {
        page = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        page++;
        initData();
    }

    private void initData() {
        // The full loading view appears only on an empty list; with rows already shown, refresh
        // and load-more rely on the list's own indicator.
        if (adapter.getItemCount() == 0) {
            showLoadingView();
        }
        // Captured because page can change before the answer arrives, for example when a refresh
        // is sent while page 3 is still loading.
        final int requestedPage = page;
        String url = ApiUtils.getApiUserInfo("dynamic_count|dynamic_list&type=default&uid=" + uid() + "&page=" + requestedPage);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        User row = JSON.parseObject(response.toString(), User.class);
                        // Tests the page this request asked for, not the current field, so each
                        // answer decides its own clearing even when requests overlap.
                        if (requestedPage == 1) {
                            adapter.clear();
                        }
                        if (row != null && row.getDynamic_list() != null && !row.getDynamic_list().isEmpty()) {
                            adapter.addAll(row.getDynamic_list());
                        } else if (requestedPage > 1 && page == requestedPage) {
                            page--;
                        }
                        showHasNetWorkView(adapter.getItemCount() > 0);
                        listAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Placed outside the try so even a parse failure ends the spinner and keeps
                // lazyLoad from loading again.
                isFirstLoad = false;
                mLRecyclerView.refreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                isFirstLoad = false;
                if (requestedPage > 1 && page == requestedPage) {
                    page--;
                }
                mLRecyclerView.refreshComplete();
                showNoNetWorkView(adapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_DETAIL && resultCode == RESULT_DELETED && data != null && data.hasExtra("pos")) {
            adapter.removeData(data.getIntExtra("pos", 0));
        }
    }
}
