/*
 * Shows the preset backgrounds in a three-column grid with pull-to-refresh and load-more paging.
 * The host activity's getType() decides which list the fragment asks for, so it must run inside
 * ChatBackgroundActivity. initView sets up the views and sets isPrepared. lazyLoad then starts the
 * first request once the fragment is visible. The two request methods share page, isPullUpRefresh
 * and isFirstLoad. Each request rolls the page counter back on an empty or failed load-more, so
 * the next request asks for the same page again.
 */
package com.tencent.qcloud.timchat.ui;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.torvalia.huakui.R;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.FastJsonRequest;
import com.pelvonor.chat.http.HttpListenerWithHeaders;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.ChatBackgroundList;
import com.pelvonor.chat.model.RoomBackgroundList;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.tencent.qcloud.timchat.adapters.ChatBackgroundAdapter;

import java.util.Map;

/**
 *聊天界面背景选择
 */
public class ChatBackgroundFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener {
    /**
     * Used both as the query prefix sent to the server and to choose which request method initData
     * runs.
     */
    private static final String SELECT_CHAT_TYPE_PRIVAT_REQUIRE_URL = "default_chat_background_list";
    private static final String SELECT_CHAT_TYPE_SPEEK_REQUIRE_URL = "default_room_background_list";
    private String mRequireUrl;
    private View mInflate;
    private ChatBackgroundAdapter adapter;
    /**
     * The page is 1-based. It is raised before a load-more request and lowered again if that page
     * comes back empty or fails.
     */
    private int page = 1;
    private boolean isPrepared = false;
    /**
     * Cleared after the first response or error, so lazyLoad never requests again; later loads
     * come only from refresh, load-more or the retry click.
     */
    private boolean isFirstLoad = true;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private LinearLayout mLl_recyclerview_anim;
    /**
     * Marks the request in flight as a load-more, which selects a range notify instead of a full
     * refresh.
     */
    private boolean isPullUpRefresh = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = createView(R.layout.recyclerview_fragment, inflater, container, savedInstanceState);
        // Forces the visible hint so lazyLoad's isVisible check can pass even when no pager drives
        // visibility.
        setUserVisibleHint(true);
        return rootView;
    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        adapter = new ChatBackgroundAdapter(getActivity());
        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        // Turning off change animations stops items from flashing when notifyItemRangeChanged runs
        // after a load-more.
        mItemAnimator.setSupportsChangeAnimations(false);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        initLayoutManager();
        mLRecyclerView.setHasFixedSize(true);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
        isPrepared = true;
        setEmpty("没有推荐封面", "暂无数据请稍后再试", null, null);
        // The cast needs ChatBackgroundActivity as host; if getType() matches neither key,
        // mRequireUrl stays null.
        if (((ChatBackgroundActivity) getActivity()).getType().equals(ChatBackgroundActivity.SELECT_CHAT_TYPE_PRIVATE_URL)) {
            mRequireUrl = SELECT_CHAT_TYPE_PRIVAT_REQUIRE_URL;
        } else if (((ChatBackgroundActivity) getActivity()).getType().equals(ChatBackgroundActivity.SELECT_CHAT_TYPE_SPEEK_URL)) {
            mRequireUrl = SELECT_CHAT_TYPE_SPEEK_REQUIRE_URL;
        }
    }


    private boolean initLayoutManager() {
        // Runs the setup only while no adapter is attached, so the footer is added once.
        if (mLRecyclerView.getAdapter() == null) {
            mLRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 3));
            LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) mLRecyclerView.getLayoutParams();
            mParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            mParams.setMargins(OtherUtils.dpToPx(2), OtherUtils.dpToPx(2), OtherUtils.dpToPx(2), 0);
            mLRecyclerView.setLayoutParams(mParams);
            mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
            // The parent is given only so the layout parameters resolve; false keeps the view
            // unattached until addFooterView adds it.
            mInflate = LayoutInflater.from(getActivity()).inflate(R.layout.layout_recyclerview_footer_loading, (ViewGroup) getActivity().findViewById(android.R.id.content), false);
            mLl_recyclerview_anim = (LinearLayout) mInflate.findViewById(R.id.ll_loading_view);
            mLRecyclerViewAdapter.addFooterView(mInflate);
        }
        return true;
    }

    private void initData() {
        if (mRequireUrl.equals(SELECT_CHAT_TYPE_PRIVAT_REQUIRE_URL)) {
            initDataPrivateChat();
        } else if (mRequireUrl.equals(SELECT_CHAT_TYPE_SPEEK_REQUIRE_URL)) {
            initDataSpeekChat();
        }
    }

    @Override
    protected void lazyLoad() {
        // All three flags must be true, and isPrepared is only set at the end of initView.
        if (isVisible && isPrepared && isFirstLoad) {
            initData();
        }
    }

    @Override
    public void onRefresh() {
        // Refresh resets to page 1; the adapter is cleared when the response arrives, so old items
        // stay visible while it loads.
        page = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        isPullUpRefresh = true;
        // The page is raised before the request. The callbacks lower it again on an empty page or
        // an error.
        page++;
        initData();
    }

    /**
     * 请求数据，私聊
     */
    private void initDataPrivateChat() {
        // The full-screen loading view shows only when the list is empty; later pages use the
        // footer spinner instead.
        if (adapter.getItemCount() == 0) {
            showLoadingView();
        }
        if (page != 1) {
            mLl_recyclerview_anim.setVisibility(View.VISIBLE);
        }

        // For example, page 2 builds "default_chat_background_list&page=2".
        String params = mRequireUrl + "&page=" + page;
        String url = ApiUtils.getApiUserInfo(params);
        FastJsonRequest<ChatBackgroundList> jsonRequest = new FastJsonRequest<>(url, ChatBackgroundList.class, new HttpListenerWithHeaders<ChatBackgroundList>() {
            @Override
            public void onResponse(ChatBackgroundList jsonObject, Map<String, String> headers) {
                try {
                    // Page 1 replaces the list; any other page appends to it.
                    if (page == 1) {
                        adapter.clear();
                    }
                    if (jsonObject != null && jsonObject.getDefault_chat_background_list() != null) {
                        adapter.addAll(jsonObject.getDefault_chat_background_list());
                    }
                    showHasNetWorkView(adapter.getItemCount() > 0 ? true : false);

                    if (isPullUpRefresh) {
                        // A null body or list counts as 0 new items.
                        int dataSize = jsonObject == null || jsonObject.getDefault_chat_background_list() == null ? 0 : jsonObject.getDefault_chat_background_list().size();
                        // For example, with 18 items before and 9 added, the count is 27 and the
                        // range starts at 27 - 9 + 1 = 19 and covers 9 items.
                        mLRecyclerViewAdapter.notifyItemRangeChanged(adapter.getItemCount() - dataSize + 1, dataSize);
                        if (jsonObject == null || dataSize == 0) {
                            // An empty page rolls the counter back, so the next load-more asks for
                            // the same page.
                            page--;
                        }
                    } else {
                        // Refreshes and the first load redraw everything.
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                    }

                    mLRecyclerView.refreshComplete();
                    mLl_recyclerview_anim.setVisibility(View.GONE);
                    // Clearing both flags here lets the next refresh or load-more run normally.
                    isFirstLoad = false;
                    isPullUpRefresh = false;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Errors also end the first load, so lazyLoad will not retry; the retry button in
                // the no-network view does that.
                isFirstLoad = false;
                isPullUpRefresh = false;
                mLRecyclerView.refreshComplete();
                mLl_recyclerview_anim.setVisibility(View.GONE);
                // Page 1 is never lowered, which keeps the counter at 1 or more.
                if (page != 1) {
                    page--;
                }
                // The retry calls initData with the current page, which is the one that just
                // failed once rolled back.
                showNoNetWorkView(adapter.getItemCount() > 0 ? true : false, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        initData();
                    }
                });
            }
        });
        // Same policy as the activity: 5000 ms, 3 retries, with the timeout doubling on each
        // retry.
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }

    /**
     * 请求数据，语音房
     */
    private void initDataSpeekChat() {
        // Same flow as initDataPrivateChat, but it parses RoomBackgroundList and reads the room
        // background list.
        if (adapter.getItemCount() == 0) {
            showLoadingView();
        }
        if (page != 1) {
            mLl_recyclerview_anim.setVisibility(View.VISIBLE);
        }

        String params = mRequireUrl + "&page=" + page;
        String url = ApiUtils.getApiUserInfo(params);
        FastJsonRequest<RoomBackgroundList> jsonRequest = new FastJsonRequest<>(url, RoomBackgroundList.class, new HttpListenerWithHeaders<RoomBackgroundList>() {
            @Override
            public void onResponse(RoomBackgroundList jsonObject, Map<String, String> headers) {
                try {
                    if (page == 1) {
                        adapter.clear();
                    }
                    if (jsonObject != null && jsonObject.getDefault_room_background_list() != null) {
                        adapter.addAll(jsonObject.getDefault_room_background_list());
                    }
                    showHasNetWorkView(adapter.getItemCount() > 0 ? true : false);

                    if (isPullUpRefresh) {
                        int dataSize = jsonObject == null || jsonObject.getDefault_room_background_list() == null ? 0 : jsonObject.getDefault_room_background_list().size();
                        // Same range arithmetic as the private list; 10 items before plus 5 new
                        // gives a start of 15 - 5 + 1 = 11 and a count of 5.
                        mLRecyclerViewAdapter.notifyItemRangeChanged(adapter.getItemCount() - dataSize + 1, dataSize);
                        if (jsonObject == null || dataSize == 0) {
                            page--;
                        }
                    } else {
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                    }

                    mLRecyclerView.refreshComplete();
                    mLl_recyclerview_anim.setVisibility(View.GONE);
                    isFirstLoad = false;
                    isPullUpRefresh = false;
                } catch (Exception e) {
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
                // Mirrors the private path: only pages after the first are rolled back on failure.
                if (page != 1) {
                    page--;
                }
                showNoNetWorkView(adapter.getItemCount() > 0 ? true : false, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        initData();
                    }
                });
            }
        });
        jsonRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonRequest);
    }
}
