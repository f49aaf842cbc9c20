/*
 * Runs a paged keyword search against the server and lists the matches in an LRecyclerView with a
 * loading footer. newInstance puts the key into the arguments and onCreate reads it back into key.
 * initView builds the list and requests page 1; onLoadMore increments page and calls initData
 * again. page is shared with the response callbacks, which step it back when a page comes back
 * empty, carries an error code or fails, so the next load-more asks for the same page.
 */
package com.pelvonor.chat.modules.search;

import android.net.Uri;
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
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.R;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.NearConfig;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.search.adapter.SearchResultAdapter;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONObject;

public class SearchResultFragment extends BaseLazyFragment implements OnLoadMoreListener{

    private static final String SEARCH_KEY = "search_key";

    private int page = 1;
    private LinearLayout recyclerview_footer_anim;
    private SearchResultAdapter adapter;
    /**
     * Search text read from the arguments in onCreate.
     */
    private String key = "";

    /**
     * Passes the key through the arguments bundle, which the fragment manager keeps when it
     * recreates the fragment.
     */
    public static SearchResultFragment newInstance(String key) {
        SearchResultFragment nearbyFragment = new SearchResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString(SEARCH_KEY, key);
        nearbyFragment.setArguments(bundle);

        return nearbyFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();
        if (bundle != null){
            key = bundle.getString(SEARCH_KEY);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        //以布局文件等为参数创建fragment的视图
        rootView = createView(R.layout.fragment_nearby, inflater, container, savedInstanceState);
        return rootView;
    }

    /**
     * Left empty; loading starts from initView instead.
     */
    @Override
    protected void lazyLoad() {

    }

    @Override
    protected void initView() {
        super.initView();

        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        // Change animations are turned off, so updating a row does not run the item-change
        // animation.
        mItemAnimator.setSupportsChangeAnimations(false);
        initLayoutManager();
        mLRecyclerView.setHasFixedSize(true);
        mLRecyclerView.setPullRefreshEnabled(false);
        mLRecyclerView.setOnLoadMoreListener(this);

        initData();
    }

    private void initLayoutManager() {
        // The null-adapter check keeps the layout manager, wrapping adapter and footer from being
        // set up twice.
        if (mLRecyclerView != null && mLRecyclerView.getAdapter() == null) {
            mLRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            LRecyclerViewAdapter mLRecyclerViewAdapter = new LRecyclerViewAdapter(getAdapter());
            mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
            // Inflated against the activity's content view only for layout params, then added as
            // the list footer; ll_loading_view is the part shown while a further page loads.
            View mInflate = LayoutInflater.from(getActivity()).inflate(R.layout.layout_recyclerview_footer_loading, (ViewGroup) getActivity().findViewById(android.R.id.content), false);
            recyclerview_footer_anim = (LinearLayout) mInflate.findViewById(R.id.ll_loading_view);
            mLRecyclerViewAdapter.addFooterView(mInflate);
        }
    }

    private SearchResultAdapter getAdapter() {
        if (adapter == null) {
            adapter = new SearchResultAdapter(getContext());
        }

        return adapter;
    }

    private void initData() {
        // The full loading view appears only while the list is empty; later pages use the footer
        // instead.
        if (getAdapter().getItemCount() == 0) {
            showLoadingView();
        }
        if (page != 1) {
            recyclerview_footer_anim.setVisibility(View.VISIBLE);
        }

        // Each char with code 37 in the key is replaced by the char with code 65285 before the key
        // is joined into the query. The key is then percent-encoded.
        char target = 37;
        char key2 = (char) 65285;
        String tempKey = Uri.encode(key.replace(target, key2));
        // For key "ab c" on page 2 this gives "near_config|near&search=ab%20c&page=2".
        String params =  "near_config|near&search="+ tempKey +"&page=" + page;

        String url = ApiUtils.getApiUserInfo(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    if (!MySingleton.showErrorCode(getActivity(), jsonObject)) {
                        User user = JSON.parseObject(jsonObject.toString(), User.class);

                        try {
                            // org.json's get throws when the key is absent; the inner try keeps
                            // that from skipping the result handling below.
                            if (jsonObject.get("near_config") != null) {
                                NearConfig nearConfig = JSON.parseObject(jsonObject.getJSONObject("near_config").toString(), NearConfig.class);
                                getAdapter().setNearConfig(nearConfig);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Page 1 replaces the results; later pages append to them.
                        if (page == 1) {
                            getAdapter().clear();
                        }

                        if (user != null && user.getNear() != null && user.getNear().size() != 0) {
                            getAdapter().addAll(user.getNear());
                            getAdapter().notifyDataSetChanged();
                        }
                        // A null or empty near list steps page back, so page 4 coming back empty
                        // leaves it at 3.
                        if ((user.getNear() == null || user.getNear().size() == 0)) {
                            if (page > 1)
                                page--;
                        }
                    } else {
                        // An error code ends the loading animation and hides the loading view, and
                        // undoes the page increment.
                        mDrawable.stop();
                        mRl_loading.setVisibility(View.GONE);
                        if (page > 1)
                            page--;
                    }
                    // Runs after both branches: marks the network view as available, sets the
                    // empty message when no items exist, ends the load-more state and hides the
                    // footer.
                    showNewHasNetWorkView(true);
                    if (getAdapter().getItemCount() == 0) {
                        setEmpty("没有找到匹配的数据");
                    }
                    mLRecyclerView.refreshComplete();
                    recyclerview_footer_anim.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // A network failure ends the load-more state, hides the footer and undoes the page
                // increment.
                mLRecyclerView.refreshComplete();
                recyclerview_footer_anim.setVisibility(View.GONE);
                if (page > 1)
                    page--;
                // The first argument tells the view whether items are already listed; the retry
                // click calls initData with the page as just restored.
                showNewNoNetWorkView((getAdapter().getItemCount() > 0), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
            }
        });
        // 5000 ms timeout, 3 retries, backoff multiplier 1.0.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    @Override
    public void onLoadMore() {
        page++;
        initData();
    }
}
