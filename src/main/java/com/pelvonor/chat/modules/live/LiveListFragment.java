/*
 * Lazily loads a two-column grid of live rooms for the category given by the "type" argument, with
 * pull-to-refresh and paged load-more. initData issues one request whose response is read for both
 * the index_dating and live_list parts. When isHotType is set, the index_dating part feeds the
 * adapter through addSpeedingDate, and mHandler schedules a re-fetch of that part with message
 * WHAT_INDEX_DATING; the delay comes from the server's next_time, or 10 s when the list is empty.
 * updateSpeeData starts or stops this polling as visibility changes, and onDestroy drops any
 * pending message. The shared page field is reset by refresh, raised by load-more and stepped back
 * when a page comes back empty or fails.
 */
package com.pelvonor.chat.modules.live;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.facebook.drawee.backends.pipeline.Fresco;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.R;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.IndexDating;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.live.adapter.LiveListAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.BuriedPointHelper;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class LiveListFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener {
    /**
     * Message code for the delayed index_dating refresh; setInitHeadData removes any pending one
     * before scheduling, so at most one is queued.
     */
    private static final int WHAT_INDEX_DATING = 101;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private LinearLayout ll_loading_view;
    /**
     * Set at the end of initView. lazyLoad waits for it so that initData never runs before the
     * views and adapter exist.
     */
    private boolean isPrepared;
    private LiveListAdapter mLiveListAdapter;
    private IOnScrollListener mIOnScrollListener;
    private int page = 1;
    /**
     * Stays true until a list request returns items or fails. While it is true, lazyLoad may fetch
     * and updateSpeeData will not start polling.
     */
    private boolean isFirstLoad = true;
    private String type = "";
    private boolean isHotType = false;
    /**
     * Time at which the latest list request was started, exposed through getLastTime.
     */
    private long mLastTime;
    /*视频列表gone隐藏Imview到上悬浮位置*/
    public interface IOnScrollListener {
        void setScroll(int state);
    }

    @Override
    public void onFragmentRefresh() {
        onRefresh();
        // Scrolls to the top only when an adapter is set and reports items.
        if (mLRecyclerView != null && mLRecyclerView.getAdapter() != null && mLRecyclerView.getAdapter().getItemCount() > 0)
            mLRecyclerView.scrollToPosition(0);
    }

    public void setIOnScrollListener(IOnScrollListener listener) {
        mIOnScrollListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(R.layout.live_list_fragment, inflater, container, savedInstanceState);
    }

    /**
     * uiVisible 当前空间有没有被遮盖 遮盖了 不需要做定时刷新请求
     *
     * @param uiVisible
     */
    public void updateSpeeData(boolean uiVisible) {
        // Polling resumes only when the fragment is visible, is the hot type and has finished its
        // first load. Otherwise the pending refresh is removed, so no header requests run while
        // the list is covered.
        if (uiVisible && isHotType && !isFirstLoad) {
            initHeadData();
        } else {
            mHandler.removeMessages(WHAT_INDEX_DATING);
        }
    }

    @Override
    protected void initView() {
        super.initView();

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments, type stays "" and isHotType stays false, so the request carries
            // an empty type and no header is built.
            type = bundle.getString("type");
            isHotType = bundle.getBoolean("isHotType");
        }

        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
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
            public void onScrollStateChanged(int newState) {
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE: // The RecyclerView is not currently scrolling.
                        // Image loading is paused while dragging or settling and resumed when
                        // idle, so decoding does not run during scrolling.
                        Fresco.getImagePipeline().resume();
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING: // The RecyclerView is currently being dragged by outside input such as user touch input.
                        Fresco.getImagePipeline().pause();
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING: // The RecyclerView is currently animating to a final position while not under outside control.
                        Fresco.getImagePipeline().pause();
                        break;
                }
            }
        });

        mLRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        mLiveListAdapter = new LiveListAdapter(getActivity(), isHotType);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mLiveListAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);

        SimpleItemAnimator mSimpleItemAnimator = (SimpleItemAnimator)  mLRecyclerView.getItemAnimator();
        // Turns off change animations, so items updated in place do not play one.
        mSimpleItemAnimator.setSupportsChangeAnimations(false);
        mLRecyclerView.setHasFixedSize(true);

        mLRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // A positive dy passes VISIBLE to the listener and a negative dy passes GONE; a dy
                // of zero sends nothing.
                if (dy > 0 && mIOnScrollListener != null) {//dy>0 为向下滑动
                    mIOnScrollListener.setScroll(View.VISIBLE);
                } else if (dy < 0 && mIOnScrollListener != null) {//dy<0 为向上滑动
                    mIOnScrollListener.setScroll(View.GONE);
                }
            }
        });

        View footLoadingView = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading, null);
        ll_loading_view = (LinearLayout) footLoadingView.findViewById(R.id.ll_loading_view);
        mLRecyclerViewAdapter.addFooterView(footLoadingView);
        // Gives the footer spinner a 49 dp bottom margin, converted to pixels by
        // OtherUtils.dpToPx.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layoutParams.setMargins(0, 0, 0, OtherUtils.dpToPx(49));
        ll_loading_view.setLayoutParams(layoutParams);

        // Set before lazyLoad so its isPrepared check passes on this first call.
        isPrepared = true;

        //懒加载
        lazyLoad();
    }

    public void initData() {
        //获取当前适配器项数目
        if (mLiveListAdapter.getItemCount() == 0)
            showLoadingView();

        if (page != 1) {
            ll_loading_view.setVisibility(View.VISIBLE);
        }

        mLastTime = System.currentTimeMillis();
        // With type "hot" and page 2 the query is "index_dating|live_list&type=hot&page=2".
        String params = "index_dating|live_list&type=" + type + "&page=" + page;
        String url = ApiUtils.getApiUserInfo(params);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // This path parses the body without the showErrorCode check that
                            // initHeadData uses.
                            User user = JSON.parseObject(response.toString(), User.class);
                            if (page == 1)
                                mLiveListAdapter.clear();

                            if (isHotType)
                                setInitHeadData(user);

                            if (user != null && user.getLive_list() != null) {
                                // An empty page steps page back: if a load-more to page 4 returns
                                // nothing, page returns to 3 and the next load-more requests 4
                                // again. isFirstLoad is cleared only when items arrive.
                                if (user.getLive_list().size() != 0) {
                                    mLiveListAdapter.addAll(user.getLive_list());
                                    if (isFirstLoad)
                                        isFirstLoad = false;
                                } else {
                                    if (page != 1)
                                        page--;
                                }
                            } else {
                                if (page != 1)
                                    page--;
                            }

                            // Passes whether any items exist along with a retry listener; the
                            // retry calls initData with the current page.
                            showNewNoNetWorkView(mLiveListAdapter.getItemCount() > 0, new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    initData();
                                }
                            });
                            mLRecyclerView.refreshComplete();
                            ll_loading_view.setVisibility(View.GONE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure also ends the first load, so lazyLoad will not fetch again on its own;
                // a refresh or the retry listener must do it.
                if (isFirstLoad)
                    isFirstLoad = false;

                mLRecyclerView.refreshComplete();
                ll_loading_view.setVisibility(View.GONE);

                if (page != 1)
                    page--;

                showNewNoNetWorkView(mLiveListAdapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        initData();
                    }
                });
            }
        });

        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1f));
        // Uses the same 5 s, 3-retry policy as the list request, adding it straight to the shared
        // request queue.
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void initHeadData() {
        String url = ApiUtils.getApiUserInfo("index_dating");

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (!MySingleton.showErrorCode(getActivity(), response)) {
                        User user = JSON.parseObject(response.toString(), User.class);
                        setInitHeadData(user);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MySingleton.showVolleyError(getActivity(), error);
                error.printStackTrace();
            }
        });

        // No retries are made. On failure no new message is scheduled, so polling stays stopped
        // until setInitHeadData runs again after a later successful fetch.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 0, 1f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    private void setInitHeadData(User user) {
        if (user.getIndex_dating() != null) {
            // Clears the pending refresh first, so repeated calls from initData and initHeadData
            // leave only one scheduled message.
            mHandler.removeMessages(WHAT_INDEX_DATING);
            List<IndexDating.ListBean> list = user.getIndex_dating().getList();
            if (list != null && list.size() > 0 && list.get(0) != null) {
                // next_time is multiplied by 1000 for a millisecond delay; for example, 30
                // schedules the next header fetch in 30000 ms.
                mHandler.sendEmptyMessageDelayed(WHAT_INDEX_DATING, (user.getIndex_dating().getNext_time()) * 1000);
                mLiveListAdapter.addSpeedingDate(user);
            } else {//没有数据 自己生成一条 10秒以后请求
                // With an empty or null list, a single default ListBean is inserted so the adapter
                // still receives one entry, and a new fetch is scheduled in 10000 ms.
                mHandler.sendEmptyMessageDelayed(WHAT_INDEX_DATING, 10000);
                List<IndexDating.ListBean> nodatalist = new ArrayList<>();
                IndexDating.ListBean listBean = new IndexDating.ListBean();
                nodatalist.add(listBean);
                user.getIndex_dating().setList(nodatalist);
                mLiveListAdapter.addSpeedingDate(user);
            }
        }
    }

    @Override
    protected void lazyLoad() {
        //isPrepared和isFirstLoad仅当懒加载时用，其他设置用可忽略
        if (!isVisible || !isPrepared || !isFirstLoad)
            return;

        initData();
    }

    @Override
    public void onRefresh() {
        page = 1;//当前页定义位1
        initData();
    }

    @Override
    public void onLoadMore() {
        page++;//当前页递增1
        initData();

        BuriedPointHelper.doBuriedPoint("34");
    }

    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case WHAT_INDEX_DATING:
                    // Skips the request once the fragment has no activity, since initHeadData
                    // passes getActivity to the error display.
                    if (getActivity() == null)
                        break;
                    initHeadData();
                    break;
            }
        }
    }

    /**
     * Created at construction, so messages are handled on the looper of the thread that constructs
     * the fragment.
     */
    private Handler mHandler = new MyHandler();

    @Override
    public void onDestroy() {
        // Drops the pending refresh so that no header request is scheduled after the fragment is
        // destroyed.
        mHandler.removeMessages(WHAT_INDEX_DATING);
        super.onDestroy();
    }

    public long getLastTime() {
        return mLastTime;
    }

    /**
     * Sets the page that the next initData call will request.
     */
    public void setPage(int page) {
        this.page = page;
    }

    public void scrollTop() {
        if (mLRecyclerView != null)
            mLRecyclerView.scrollToPosition(0);
    }
}
