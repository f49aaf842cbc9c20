/*
 * Shows a paged list of voice rooms fetched from the server, with pull-to-refresh and load-more.
 * onRefresh resets page to 1 and onLoadMore advances it; both call initData, which requests that
 * page, replaces the list on page 1 and appends on later pages. Replies for a page that is no
 * longer current are dropped. An empty or failed later page moves the page number back, so the
 * next load-more asks for it again. The first load waits in lazyLoad until the views are built and
 * the fragment is visible.
 */
package com.pelvonor.chat.modules.index;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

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
import com.pelvonor.chat.common.util.ScreenUtil;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.social.adapter.IndexVoiceRoomAdapter;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import org.json.JSONObject;

public class IndexMakeFriendFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener {

    /**
     * Stays true until a non-empty result or any error arrives, so an empty first reply lets
     * lazyLoad try again.
     */
    private boolean isFirstLoad = true; // 是否第一次加载
    /**
     * Set at the end of initView, so lazyLoad cannot send a request before the list views exist.
     */
    private boolean isPrepared; // 标志位，标志已经初始化完成
    private LinearLayout ll_loading_view;
    /**
     * 1-based number of the page most recently requested.
     */
    private int page = 1;
    private IndexVoiceRoomAdapter indexVoiceRoomAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView(R.layout.fragment_make_friend, inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();
        View viewroot = rootView.findViewById(R.id.index_rootview);
        // Moves the list below a 40 dp bar plus the status bar height; the cast requires the
        // root's parent to give it RelativeLayout parameters.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 4.4以上
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) viewroot.getLayoutParams();
            layoutParams.setMargins(0, OtherUtils.dpToPx(40) + ScreenUtil.getStatusBarHeight(getActivity()), 0, 0);
            viewroot.setLayoutParams(layoutParams);
        }
        mLRecyclerView = rootView.findViewById(R.id.lrv_one_to_one_list);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
        View mFooterView = View.inflate(getActivity(), R.layout.layout_recyclerview_footer_loading, null);

        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        indexVoiceRoomAdapter = new IndexVoiceRoomAdapter(getActivity());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(indexVoiceRoomAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerView.setLScrollListener(new LRecyclerView.LScrollListener() {
            @Override
            public void onScrollUp() {
            }

            @Override
            public void onScrollDown() {
            }

            @Override
            public void onScrolled(int distanceX, int distanceY) { // 滑动时即时调用,dx x轴上位移，dy y轴上位移
            }

            @Override
            public void onScrollStateChanged(int state) { // state：0 停止滚动，1 拖拽时，2  飞滑时

                // Image loading pauses during drag and fling and resumes only once scrolling
                // stops.
                switch (state) {
                    case 0:
                        Fresco.getImagePipeline().resume();
                        break;
                    case 1:
                        Fresco.getImagePipeline().pause();
                        break;
                    case 2:
                        Fresco.getImagePipeline().pause();
                        break;
                }
            }
        });
        // Turning off change animations keeps updated rows from cross-fading; the cast relies on
        // the list's item animator being a SimpleItemAnimator.
        final SimpleItemAnimator mSimpleItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        mSimpleItemAnimator.setSupportsChangeAnimations(false);
        mLRecyclerView.setHasFixedSize(true);
        ll_loading_view = mFooterView.findViewById(R.id.ll_loading_view);
        // The footer holds the load-more spinner, which initData shows only for pages after the
        // first.
        mLRecyclerViewAdapter.addFooterView(mFooterView);
        ll_loading_view.setLayoutParams(new LinearLayout.LayoutParams(new ViewGroup.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)));

        isPrepared = true;
        System.out.println("onCreateView");
        // Called here as well, because the fragment may already be visible when its views finish
        // building.
        lazyLoad();
    }


    @Override
    protected void lazyLoad() {
        if (isVisible && isPrepared && isFirstLoad) {
            initData();
        }
    }


    public void initData() {
        // The full loading view shows only while the list is empty; later pages use the footer
        // spinner instead.
        if (indexVoiceRoomAdapter.getItemCount() == 0) {
            showLoadingView();
        }

        if (page != 1) {
            ll_loading_view.setVisibility(View.VISIBLE);
        }

        // Captures the page for this request; for example, after load-more sets page 3, a
        // pull-to-refresh resets page to 1, and the late page-3 reply sees 3 != 1 and is ignored.
        final int requestPage = page;
        String params = "voice_room_list&page=" + page;

        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    if (requestPage != page) {
                        return;
                    }
                    User user = JSON.parseObject(response.toString(), User.class);

                    // Page 1 replaces the list, while later pages append to it.
                    if (page == 1) {
                        indexVoiceRoomAdapter.clear();
                    }

                    if (user != null && user.getVoice_room_list() != null && user.getVoice_room_list().size() != 0) {
                        indexVoiceRoomAdapter.addAll(user.getVoice_room_list());

                        if (isFirstLoad) {
                            isFirstLoad = false;
                        }

                    } else {
                        // For example, if page 4 returns no rooms, page goes back to 3, so the
                        // next load-more asks for page 4 again.
                        if (page != 1) { // 下一页没有数据,页码减1
                            page -= 1;
                        }
                    }
                    // The flag tells the base view whether any rows exist; the retry click asks
                    // for the current page again.
                    showNewNoNetWorkView(indexVoiceRoomAdapter.getItemCount() > 0 ? true : false, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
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
                // An error also ends the first-load state, so lazyLoad does not retry on its own;
                // the retry click is the way back.
                if (isFirstLoad) {
                    isFirstLoad = false;
                }
                mLRecyclerView.refreshComplete();
                ll_loading_view.setVisibility(View.GONE);

                if (page != 1) {// 请求失败,页码减1
                    page -= 1;
                }

                showNewNoNetWorkView(indexVoiceRoomAdapter.getItemCount() > 0 ? true : false, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });

        // Volley re-sends on timeout up to 3 times, starting at 5 s and doubling each time.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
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

    @Override
    public void onFragmentRefresh() {
        onRefresh();
        // Refresh asks for page 1 and then jumps to the top right away, without waiting for the
        // reply.
        if (null != mLRecyclerView && null != mLRecyclerView.getAdapter() && mLRecyclerView.getAdapter().getItemCount() > 0) {
            mLRecyclerView.scrollToPosition(0);
        }

    }
}
