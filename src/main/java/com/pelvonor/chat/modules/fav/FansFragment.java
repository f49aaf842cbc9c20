/*
 * Shows one paged list of users (fans, followed users, or, for any other type, friends) in a
 * lazily loaded fragment with pull-to-refresh and load-more. Both gestures, onResume and the retry
 * buttons all lead to initData. It builds a field query from type and page, sends a Volley JSON
 * request, and in its callbacks fills the adapter, updates the count header and stops the
 * spinners. The fields page, isPullUpRefresh, isFirstLoad and loadStatus are shared between the
 * gesture handlers and those asynchronous callbacks. initView must run before any load, since it
 * creates the adapter, footer and listeners that initData and its callbacks use.
 */
package com.pelvonor.chat.modules.fav;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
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
import com.pelvonor.chat.modules.fav.adapter.FansAdapter;
import com.pelvonor.chat.modules.fav.pl.IScrollTopable;
import com.pelvonor.chat.modules.protect.ProtectChooseFriendActivity;
import com.pelvonor.chat.utils.ApiUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class FansFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener, View.OnClickListener, IScrollTopable {

    private FansAdapter adapter;
    private TextView textView_count;
    /**
     * One-based number of the page to request next; onLoadMore raises it before sending, and the
     * callbacks lower it again when a later page fails or comes back empty.
     */
    private int page = 1;
    private boolean isPrepared;
    /**
     * Cleared by the first response, whether success or network error, so lazyLoad starts at most
     * one automatic load.
     */
    private boolean isFirstLoad = true;
    /**
     * True while a load-more request is pending; it selects the partial adapter notification and
     * stops an empty later page from showing the empty view.
     */
    private boolean isPullUpRefresh;

    /**
     * 0 before any response, 2 after a success, 1 for an error that follows a success, 3 for an
     * error with no success before it.
     */
    private int loadStatus = 0;
    /**
     * Chooses the requested list and the empty text; "fans" and "fav" are matched exactly, and
     * every other value falls to the friend branch.
     */
    private String type = "fans";

    public FansFragment() {
    }

    /**
     * Returns this so it can be chained after construction; type is read on each request and in
     * setEmptyPage, so a later change applies from the next load.
     */
    public FansFragment setType(String type) {
        this.type = type;
        return this;
    }

    /**
     * Loading row inside the list footer, made visible only while a page after the first is
     * loading.
     */
    private LinearLayout mLl_recyclerview_anim;
    private View mInflate;
    private LinearLayoutManager mLayout;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.createView(R.layout.fragment_fav_list, inflater, container, savedInstanceState);
    }

    /**
     * Wires the list, adapter wrapper and footer, then marks the fragment prepared and tries the
     * first lazy load; lazyLoad returns early until isPrepared is set, and initData needs the
     * footer view to exist.
     */
    @Override
    protected void initView() {
        super.initView();
        textView_count = rootView.findViewById(R.id.textView_count);
        mLRecyclerView = rootView.findViewById(R.id.lrv_one_to_one_list);
        mDrawable = (AnimationDrawable) mIv_loading.getBackground();
        mLayout = new LinearLayoutManager(getActivity());
        mLRecyclerView.setLayoutManager(mLayout);
        adapter = new FansAdapter(getActivity());
        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        // With change animations off, rows do not cross-fade when notifyItemRangeChanged runs
        // after a load-more.
        mItemAnimator.setSupportsChangeAnimations(false);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerView.setHasFixedSize(true);
        // The content root is passed only so the footer gets layout params; false keeps it
        // detached so the adapter wrapper can hold it as a footer.
        mInflate = LayoutInflater.from(getActivity()).inflate(R.layout.layout_recyclerview_footer_loading, getActivity().findViewById( android.R.id.content),false);
        mLl_recyclerview_anim = mInflate.findViewById(R.id.ll_loading_view);
        mLRecyclerViewAdapter.addFooterView(mInflate);

        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);
        isPrepared = true;
        setEmptyPage();
        lazyLoad();
    }

    /**
     * Sets the empty-view texts for the current type; each variant's button reloads the current
     * page through initData.
     */
    private void setEmptyPage() {
        switch (type) {
            case "fav":
                setEmpty("没有关注的人", "遇到感兴趣的人关注后就能在这里找到Ta", "刷新一下", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
                break;
            case "fans":
                setEmpty("没有粉丝", "去和别人沟通，才会让别人关注你哦", "刷新一下", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
                break;
            default:
                setEmpty("没有密友", "和人视频聊天，增加密友数量吧", "刷新一下", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        initData();
                    }
                });
                break;
        }

    }

    /**
     * Does nothing until initView has made the adapter; the full loading view appears only while
     * the list is empty, and the footer spinner only for pages after the first.
     */
    protected void initData() {
        try {
            if (adapter != null) {
                if (adapter.getItemCount() == 0) {
                    showLoadingView();
                }
                if (page != 1) {
                    mLl_recyclerview_anim.setVisibility(View.VISIBLE);
                }
                // For example, type "fans" with page 3 gives "follow_count|follow_list&page=3",
                // from which ApiUtils builds the request URL.
                String fields = "&page=" + page;
                switch (type) {
                    case "fans":
                        fields = "follow_count|follow_list" + fields;
                        break;
                    case "fav":
                        fields = "fav_count|fav_list" + fields;
                        break;
                    default:
                        fields = "friend_count|friend_list" + fields;
                        break;
                }

                String url = ApiUtils.getApiUserInfo(fields);
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    User user = JSON.parseObject(response.toString(), User.class);
                                    // A first-page response replaces the rows; later pages are
                                    // appended.
                                    if (page == 1)
                                        adapter.clear();
                                    // Stays empty unless the response carried rows, so its size
                                    // tells the code below how many rows this page added.
                                    ArrayList<User> userData = new ArrayList<>();

                                    switch (type) {
                                        case "fans":
                                            // A present but empty list on a non-load-more request
                                            // goes to setEmptyViewReset; a missing list or a null
                                            // user changes nothing.
                                            if (user != null && user.getFollow_list() != null && user.getFollow_list().size() != 0) {
                                                adapter.addAll(user.getFollow_list());
                                                userData = user.getFollow_list();
                                                textView_count.setText("粉丝人数：" + user.getFollow_count());
                                            } else if (user != null && user.getFollow_list() != null && user.getFollow_list().size() == 0 && !isPullUpRefresh) {
                                                setEmptyViewReset();
                                            }
                                            break;
                                        case "fav":
                                            if (user != null && user.getFav_list() != null && user.getFav_list().size() != 0) {
                                                adapter.addAll(user.getFav_list());
                                                userData = user.getFav_list();
                                                textView_count.setText("关注人数：" + user.getFav_count());
                                            } else if (user != null && user.getFav_list() != null && user.getFav_list().size() == 0 && !isPullUpRefresh) {
                                                setEmptyViewReset();
                                            }
                                            break;
                                        default:
                                            if (user != null && user.getFriend_list() != null && user.getFriend_list().size() != 0) {
                                                adapter.addAll(user.getFriend_list());
                                                userData = user.getFriend_list();
                                                textView_count.setText("密友人数：" + user.getFriend_count());
                                            } else if (user != null && user.getFriend_list() != null && user.getFriend_list().size() == 0 && !isPullUpRefresh) {
                                                setEmptyViewReset();
                                            }
                                            break;
                                    }

                                    // Inside ProtectChooseFriendActivity the header shows a prompt
                                    // instead of the count, overwriting what the switch wrote.
                                    if(getActivity() instanceof ProtectChooseFriendActivity){
                                        textView_count.setText("选择想要守护的Ta");
                                    }

                                    showHasNetWorkView(adapter.getItemCount() > 0);
                                    if (isPullUpRefresh) {
                                        // Example: with 20 rows loaded, a page of 10 makes the
                                        // count 30, so the range starts at (30 - 10) + 1 = 21 and
                                        // covers 10 rows.
                                        mLRecyclerViewAdapter.notifyItemRangeChanged((adapter.getItemCount() - userData.size()) + 1, userData.size());
                                        // An empty load-more page rolls page back, so the next
                                        // load-more asks for the same page again.
                                        if (userData.size() == 0) {
                                            page--;
                                        }
                                    } else {
                                        mLRecyclerViewAdapter.notifyDataSetChanged();
                                    }
                                    mLRecyclerView.refreshComplete();
                                    mLl_recyclerview_anim.setVisibility(View.GONE);

                                    isFirstLoad = false;
                                    isPullUpRefresh = false;
                                    loadStatus = 2;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Same recovery as a failed request: roll back the page
                                    // and stop both spinners.
                                    if (page != 1) {
                                        page--;
                                    }
                                    isPullUpRefresh = false;
                                    mLRecyclerView.refreshComplete();
                                    mLl_recyclerview_anim.setVisibility(View.GONE);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Any error after at least one success keeps the status at 1; an error
                        // before any success sets 3.
                        if (loadStatus == 2 || loadStatus == 1) {
                            loadStatus = 1;
                        } else {
                            loadStatus = 3;
                        }
                        isFirstLoad = false;
                        isPullUpRefresh = false;
                        mLRecyclerView.refreshComplete();
                        mLl_recyclerview_anim.setVisibility(View.GONE);
                        // Undoes the increment from onLoadMore; a failed first page keeps page at
                        // 1.
                        if (page != 1) {
                            page--;
                        }
                        showNoNetWorkView(adapter.getItemCount() > 0, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                initData();
                            }
                        });
                    }
                });
                // Each attempt starts with a 5000 ms timeout, with at most three retries and a
                // backoff multiplier of 1.0.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
                MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Acts only while the header still has text: it blanks the header and reapplies the empty
     * page, so repeated empty responses don't redo it.
     */
    private void setEmptyViewReset() {
        if (!textView_count.getText().toString().isEmpty()) {
            textView_count.setText("");
            setEmptyPage();
        }
    }

    /**
     * Every resume reloads from page 1, and the response clears any rows from later pages.
     */
    @Override
    public void onResume() {
        super.onResume();
        onRefresh();
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * The flag is set before page is raised because the response handler reads both to pick its
     * notification and rollback.
     */
    @Override
    public void onLoadMore() {
        isPullUpRefresh = true;
        page++;
        initData();
    }

    /**
     * With page back at 1 the response clears the adapter before adding rows.
     */
    @Override
    public void onRefresh() {
        page = 1;
        initData();
    }


    @Override
    protected void lazyLoad() {
        // Loads only when the view is built, the fragment is visible, and no first response has
        // arrived yet.
        if (!isPrepared || !isVisible || !isFirstLoad) {
            return;
        }
        initData();
    }

    /**
     * Replaces the page the next initData requests; onLoadMore and onRefresh still change it
     * afterwards.
     */
    public void setPage(int page) {
        this.page = page;
    }

    /**
     * The null check covers calls made before initView has found the list.
     */
    @Override
    public void needScrollTop() {
        if (mLRecyclerView != null) {
            mLRecyclerView.smoothScrollToPosition(0);
        }
    }
}
