/*
 * Shows one post and its paged comment list, fetched from the URL that ApiUtils.getApiDynamicView
 * builds. initView wires the recycler, footer spinner and listeners, marks the fragment prepared,
 * then calls lazyLoad. Refresh, load-more, lazyLoad, onResume and the retry link all set the page
 * counter and then call initData. initData sends one Volley request, and its callbacks fill the
 * shared adapter, clear the loading states and step the page back when a load-more fails or brings
 * nothing. The page counter and the isFirstLoad and isPullUpRefresh flags are the state those
 * callbacks share.
 */
package com.pelvonor.chat.modules.dynamic;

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
import com.pelvonor.chat.model.Dynamic;
import com.pelvonor.chat.modules.dynamic.adapter.DynamicListCommentAdapter;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONObject;

public class DynamicDetailFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener {
    /**
     * Static, so one flag is shared by all instances; the first instance to resume with a built
     * view consumes it.
     */
    public static boolean needRresh = false;

    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private LinearLayout mLl_recyclerview_anim;
    private DynamicListCommentAdapter adapter;
    /**
     * Comment page sent with each request, starting at 1; onLoadMore raises it before loading, and
     * the callbacks lower it again when that load fails or returns no comments.
     */
    private int page = 1;
    /**
     * Set at the end of initView; lazyLoad and comment both check it before touching the adapter
     * or views.
     */
    private boolean isPrepared;
    /**
     * Set by onLoadMore and cleared when a response completes; it chooses between a range notify
     * and a full refresh, and whether the post header is replaced.
     */
    private boolean isPullUpRefresh;
    /**
     * Cleared by the first response that carries a post, or by a network error, so lazyLoad only
     * fetches until then.
     */
    private boolean isFirstLoad = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter is built once per fragment instance, so a recreated view reuses the data
        // already loaded.
        if (adapter == null) {
            adapter = new DynamicListCommentAdapter(DynamicDetailFragment.this);
        }

        return createView(R.layout.recyclerview_fragment, inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();

        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);

        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        mItemAnimator.setSupportsChangeAnimations(false);

        mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);

        initLayoutManager();

        mLRecyclerView.setHasFixedSize(true);

        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);

        isPrepared = true;

        lazyLoad();
    }

    private void initLayoutManager() {
        // Wiring happens only while the recycler has no adapter, so a repeated call cannot add a
        // second footer.
        if (mLRecyclerView.getAdapter() == null) {
            //linear layout manager
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            mLRecyclerView.setLayoutManager(linearLayoutManager);
            mLRecyclerView.setAdapter(mLRecyclerViewAdapter);

            // The footer holds the bottom spinner that initData shows for pages after the first.
            View mInflate = LayoutInflater.from(getActivity()).inflate(R.layout.layout_recyclerview_footer_loading, (ViewGroup) getActivity().findViewById(android.R.id.content), false);
            mLl_recyclerview_anim = (LinearLayout) mInflate.findViewById(R.id.ll_loading_view);

            mLRecyclerViewAdapter.addFooterView(mInflate);
        }
    }

    @Override
    public void onRefresh() {
        // Page 1 makes the response clear the adapter and do a full notifyDataSetChanged.
        page = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        // The flag is set before the request so the callbacks treat this as an append: range
        // notify, header kept, page stepped back on an empty result.
        isPullUpRefresh = true;
        page++;
        initData();
    }

    @Override
    protected void lazyLoad() {
        if (isPrepared && isFirstLoad) {
            initData();
        }
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void initData() {
        // The full loading view appears only when nothing is shown yet; later pages use the footer
        // spinner.
        if (adapter.getItemCount() == 0) {
            showLoadingView();
        }
        if (page != 1) {
            mLl_recyclerview_anim.setVisibility(View.VISIBLE);
        }

        // The post id comes from the hosting activity's intent extra "id", 0 if absent; e.g. id 42
        // on page 3 gives "&id=42&page=3".
        String params = "&id=" + (getActivity().getIntent().getIntExtra("id", 0)) + "&page=" + page;

        String url = ApiUtils.getApiDynamicView(params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (!MySingleton.showErrorCode(getActivity(), response)) {
                                final Dynamic dynamic = JSON.parseObject(response.toString(), Dynamic.class);

                                // Page 1 replaces the list, so old comments are cleared before the
                                // new ones are added.
                                if (page == 1) {
                                    adapter.clear();
                                }

                                if (dynamic != null) {
                                    // Post data is set on the first load and on every refresh, but
                                    // a load-more keeps the existing header.
                                    if (isFirstLoad || !isPullUpRefresh) {
                                        adapter.setDynamicData(dynamic);
                                        isFirstLoad = false;
                                    }
                                    if (dynamic.getComment_list() != null && dynamic.getComment_list().size() != 0) {
                                        adapter.addAll(dynamic.getComment_list());
                                    }
                                }
                                showHasNetWorkView(dynamic != null);

                                if (isPullUpRefresh) {
                                    if (dynamic != null && dynamic.getComment_list() != null) {
                                        // The start is the count after appending, minus the new
                                        // rows, plus one: e.g. 25 items after adding 10 comments
                                        // notifies 10 rows from position 16.
                                        mLRecyclerViewAdapter.notifyItemRangeChanged((adapter.getItemCount() - dynamic.getComment_list().size()) + 1, dynamic.getComment_list().size());
                                    }
                                    // An empty or missing page steps back, so the next load-more
                                    // asks for the same page again: e.g. page 4 comes back empty,
                                    // page becomes 3, and the next scroll asks for 4.
                                    if (dynamic == null || dynamic.getComment_list() == null || dynamic.getComment_list().size() == 0) {
                                        page--;
                                    }
                                } else {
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
                                    page--;
                                }
                                mLRecyclerView.refreshComplete();
                                mLl_recyclerview_anim.setVisibility(View.GONE);
                                isPullUpRefresh = false;
                            }
                        } catch (Exception e) {
                            // A parse or UI exception is only logged, which leaves isPullUpRefresh
                            // and any spinner as they were.
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed first load still counts as done, so lazyLoad will not fetch
                        // again; only the retry link or a refresh loads again.
                        if (isFirstLoad) {
                            isFirstLoad = false;
                        }
                        isPullUpRefresh = false;
                        mLRecyclerView.refreshComplete();
                        mLl_recyclerview_anim.setVisibility(View.GONE);

                        // A page past the first is stepped back, so a retry or the next load-more
                        // asks for the failed page again.
                        if (page != 1) {
                            page--;
                        }
                        // The retry link calls initData with the current page, which has already
                        // been stepped back.
                        showNoNetWorkView(adapter.getItemCount() > 0, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                initData();
                            }
                        });
                    }
                });
        // Volley policy: 5000 ms timeout and up to 3 retries; the backoff multiplier of 1.0 keeps
        // each retry's timeout at 5000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void onResume() {
        super.onResume();

        // rootView is non-null only after the view has been built. The flag is cleared before
        // loading, so each set causes one reload, from page 1, which clears the list.
        if (needRresh && rootView != null) {
            needRresh = false;
            page = 1;
            initData();
        }
    }

    public void comment() {
        // Forwards only once the view is prepared and a post has loaded, so the adapter has a post
        // to comment on.
        if (isPrepared && adapter != null && adapter.getDynamic() != null) {
            adapter.comment();
        }
    }
}
