/*
 * Shows a two-column grid of nearby users fetched page by page from the "near" user-info request.
 * The LRecyclerView drives the paging: onRefresh sets mPage to 1 and onLoadMore increases it, and
 * both then call initData. The Volley callbacks replace the list on page 1 and append on later
 * pages. When a later page fails or comes back empty, they lower mPage again so the next load-more
 * asks for the same page. initView builds the list, the footer spinner and a scroll listener that
 * pauses Fresco image loading during scrolls, then starts the first load.
 */
package com.pelvonor.chat.modules.index.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.R;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.index.adapter.NearByGridAdapter;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONObject;

/**
 * 主页-活跃（男生）
 */
public class NearByActiveBoyFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener {

    private NearByGridAdapter mNearByGridAdapter;
    /**
     * Wraps the grid adapter so that a footer view can be attached around its items.
     */
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private View mFooterView;
    private LinearLayout ll_loading_view;
    /**
     * The 1-based page that the next request asks for. It is raised before a load-more and lowered
     * after a failed or empty later page, and those paths never take it below 1.
     */
    private int mPage = 1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView(R.layout.fragment_nearby_tab, inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();

        // mLRecyclerView is inherited from BaseLazyFragment, so it is only valid after this
        // assignment in initView.
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
        mNearByGridAdapter = new NearByGridAdapter(getActivity());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mNearByGridAdapter);

        // Two columns, so each row of the grid shows two users.
        mLRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        ((SimpleItemAnimator) mLRecyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        mLRecyclerView.setHasFixedSize(true);

        // The footer is inflated without a parent, so it has no layout params until they are set
        // explicitly below.
        mFooterView = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading, null);
        ll_loading_view = (LinearLayout) mFooterView.findViewById(R.id.ll_loading_view);
        mLRecyclerViewAdapter.addFooterView(mFooterView);
        // Without these params the loading row would not fill the list's width.
        ll_loading_view.setLayoutParams(new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)));
        mLRecyclerView.setLScrollListener(new LRecyclerView.LScrollListener() {
            @Override
            public void onScrollUp() {

            }

            @Override
            public void onScrollDown() {

            }

            @Override
            public void onScrolled(int distanceX, int distanceY) {

            }

            @Override
            public void onScrollStateChanged(int state) {
                // Image fetching is paused while a finger drag or fling is in progress and resumed
                // once scrolling settles. This keeps image decoding from competing with the
                // scroll.
                switch (state) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        Fresco.getImagePipeline().resume();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        Fresco.getImagePipeline().pause();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        Fresco.getImagePipeline().pause();
                        break;
                }
            }
        });
        // The first page is loaded as soon as the view is built, rather than waiting for a later
        // visibility callback.
        lazyLoad();
    }

    @Override
    protected void lazyLoad() {
        initData();
    }

    public void initData() {
        // The full-screen loader is shown only while the list is empty; later pages use the footer
        // spinner instead.
        if (mNearByGridAdapter.getItemCount() == 0) {
            showLoadingView();
        }
        if (mPage != 1) {
            ll_loading_view.setVisibility(View.VISIBLE);
        }
        // For example, when mPage is 3 this becomes "near&page=3&type=hot" and is passed to
        // ApiUtils.getApiUserInfo.
        String api_params = "near" + "&page=" + mPage + "&type=hot";
        String url = ApiUtils.getApiUserInfo(api_params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Remembers the page this response belongs to. For example, if page 3
                        // comes back empty, mPage drops to 2 at the empty check. If an exception
                        // then follows, mPage no longer equals pageBefore, so the catch block does
                        // not lower it a second time.
                        int pageBefore = mPage;
                        try {
                            hideLoadingView();
                            // A false result from showErrorCode is taken as a usable response.
                            if (!MySingleton.showErrorCode(getActivity(), response)) {
                                User user = JSON.parseObject(response.toString(), User.class);
                                // Page 1 replaces the current list, while later pages are appended
                                // to it.
                                if (mPage < 2) {
                                    mNearByGridAdapter.clear();
                                }
                                if (user != null && user.getNear() != null && user.getNear().size() != 0) {
                                    mNearByGridAdapter.addAll(user.getNear());
                                }

                                // An empty page after the first means there is nothing more to
                                // show, so mPage steps back. The next load-more then requests the
                                // same page again.
                                if (user.getNear() == null || user.getNear().size() == 0) {
                                    if (mPage != 1) {
                                        mPage--;
                                    }
                                }

                            } else {
                                if (mPage != 1) {
                                    mPage--;
                                }
                            }

                            // The placeholder state depends on whether any items are shown, and
                            // tapping retry re-runs initData with the current mPage.
                            showNewNoNetWorkView(mNearByGridAdapter.getItemCount() > 0 ? true : false, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    initData();
                                }
                            });
                            // Ends the pull-to-refresh or load-more indicator on the list.
                            mLRecyclerView.refreshComplete();
                            ll_loading_view.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                            mLRecyclerView.refreshComplete();
                            ll_loading_view.setVisibility(View.GONE);
                            if (mPage == pageBefore && mPage != 1) {
                                mPage--;
                            }
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On a network failure the indicators are stopped and the page is rolled back,
                // just as on an error response.
                mLRecyclerView.refreshComplete();
                ll_loading_view.setVisibility(View.GONE);
                if (mPage != 1) {
                    mPage--;
                }
                showNewNoNetWorkView(mNearByGridAdapter.getItemCount() > 0 ? true : false, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        initData();
                    }
                });
            }
        });
        // Uses a 5000 ms timeout with up to 3 retries. The backoff multiplier of 1.0 keeps each
        // retry's timeout at 5000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void onRefresh() {
        mPage = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        mPage++;
        initData();
    }

    @Override
    public void onFragmentRefresh() {
        onRefresh();
        // The list is scrolled to the top only when the wrapped adapter has items, including
        // headers and footers.
        if (mLRecyclerView != null && mLRecyclerView.getAdapter() != null && mLRecyclerView.getAdapter().getItemCount() > 0) {
            mLRecyclerView.scrollToPosition(0);
        }
    }
}
