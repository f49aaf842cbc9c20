/*
 * Shows a paged feed of dynamic posts in a pull-to-refresh list, fetched with Volley and parsed by
 * fastjson into a User whose dynamic list fills DynamicListAdapter. initView wires the
 * LRecyclerView, its footer loading view and the empty-state text for the current type. Resume,
 * pull-down refresh and load-more all set the shared page counter and then call initData. initData
 * builds the request from type, uid and page. On success a first page clears the adapter before
 * rows are appended; on failure the page counter steps back so the next load-more asks for the
 * same page again. isFirstLoad, isPullUpRefresh and requestState carry state from one call to the
 * next and into the asynchronous callbacks.
 */
package com.pelvonor.chat.modules.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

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
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.dynamic.adapter.DynamicListAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.BuriedPointHelper;

import org.json.JSONObject;

public class DynamicListFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener {
    private DynamicListAdapter adapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * One-based page index sent as the page query parameter; onLoadMore increments it, refresh and
     * resume reset it to 1.
     */
    private int page = 1;
    /**
     * Becomes true only at the end of initView; until then lazyLoad returns without fetching.
     */
    private boolean isPrepared = false;
    /**
     * While true, initData shows the full loading view even when the adapter already has rows; it
     * is cleared once a non-empty page arrives or a request fails.
     */
    private boolean isFirstLoad = true;
    /**
     * Marks the pending request as a load-more, so the success handler notifies only the appended
     * range and the page step is undone when nothing comes back.
     */
    private boolean isPullUpRefresh = false;
    /**
     * Zero until a callback runs; every success callback sets 2, and an error sets 1 if an earlier
     * callback had set 1 or 2, otherwise 3.
     */
    private int requestState = 0;
    /**
     * Footer progress view, shown only while a page after the first is loading.
     */
    private LinearLayout mLl_recyclerview_anim;
    /**
     * Sent as the type parameter; "fav" and "follow" get their own empty-state text, and any other
     * value gets the default text with a button that opens DynamicAddActivity.
     */
    private String type = "all";
    private int uid = 0;
    /**
     * Limits the scroll-up buried point to once per fragment instance.
     */
    private boolean scrolled = false;

    /**
     * Returns this for chaining; resetting isFirstLoad makes the next lazyLoad fetch again and
     * shows the loading view.
     */
    public DynamicListFragment setType(String type) {
        this.type = type;
        isFirstLoad = true;
        setEmpty4Type();
        return this;
    }

    public DynamicListFragment setUid(int uid) {
        this.uid = uid;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // lazyLoad runs straight away but only fetches once the fragment is both visible and
        // prepared.
        rootView = createView(R.layout.recyclerview_fragment, inflater, container, savedInstanceState);
        lazyLoad();
        return rootView;
    }

    /**
     * Created on first use, so initView, initData and the response callbacks all share one
     * instance.
     */
    private DynamicListAdapter getAdapter() {
        if (null == adapter) {
            adapter = new DynamicListAdapter(getActivity(), this);
        }
        return adapter;
    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        // Rows refreshed by notifyDataSetChanged are rebound without the change cross-fade.
        mItemAnimator.setSupportsChangeAnimations(false);
        // The wrapper lets LRecyclerView add the footer view around the feed adapter's rows.
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(getAdapter());
        initLayoutManager();
        mLRecyclerView.setHasFixedSize(true);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
        mLRecyclerView.setLScrollListener(new com.github.jdsjlzx.recyclerview.LRecyclerView.LScrollListener() {
            @Override
            public void onScrollUp() {
                if (!scrolled) {
                    scrolled = true;
                    BuriedPointHelper.doBuriedPoint("41");
                }
            }

            @Override
            public void onScrollDown() {

            }

            @Override
            public void onScrolled(int distanceX, int distanceY) {

            }

            @Override
            public void onScrollStateChanged(int state) {

            }
        });
        isPrepared = true;
        // Same mapping as setEmpty4Type, applied here once the view exists.
        switch (type) {
            case "fav":
                setEmpty("没有关注人的动态", "遇到喜欢的人就关注Ta吧，关注后就能在这里看到对方动态了", null, null);
                break;
            case "follow":
                setEmpty("没有粉丝动态", "您粉丝的最新动态都会显示在这里", null, null);
                break;
            default:
                setEmpty("没有动态", "发一条动态，分享此刻心情吧", "去发布", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getContext(), DynamicAddActivity.class));
                    }
                });
        }
    }

    private void setEmpty4Type() {
        switch (type) {
            case "fav":
                setEmpty("没有关注人的动态", "遇到喜欢的人就关注Ta吧，关注后就能在这里看到对方动态了", null, null);
                break;
            case "follow":
                setEmpty("没有粉丝动态", "您粉丝的最新动态都会显示在这里", null, null);
                break;
            default:
                setEmpty("没有动态", "发一条动态，分享此刻心情吧", "去发布", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getContext(), DynamicAddActivity.class));
                    }
                });
        }
    }

    /**
     * Runs its body only while no adapter is set, so calling initView again does not add a second
     * footer; it always returns true.
     */
    private boolean initLayoutManager() {
        if (mLRecyclerView.getAdapter() == null) {
            mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
            // The activity content view supplies layout params for inflation, but the view is
            // attached only as the list footer.
            View mInflate = LayoutInflater.from(getActivity()).inflate(R.layout.layout_recyclerview_footer_loading, (ViewGroup) getActivity().findViewById(android.R.id.content), false);
            mLl_recyclerview_anim = (LinearLayout) mInflate.findViewById(R.id.ll_loading_view);
            mLRecyclerViewAdapter.addFooterView(mInflate);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from page 1, so the list is cleared before the rows are added.
        page = 1;
        initData();
    }

    @Override
    public void onRefresh() {
        page = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        // The flag is set before page++ and initData so the response callback can tell a load-more
        // from a refresh.
        isPullUpRefresh = true;
        page++;
        initData();
        BuriedPointHelper.doBuriedPoint("41");
    }

    @Override
    protected void lazyLoad() {
        if (!isVisible || !isPrepared) {
            return;
        }
        // Later visibility changes do not refetch unless setType has set isFirstLoad again.
        if (isFirstLoad) {
            initData();
        }
    }

    /**
     * The next initData call requests whatever page is set here.
     */
    public void setPage(int page) {
        this.page = page;
    }

    public void scrollTop() {
        if (mLRecyclerView != null) {
            mLRecyclerView.scrollToPosition(0);
        }
    }

    public void initData() {
        // Clears the static flag in DynamicFragment on every request, whichever type this fragment
        // shows.
        DynamicFragment.isFirstLoad = false;
        // The full loading view appears only for an empty list or the first load; other loads rely
        // on the pull indicator or the footer.
        if ((getAdapter().getItemCount() == 0) || isFirstLoad) {
            showLoadingView();
        }

        // Needs initView to have run, because the footer view is assigned in initLayoutManager.
        if (page != 1) {
            mLl_recyclerview_anim.setVisibility(View.VISIBLE);
        }

        // With type "all", uid 0 and page 2 the string is
        // "dynamic_count|dynamic_list&type=all&uid=0&page=2", which ApiUtils.getApiUserInfo turns
        // into the request URL.
        String params = "dynamic_count|dynamic_list&type=" + type + "&uid=" + uid + "&page=" + page;
        String url = ApiUtils.getApiUserInfo(params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // Only a false result from MySingleton.showErrorCode lets the body be
                            // parsed as a User.
                            if (!MySingleton.showErrorCode(getActivity(), response)) {
                                User userRow = JSON.parseObject(response.toString(), User.class);
                                // Clearing happens before the emptiness check, so an empty first
                                // page leaves the list empty.
                                if (page < 2) getAdapter().clear();
                                if (userRow != null && userRow.getDynamic_list() != null && userRow.getDynamic_list().size() != 0) {
                                    getAdapter().addAll(userRow.getDynamic_list());
                                    getAdapter().notifyDataSetChanged();
                                    if (isFirstLoad) {
                                        isFirstLoad = false;
                                    }
                                }
                                // The network view is told whether any rows exist after this page
                                // was applied.
                                showHasNetWorkView(getAdapter().getItemCount() > 0 ? true : false);
                                if (isPullUpRefresh) {
                                    if (userRow != null && userRow.getDynamic_list() != null && userRow.getDynamic_list().size() != 0) {
                                        // With 20 rows after appending 10, the range starts at 20
                                        // - 10 + 1 = 11 and covers 10 items.
                                        mLRecyclerViewAdapter.notifyItemRangeChanged(getAdapter().getItemCount() - userRow.getDynamic_list().size() + 1, userRow.getDynamic_list().size());
                                    } else {
                                        // nothing more to load: stay on the previous page
                                        page = page - 1;
                                    }
                                } else {
                                    // Refreshes and first loads redraw the whole wrapper.
                                    mLRecyclerViewAdapter.notifyDataSetChanged();
                                }
                                mLRecyclerView.refreshComplete();
                                mLl_recyclerview_anim.setVisibility(View.GONE);
                                isPullUpRefresh = false;
                            } else {
                                // A response carrying an error code keeps the list as it was,
                                // ends the loading state and undoes a load-more's page step.
                                mDrawable.stop();
                                mRl_loading.setVisibility(View.GONE);
                                if (isPullUpRefresh) {
                                    page = page - 1;
                                }
                                mLRecyclerView.refreshComplete();
                                mLl_recyclerview_anim.setVisibility(View.GONE);
                                isPullUpRefresh = false;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Set after every success callback, including error-code responses and
                        // parse exceptions caught above.
                        requestState = 2;
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Earlier state 1 or 2 gives 1; state 0 or 3 gives 3.
                        if (requestState == 2 || requestState == 1) {
                            requestState = 1;
                        } else {
                            requestState = 3;
                        }

                        if (isFirstLoad) {
                            isFirstLoad = false;
                        }
                        isPullUpRefresh = false;
                        mLRecyclerView.refreshComplete();
                        mLl_recyclerview_anim.setVisibility(View.GONE);
                        // Any failed page after the first steps back; for example, a load-more
                        // that moved page to 3 and failed leaves it at 2.
                        if (page != 1) {
                            page = page - 1;
                        }
                        // The retry click calls initData again with the restored page.
                        showNoNetWorkView(getAdapter().getItemCount() > 0 ? true : false, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                initData();
                            }
                        });
                    }
                });

        // Volley's DefaultRetryPolicy here means a 5000 ms timeout, up to 3 retries and a backoff
        // multiplier of 1.0, so the timeout stays at 5000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The pos extra is read only when it is present, and the row at that adapter position is
        // removed.
        if (requestCode == 1000 && resultCode == 2000) {
            if (data.hasExtra("pos")) {
                int pos = data.getIntExtra("pos", 0);
                adapter.removeData(pos);
            }
        }
    }
}
