/*
 * Lists gift log records page by page for the uid in the host activity's intent. It reads
 * send_gift_log_list when the gender extra is 1 and gift_log_list otherwise. lazyLoad starts the
 * first fetch once the fragment is visible and prepared. Pull-to-refresh resets the page to 1, and
 * load-more increments it, both through initData, which clears the list on page 1 and appends on
 * other pages. The flags isFirstLoad and isPullUpRefresh tell the response handler which trigger
 * started the request, and a footer view shows during loads of later pages.
 */
package com.pelvonor.chat.modules.gift;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.R;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.FastJsonRequest;
import com.pelvonor.chat.http.HttpListenerWithHeaders;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.GiftLogList;
import com.pelvonor.chat.modules.gift.adapter.GiftLogListAdapter;
import com.pelvonor.chat.utils.ApiUtils;

import java.util.Map;

public class GiftLogListFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener {
    private GiftLogListAdapter adapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * Read in onCreateView from the activity's intent; it picks both the requested list name and
     * the list read from the response.
     */
    private int gender = 0;
    /**
     * Counted from 1; it is stepped back when a later page fails or comes back empty.
     */
    private int page = 1;
    /**
     * Set at the end of initView, so lazyLoad cannot start a request before the views exist.
     */
    private boolean isPrepared = false;
    /**
     * Cleared by the first response or error, so lazyLoad fetches only once.
     */
    private boolean isFirstLoad = true;
    /**
     * Set only by onLoadMore; it makes the response notify just the newly added range.
     */
    private boolean isPullUpRefresh = false;
    private View mInflate;
    private LinearLayout mLl_recyclerview_anim;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createView(R.layout.recyclerview_fragment, inflater, container, savedInstanceState);
        gender = getActivity().getIntent().getIntExtra("gender", 0);
        setUserVisibleHint(true);
        return rootView;
    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = ((LRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list));
        adapter = new GiftLogListAdapter(getActivity());
        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        // Turns off change animations, so updating an item's content does not make it flash.
        mItemAnimator.setSupportsChangeAnimations(false);//关闭item动画
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        initLayoutManager();
        mLRecyclerView.setHasFixedSize(true);
        mLRecyclerView.setOnRefreshListener(GiftLogListFragment.this);
        mLRecyclerView.setOnLoadMoreListener(GiftLogListFragment.this);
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
                // Image loading pauses while the list is dragged or flung and resumes when it
                // stops.
                switch (state) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE://静止了
                        Fresco.getImagePipeline().resume();
                        break;

                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL://手指做了拖动列表 的动作
                        Fresco.getImagePipeline().pause();
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING://手指做了抛的动作（迅速滑动列表）
                        Fresco.getImagePipeline().pause();
                        break;
                }
            }
        });
        isPrepared = true;
        setEmpty("没有礼物记录", "喜欢就送Ta礼物吧", null, null);
    }

    private boolean initLayoutManager() {
        // Attaches the layout manager, adapter and loading footer only when no adapter is set yet,
        // so the footer is added once. The footer is inflated against the content root without
        // being attached to it. The method returns true in both cases.
        if (mLRecyclerView.getAdapter() == null) {
            mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
            mInflate = LayoutInflater.from(getActivity()).inflate(R.layout.layout_recyclerview_footer_loading,
                    (ViewGroup) getActivity().findViewById(android.R.id.content), false);
            mLl_recyclerview_anim = (LinearLayout) mInflate.findViewById(R.id.ll_loading_view);
            mLRecyclerViewAdapter.addFooterView(mInflate);
            return true;
        }
        return true;
    }

    private void initData() {
        // The full loading view shows only when the list is empty; later pages use the footer
        // instead.
        if (adapter.getItemCount() == 0) showLoadingView();
        if (page != 1) mLl_recyclerview_anim.setVisibility(View.VISIBLE);
        // For example, gender 1, page 2 and uid 34 give "send_gift_log_list&page=2&uid=34".
        String params = (gender == 1 ? "send_gift_log_list" : "gift_log_list") + "&page=" + page + "&uid=" + getActivity().getIntent().getIntExtra("uid", 0);
        String url = ApiUtils.getApiUserInfo(params);
        FastJsonRequest<GiftLogList> jsonRequest = new FastJsonRequest<>(url, GiftLogList.class, new HttpListenerWithHeaders<GiftLogList>() {
            @Override
            public void onResponse(GiftLogList jsonObject, Map<String, String> headers) {
                try {
                    // Clearing on page 1 makes a refresh replace the list instead of adding to it.
                    if (page == 1) {
                        adapter.clear();
                    }
                    if (gender == 1) {
                        if (jsonObject != null) adapter.addAll(jsonObject.getSend_gift_log_list());
                    } else {
                        if (jsonObject != null) adapter.addAll(jsonObject.getGift_log_list());
                    }
                    showHasNetWorkView(adapter.getItemCount() > 0);
                    if (isPullUpRefresh) {
                        int size = 0;
                        if (gender != 1) {
                            size = jsonObject.getGift_log_list().size();
                        } else {
                            size = jsonObject.getSend_gift_log_list().size();
                        }
                        // For example, 10 existing items plus 10 new ones give a count of 20, so
                        // 10 items are notified starting at 11.
                        mLRecyclerViewAdapter.notifyItemRangeChanged(adapter.getItemCount() - size + 1, size);
                        // An empty later page rolls the page back, so the next load-more asks for
                        // the same page again.
                        if (jsonObject == null || size == 0) {
                            page--;
                        }
                    } else {
                        // The first load and refreshes redraw the whole list.
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                    }
                    mLRecyclerView.refreshComplete();
                    mLl_recyclerview_anim.setVisibility(View.GONE);
                    isFirstLoad = false;
                    isPullUpRefresh = false;
                } catch (Exception e) {
                    // On an exception, the spinner, footer and load-more flag are reset, but
                    // isFirstLoad keeps its value.
                    e.printStackTrace();
                    mLRecyclerView.refreshComplete();
                    mLl_recyclerview_anim.setVisibility(View.GONE);
                    isPullUpRefresh = false;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                isFirstLoad = false;
                isPullUpRefresh = false;
                mLRecyclerView.refreshComplete();
                mLl_recyclerview_anim.setVisibility(View.GONE);
                // A failed later page is rolled back, so the retry click reruns initData for that
                // same page.
                if (page != 1) page--;
                showNoNetWorkView(adapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        initData();
                    }
                });
            }
        });
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    @Override
    protected void lazyLoad() {
        // Stops unless the fragment is visible, prepared, and has not finished its first load.
        if (!isVisible || !isPrepared || !isFirstLoad) {
            return;
        }
        initData();
    }

    @Override
    public void onRefresh() {
        // isPullUpRefresh stays false here, so the response clears the list and redraws all of it.
        page = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        isPullUpRefresh = true;
        // The page advances before the request is sent; the response or error handler steps it
        // back if needed.
        page++;
        initData();
    }

}
