/*
 * Shows a paged list of users fetched from the view_list endpoint. The list kind comes from the
 * "type" argument given to newInstance and defaults to "viewed". initView wires an LRecyclerView
 * with a footer spinner and then calls lazyLoad, which loads only while isVisible and isFirstLoad
 * are both true. Pull-to-refresh resets page to 1 and load-more increments it; both go through
 * initData, which sends a Volley GET and, in the callback, replaces the rows on page 1 or appends
 * them otherwise. Each completion path ends the refresh state, hides the footer and clears
 * isFirstLoad and isPullUpRefresh.
 */
package com.pelvonor.chat.modules.me.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.pelvonor.chat.model.ViewList;
import com.pelvonor.chat.modules.me.adapter.SeenMeAdapter;
import com.pelvonor.chat.utils.ApiUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class SeenMeFragment extends BaseLazyFragment implements OnRefreshListener,OnLoadMoreListener {
    /**
     * 1-based page number sent to the server; load-more raises it before the request, and an empty
     * load-more result, a parse failure or a network error lowers it again.
     */
    private int page = 1;
    /**
     * Cleared after the first response of any kind; while it is true lazyLoad may start a load, so
     * later visibility changes don't reload.
     */
    private boolean isFirstLoad = true;
    private String type = "viewed"          ;
    private SeenMeAdapter adapter;
    private LinearLayout loading_anim;
    /**
     * Set only by onLoadMore and cleared when its response arrives; an empty page is rolled back
     * only when this is true.
     */
    private boolean isPullUpRefresh;

    /**
     * Stores type in the arguments Bundle so it survives fragment re-creation; onCreate reads it
     * back.
     */
    public static SeenMeFragment newInstance(String type){
        SeenMeFragment seenMeFragment = new SeenMeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type",type);
        seenMeFragment.setArguments(bundle);
        return seenMeFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if(bundle != null) {
            // Overwrites the "viewed" default only when arguments exist, as they do for fragments
            // built through newInstance.
            type = bundle.getString("type");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView(R.layout.recyclerview_fragment, inflater, container, savedInstanceState);
    }



    //初始化布局监听事件
    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        adapter = new SeenMeAdapter(getActivity());
        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        // Turning off change animations lets changed rows redraw in place without the cross-fade.
        mItemAnimator.setSupportsChangeAnimations(false);
        LRecyclerViewAdapter mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);

        // The content view is passed only for layout params (attachToRoot false), because
        // addFooterView attaches the row; ll_loading_view inside it is the spinner toggled for
        // pages after the first.
        View mInflate = LayoutInflater.from(getActivity()).inflate(R.layout.layout_recyclerview_footer_loading,(ViewGroup) getActivity().findViewById(android.R.id.content),false);
        loading_anim  = (LinearLayout) mInflate.findViewById(R.id.ll_loading_view);
        mLRecyclerViewAdapter.addFooterView(mInflate);

        mLRecyclerView.setHasFixedSize(true);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);

        // Empty-state text depends on type: "viewed" in any case gets one message, any other value
        // the other.
        setEmpty(type.equalsIgnoreCase("viewed")?"没有访客":"没看过任何人",null,null,null);

        // Runs after the list is wired because initData needs adapter and loading_anim; lazyLoad
        // still loads only when isVisible and isFirstLoad are true.
        lazyLoad();

    }

    @Override
    protected void lazyLoad() {
        if(isVisible && isFirstLoad){
            initData();
        }
    }

    @Override
    public void onRefresh() {
        // Refresh ignores isFirstLoad and always reloads from page 1, which clears the adapter
        // when the response arrives.
        page = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        isPullUpRefresh = true;
        page++;
        initData();
    }

    /**
     * Sets the page used by the next initData call, e.g. setPage(1) before a refresh.
     */
    public void setPage(int page) {
        this.page = page;
    }

    private void initData() {

        // Does nothing until initView has created the adapter.
        if(adapter != null) {
            // The full loading view appears only when no rows are shown; with rows present, the
            // footer spinner is used instead, and only for pages after 1.
            if(adapter.getItemCount() == 0) showLoadingView();
            if(page != 1){
                loading_anim.setVisibility(View.VISIBLE);
            }

            // Builds a query such as view_list&type=viewed&page=2, which ApiUtils.getApiUserInfo
            // turns into the request URL.
            String url = "view_list&type=" + type + "&page=" + page;
            url = ApiUtils.getApiUserInfo(url);
            // With a null body Volley sends a GET; the listeners are delivered on the main thread,
            // so they can touch views.
            JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    try {
                        ViewList viewList = JSON.parseObject(response.toString(), ViewList.class);
                        // Clearing inside the callback keeps the old rows visible until new data
                        // arrives.
                        if(page == 1) {
                            adapter.clear();
                        }
                        ArrayList<User> list =  viewList.getView_list();
                        adapter.addAll(list);
                        showHasNetWorkView(adapter.getItemCount()>0);

                        if(isPullUpRefresh){
                            // Example: page 3 returns no users, so page goes back to 2 and the
                            // next load-more asks for page 3 again.
                            if(list.size() == 0)  page--;
                        }

                        mLRecyclerView.refreshComplete();
                        loading_anim.setVisibility(View.GONE);
                        isFirstLoad=false;
                        isPullUpRefresh=false;

                    } catch (Exception e) {
                        // Any exception while parsing or adding rows lands here; state is reset as
                        // on success and a raised page is stepped back.
                        e.printStackTrace();
                        showHasNetWorkView(adapter.getItemCount()>0);
                        mLRecyclerView.refreshComplete();
                        loading_anim.setVisibility(View.GONE);
                        if(page != 1){
                            page--;
                        }
                        isFirstLoad=false;
                        isPullUpRefresh=false;
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    isFirstLoad=false;
                    isPullUpRefresh=false;
                    mLRecyclerView.refreshComplete();
                    loading_anim.setVisibility(View.GONE);
                    if(page != 1){
                        page--;
                    }
                    // The retry click re-runs initData with the current page, which was already
                    // stepped back above.
                    showNoNetWorkView(adapter.getItemCount()>0, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initData();
                        }
                    });
                }
            });

            // 重试策略
            request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
            // The retry policy gives a 5000 ms first timeout and up to 3 retries; with multiplier
            // 1.0, Volley doubles the timeout each retry (5000, 10000, 20000, 40000 ms). The
            // request goes on the shared MySingleton queue.
            MySingleton.getInstance().getRequestQueue().add(request);
        }
    }


}
