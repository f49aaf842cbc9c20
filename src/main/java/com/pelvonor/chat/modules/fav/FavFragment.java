/*
 * Presents a paged list of followed users by default, or fans or friends when type is changed, in
 * a lazily loaded fragment with pull-to-refresh and load-more. Refresh, load-more, onResume and
 * the empty and no-network buttons all call initData. It turns type and page into a field query,
 * queues a Volley request, and in its callbacks fills the adapter, sets the count header and hides
 * the spinners. The paging fields page, isPullUpRefresh and isFirstLoad are read and written by
 * both the gesture handlers and those callbacks. initView has to run first, because it builds the
 * adapter, footer and listeners that loading depends on.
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
import com.pelvonor.chat.modules.fav.adapter.FavAdapter;
import com.pelvonor.chat.modules.fav.pl.IScrollTopable;
import com.pelvonor.chat.modules.protect.ProtectChooseFriendActivity;
import com.pelvonor.chat.utils.ApiUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class FavFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener, View.OnClickListener, IScrollTopable {

    private FavAdapter adapter;
    private TextView textView_count;
    /**
     * Page to request next, starting at 1; onLoadMore increments it ahead of the request, and a
     * failed or empty later page decrements it again.
     */
    private int page = 1;
    private boolean isPrepared;
    /**
     * Set false by the first success or network error, which limits lazyLoad to a single automatic
     * load.
     */
    private boolean isFirstLoad = true;
    /**
     * Marks a pending load-more; the response uses it to notify only the new rows and to keep an
     * empty extra page from showing the empty view.
     */
    private boolean isPullUpRefresh;

    /**
     * Moves from 0 to 2 on success; on error it becomes 1 if a success came first, otherwise 3.
     */
    private int loadStatus = 0;
    /**
     * Selects the query and empty text; anything other than exactly "fans" or "fav" is handled as
     * the friend list.
     */
    private String type = "fav";

    public FavFragment() {
    }

    /**
     * Chainable setter; because type is read on every request and when the empty page is set up,
     * changing it later affects the next load.
     */
    public FavFragment setType(String type) {
        this.type = type;
        return this;
    }

    /**
     * Footer loading row, visible only while a page beyond the first is loading.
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
     * Builds the list, wrapper adapter and footer, then sets isPrepared and calls lazyLoad; that
     * order matters, since lazyLoad returns early while isPrepared is false and initData needs the
     * footer.
     */
    @Override
    protected void initView() {
        super.initView();
        textView_count = rootView.findViewById(R.id.textView_count);
        mLRecyclerView = rootView.findViewById(R.id.lrv_one_to_one_list);
        mDrawable = (AnimationDrawable) mIv_loading.getBackground();
        mLayout = new LinearLayoutManager(getActivity());
        mLRecyclerView.setLayoutManager(mLayout);
        adapter = new FavAdapter(getActivity());
        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        // Disabling change animations keeps rows from flashing when only a range is notified after
        // load-more.
        mItemAnimator.setSupportsChangeAnimations(false);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerView.setHasFixedSize(true);
        // The content root supplies layout params only; false leaves the footer unattached so
        // addFooterView can take it.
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
     * Fills the empty view for the current type; every variant's button retries the current page
     * via initData.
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
     * Waits for initView's adapter; shows the full-screen loader only while no rows are present,
     * and the footer loader only for pages after the first.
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
                String fields = "&page=" + page;
                switch (type) {
                    case "fans":
                        // Example: type "fav" with page 2 gives "fav_count|fav_list&page=2", which
                        // ApiUtils makes into the URL.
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
                                    // Page 1 replaces the current rows; other pages add to them.
                                    if (page == 1)
                                        adapter.clear();
                                    // Remains empty unless rows arrived, so its size counts the
                                    // rows this page contributed.
                                    ArrayList<User> userData = new ArrayList<>();

                                    switch (type) {
                                        case "fans":
                                            // An empty but present list outside load-more resets
                                            // the header via setEmptyViewReset; a null user or
                                            // list leaves everything as it was.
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

                                    // When hosted by ProtectChooseFriendActivity the header shows
                                    // a selection prompt in place of the count.
                                    if(getActivity() instanceof ProtectChooseFriendActivity){
                                        textView_count.setText("选择想要守护的Ta");
                                    }

                                    showHasNetWorkView(adapter.getItemCount() > 0);
                                    if (isPullUpRefresh) {
                                        // Example: 15 rows before plus 5 new gives 20, so the
                                        // range starts at (20 - 5) + 1 = 16 and spans 5 rows.
                                        mLRecyclerViewAdapter.notifyItemRangeChanged((adapter.getItemCount() - userData.size()) + 1, userData.size());
                                        // An empty extra page undoes the increment so the same
                                        // page is requested on the next load-more.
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
                        // After at least one success any error leaves status 1; without one it
                        // becomes 3.
                        if (loadStatus == 2 || loadStatus == 1) {
                            loadStatus = 1;
                        } else {
                            loadStatus = 3;
                        }
                        isFirstLoad = false;
                        isPullUpRefresh = false;
                        mLRecyclerView.refreshComplete();
                        mLl_recyclerview_anim.setVisibility(View.GONE);
                        // Rolls back onLoadMore's increment; a failed first page stays at 1.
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
                // Timeout of 5000 ms for the first attempt, at most three retries, backoff
                // multiplier 1.0.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
                MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Only when the header still shows text does it blank the header and reapply the empty page,
     * so later empty responses leave it alone.
     */
    private void setEmptyViewReset() {
        if (!textView_count.getText().toString().isEmpty()) {
            textView_count.setText("");
            setEmptyPage();
        }
    }

    /**
     * Each resume reloads page 1, and the response drops any rows loaded from later pages.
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
     * Flag first, then page: the response needs both to choose between partial and full
     * notification and to decide on rollback.
     */
    @Override
    public void onLoadMore() {
        isPullUpRefresh = true;
        page++;
        initData();
    }

    /**
     * Page 1 makes the response clear the adapter before adding new rows.
     */
    @Override
    public void onRefresh() {
        page = 1;
        initData();
    }


    @Override
    protected void lazyLoad() {
        // Proceeds only once the view is built, the fragment is visible, and no first response has
        // arrived.
        if (!isPrepared || !isVisible || !isFirstLoad) {
            return;
        }
        initData();
    }

    /**
     * Sets the page the next initData asks for; refresh and load-more keep adjusting it
     * afterwards.
     */
    public void setPage(int page) {
        this.page = page;
    }

    /**
     * Guarded so calls arriving before initView has found the list are ignored.
     */
    @Override
    public void needScrollTop() {
        if (mLRecyclerView != null) {
            mLRecyclerView.smoothScrollToPosition(0);
        }
    }
}
