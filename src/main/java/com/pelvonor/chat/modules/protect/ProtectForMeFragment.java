package com.pelvonor.chat.modules.protect;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.pelvonor.chat.utils.ApiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ProtectForMeFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener {

    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private ProtectForMeAdapter adapter;
    private Context mContext;
    /**
     * The 1-based page to request. Load-more raises it before the call, and a failure or an empty
     * later page steps it back.
     */
    private int page = 1;
    /**
     * Stays true until the first response or error, so lazyLoad triggers only one automatic load.
     */
    private boolean isFirstLoad = true;
    /**
     * Set by load-more so that the response notifies only the changed range instead of the whole
     * list.
     */
    private boolean isPullUpRefresh;
    /**
     * initData and the response handler act on to_ward_list and ward_list only; any other value
     * requests no list fields.
     */
    private String type = "to_ward_list";
    private LinearLayout mLl_recyclerview_anim;
    private TextView textView_count;

    /**
     * Pass to_ward_list or ward_list. The value is stored in the arguments, so it survives
     * fragment re-creation and is read back in onCreate.
     */
    public static ProtectForMeFragment newInstance(String type) {
        ProtectForMeFragment protectForMeFragment = new ProtectForMeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        protectForMeFragment.setArguments(bundle);
        return protectForMeFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            type = args.getString("type");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView(R.layout.fragment_fav_list, inflater, container, savedInstanceState);
    }

    @Override
    protected void initView() {
        super.initView();

        textView_count = rootView.findViewById(R.id.textView_count);

        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        mItemAnimator.setSupportsChangeAnimations(false); // false:取消动画

        adapter = new ProtectForMeAdapter(getActivity());
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerView.setHasFixedSize(true);

        // Uses mContext from onAttach, which runs before the view is created.
        DividerItemDecoration decor = new DividerItemDecoration(mContext, DividerItemDecoration.VERTICAL);
        decor.setDrawable(mContext.getResources().getDrawable(R.drawable.list_divider));
        mLRecyclerView.addItemDecoration(decor); // 分隔线

        // Footer with a loading spinner, shown only while a later page is being fetched.
        View mInflate = LayoutInflater.from(getActivity()).inflate(R.layout.layout_recyclerview_footer_loading,
                ((ViewGroup) getActivity().findViewById(android.R.id.content)), false);
        mLl_recyclerview_anim = (LinearLayout) mInflate.findViewById(R.id.ll_loading_view);
        mLRecyclerViewAdapter.addFooterView(mInflate);

        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);

        setEmpty(
                (type.equalsIgnoreCase("to_ward_list") ? "我还没有守护过谁" : "还没人守护我"),
                null, null, null);

        // Tries the first load now; lazyLoad itself checks visibility and the first-load flag.
        lazyLoad();
    }

    @Override
    protected void lazyLoad() {
        if (isVisible && isFirstLoad) {
            initData();
        }
    }

    @Override
    public void onRefresh() {
        // Refresh always restarts at page 1, so the response clears the old rows.
        page = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        isPullUpRefresh = true;
        page++;
        initData();
    }

    public void setPage(int page) {
        this.page = page;
    }

    private void initData() {
        if (adapter != null) {
            // The full-screen loading view shows only while nothing is listed yet; otherwise the
            // refresh header or the footer shows progress.
            if (adapter.getItemCount() == 0) {
                showLoadingView();
            }

            if (page != 1) {
                mLl_recyclerview_anim.setVisibility(View.VISIBLE);
            }

            // For example, type ward_list on page 2 yields ward_count|ward_list&page=2, asking for
            // the count and one page of the list.
            String params = "&page=" + page;

            switch (type) {
                case "to_ward_list":
                    params = "to_ward_count|to_ward_list" + params;
                    break;
                case "ward_list":
                    params = "ward_count|ward_list" + params;
                    break;
                default:
                    break;
            }

            String url = ApiUtils.getApiUserInfo(params); // 获取守护列表信息

            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            try {
                                User userRow = JSON.parseObject(response.toString(), User.class);

                                String name = "";
                                String count = "";
                                List<User> list = new ArrayList<>();

                                // The parsed User carries a count and a list for each direction;
                                // only the pair for this type is read.
                                switch (type) {
                                    case "to_ward_list":
                                        name = "我守护的人数：";
                                        count = userRow.getTo_ward_count();
                                        list = userRow.getTo_ward_list();
                                        break;
                                    case "ward_list":
                                        name = "守护我的人数：";
                                        count = userRow.getWard_count();
                                        list = userRow.getWard_list();
                                        break;
                                    default:
                                        break;
                                }

                                if (list == null) {
                                    list = new ArrayList<>();
                                }

                                textView_count.setText(name + count);
                                // The count header is hidden when the count is missing or 0.
                                textView_count.setVisibility(count != null && !count.equalsIgnoreCase("0") ? View.VISIBLE : View.GONE);

                                // Page 1 means a first load or a refresh, so the old rows are
                                // dropped before the new ones are added.
                                if (page == 1) {
                                    adapter.clear();
                                }

                                if (list != null && list.size() != 0) {
                                    adapter.addAll(list);
                                }
                                showHasNetWorkView(adapter.getItemCount() > 0);

                                if (isPullUpRefresh) {
                                    // With 10 rows after adding 5, the range starts at 10 - 5 + 1
                                    // = 6 and covers 5 items.
                                    mLRecyclerViewAdapter.notifyItemRangeChanged(adapter.getItemCount() - list.size() + 1, list.size());

                                    // An empty later page steps the counter back, so the next
                                    // load-more asks for the same page again.
                                    if (list.size() == 0) {
                                        page--;
                                    }
                                } else {
                                    mLRecyclerViewAdapter.notifyDataSetChanged();
                                }
                                mLRecyclerView.refreshComplete();
                                mLl_recyclerview_anim.setVisibility(View.GONE); // 加载完毕，隐藏BOTTOM

                                // The flags are cleared only after the views are updated, so the
                                // next lazyLoad or load-more starts from a reset state.
                                isFirstLoad = false;
                                isPullUpRefresh = false;
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    isFirstLoad = false;
                    isPullUpRefresh = false;

                    mLRecyclerView.refreshComplete();
                    mLl_recyclerview_anim.setVisibility(View.GONE); // 加载完毕，隐藏BOTTOM

                    // A failed later page is undone so that a retry requests it again; page 1
                    // stays where it is.
                    if (page != 1) {
                        page--;
                    }

                    // The retry click reuses the current page, so a failed load-more retries the
                    // same page.
                    showNoNetWorkView(adapter.getItemCount() > 0, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            initData();
                        }
                    });
                }
            });
            // Each try waits 5000 ms, with up to 3 retries and a backoff multiplier of 1.0, so the
            // timeout does not grow.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3,
                    1.0f)); // 添加重试策略
            MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
        }
    }

}
