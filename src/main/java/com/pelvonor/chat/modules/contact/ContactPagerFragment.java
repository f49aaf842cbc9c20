/*
 * Loads one paged list of users, chosen by type, from the user-info API with Volley and shows it
 * in an LRecyclerView with pull-to-refresh and load-more. onRefresh resets page to 1, and
 * onLoadMore increments page and sets isPullUpRefresh. Both then call initData, which builds the
 * request from type and page. Its response listener replaces the rows on page 1 and appends them
 * otherwise. The page counter, isPullUpRefresh, isFirstLoad and loadState are shared by these
 * callbacks and are reset inside the listeners. The first load waits until lazyLoad sees the view
 * prepared, the fragment visible and no earlier load, while onResume refreshes on every resume.
 */
package com.pelvonor.chat.modules.contact;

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
import com.pelvonor.chat.modules.contact.adapter.ContactAdapter;
import com.pelvonor.chat.modules.fav.pl.IScrollTopable;
import com.pelvonor.chat.modules.protect.ProtectChooseFriendActivity;
import com.pelvonor.chat.utils.ApiUtils;

import java.util.ArrayList;

import org.json.JSONObject;

public class ContactPagerFragment extends BaseLazyFragment implements OnRefreshListener, OnLoadMoreListener, View.OnClickListener, IScrollTopable {
    /**
     * 1-based page sent as the page parameter; page 1 replaces the rows and higher pages append.
     */
    private int page = 1;
    private ContactAdapter adapter;
    /**
     * "fav" and "fans" are matched exactly; any other string falls through to the friend list and
     * texts.
     */
    private String type = "fav";
    /**
     * Cleared by the first response or error, so lazyLoad starts a load at most once.
     */
    private boolean isFirstLoad = true;
    /**
     * 0 before any response, 2 after a parsed success, 1 after an error that follows a success or
     * an earlier such error, 3 after an error with no prior success.
     */
    private int loadState = 0;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private View mInflate;
    /**
     * True only while a load-more request is pending; it suppresses the empty page and selects a
     * range notify instead of a full one.
     */
    private boolean isPullUpRefresh;
    private LinearLayoutManager mLayout;
    private LinearLayout mLl_recyclerview_anim;
    /**
     * Set at the end of initView so lazyLoad cannot run before the views exist.
     */
    private boolean isPrepared;
    private TextView textView_count;

    /**
     * Returns this so the type can be set inline at construction; the value is also saved and
     * restored through the instance state bundle.
     */
    public ContactPagerFragment setType(String type) {
        this.type = type;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Restores the type saved in onSaveInstanceState, keeping the current value if the key is
        // missing.
        if (savedInstanceState != null) {
            type = savedInstanceState.getString("type", type);
        }
        return super.createView(R.layout.fragment_fav_list, inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("type", type);
    }

    @Override
    protected void initView() {
        super.initView();
        textView_count = (TextView) rootView.findViewById(R.id.textView_count);
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.lrv_one_to_one_list);
        mDrawable = (AnimationDrawable) mIv_loading.getBackground();
        mLayout = new LinearLayoutManager(getActivity());
        mLRecyclerView.setLayoutManager(mLayout);

        adapter = new ContactAdapter(getActivity());
        mItemAnimator = (SimpleItemAnimator) mLRecyclerView.getItemAnimator();
        // Without change animations, rows updated by notifyItemRangeChanged on load-more redraw
        // without a cross-fade.
        mItemAnimator.setSupportsChangeAnimations(false);

        mLRecyclerViewAdapter = new LRecyclerViewAdapter(adapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerView.setHasFixedSize(true);
        // The content view is passed only to supply layout params; attach is false because the
        // footer is handed to the wrapper adapter.
        mInflate = LayoutInflater.from(getActivity()).inflate(R.layout.layout_recyclerview_footer_loading, (ViewGroup) getActivity().findViewById(android.R.id.content), false);
        mLl_recyclerview_anim = (LinearLayout) mInflate.findViewById(R.id.ll_loading_view);
        mLRecyclerViewAdapter.addFooterView(mInflate);
        mLRecyclerView.setOnRefreshListener(this);
        mLRecyclerView.setOnLoadMoreListener(this);

        // Must be set before lazyLoad below, or its first check returns early.
        isPrepared = true;
        setEmptyPage();
        lazyLoad();
    }

    /**
     * 设置空白页数据
     */
    private void setEmptyPage() {
        switch (type) {
            case "fav":
                // Each empty page's button reloads with the current page value.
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

    protected void initData() {
        try {
            if (adapter != null) {
                // The full loading view only appears when no rows exist yet; otherwise the
                // existing rows stay visible.
                if (adapter.getItemCount() == 0) {
                    showLoadingView();
                }

                // The footer spinner marks load-more pages and is hidden again in both listeners.
                if (page != 1) {
                    mLl_recyclerview_anim.setVisibility(View.VISIBLE);
                }

                // Example: type "fans" with page 3 gives "follow_count|follow_list&page=3", which
                // ApiUtils turns into the request URL.
                String params = "&page=" + page;
                switch (type) {
                    case "fav":
                        params = "fav_count|fav_list" + params;
                        break;
                    case "fans":
                        params = "follow_count|follow_list" + params;
                        break;
                    default:
                        params = "friend_count|friend_list" + params;
                        break;

                }
                String url = ApiUtils.getApiUserInfo(params);
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                try {
                                    // The whole response maps onto one User whose list and count
                                    // fields for this type carry the result.
                                    User userRow = JSON.parseObject(response.toString(), User.class);
                                    // Clearing only once a response arrives keeps old rows visible
                                    // during a refresh, and a failed refresh leaves them in place.
                                    if(page == 1){
                                        adapter.clear();
                                    }

                                    // Stays empty unless the chosen list has rows, so an empty
                                    // load-more page leaves list.size() at 0.
                                    ArrayList<User>list = new ArrayList<>();
                                    switch (type){
                                        case"fav":
                                            if (userRow != null && userRow.getFav_list() != null && userRow.getFav_list().size() != 0) {
                                                adapter.addAll(userRow.getFav_list());
                                                list = userRow.getFav_list();
                                                textView_count.setText("关注人数：" +userRow.getFav_count());
                                            } else if(userRow != null && userRow.getFav_list() != null && userRow.getFav_list().size() == 0 && !isPullUpRefresh){
                                                setEmptyViewReset();
                                            }
                                            break;
                                        case "fans":
                                            if (userRow != null && userRow.getFollow_list() != null && userRow.getFollow_list().size() != 0) {
                                                adapter.addAll(userRow.getFollow_list());
                                                list = userRow.getFollow_list();
                                                textView_count.setText("粉丝人数："+userRow.getFollow_count());
                                            }else if(userRow != null && userRow.getFollow_list() != null && userRow.getFollow_list().size() == 0 && !isPullUpRefresh){
                                                setEmptyViewReset();
                                            }
                                            break;
                                        default:
                                            if (userRow != null && userRow.getFriend_list() != null && userRow.getFriend_list().size() != 0) {
                                                adapter.addAll(userRow.getFriend_list());
                                                list = userRow.getFriend_list();
                                                textView_count.setText("密友人数："+userRow.getFriend_count());
                                            } else if(userRow != null && userRow.getFriend_list() != null && userRow.getFriend_list().size() == 0 && !isPullUpRefresh){
                                                setEmptyViewReset();
                                            }
                                            break;
                                    }
                                    // When hosted in ProtectChooseFriendActivity, the count line
                                    // is replaced by a prompt whatever the type.
                                    if(getActivity() instanceof ProtectChooseFriendActivity){
                                        textView_count.setText("选择想要守护的Ta");
                                    }
                                    // Chooses between the list and the empty view by whether any
                                    // rows exist after this response.
                                    showHasNetWorkView(adapter.getItemCount() > 0);
                                    if(isPullUpRefresh){
                                        // Example: with 20 rows after appending 10, this notifies
                                        // 10 items starting at position 11.
                                        mLRecyclerViewAdapter.notifyItemRangeChanged(adapter.getItemCount() - list.size() + 1, list.size());
                                        if(list.size() == 0){
                                            // An empty load-more page steps page back, so the next
                                            // load-more requests the same page again.
                                            page--;
                                        }
                                    }else {
                                        mLRecyclerViewAdapter.notifyDataSetChanged();
                                    }
                                    mLRecyclerView.refreshComplete();
                                    mLl_recyclerview_anim.setVisibility(View.GONE);
                                    isFirstLoad = false;
                                    isPullUpRefresh = false;
                                    loadState = 2;
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    mLRecyclerView.refreshComplete();
                                    mLl_recyclerview_anim.setVisibility(View.GONE);
                                    isFirstLoad = false;
                                    isPullUpRefresh = false;
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                // Distinguishes an error after data has loaded (1) from an error
                                // before any success (3).
                                if (loadState == 2 || loadState == 1)
                                    loadState = 1;
                                else
                                    loadState = 3;
                                isFirstLoad = false;
                                isPullUpRefresh = false;
                                mLRecyclerView.refreshComplete();
                                mLl_recyclerview_anim.setVisibility(View.GONE);
                                // Undoes the increment from onLoadMore so a retry asks for the
                                // failed page; page 1 stays 1.
                                if (page != 1) page--;
                                // The retry button reloads with the page value just restored.
                                showNoNetWorkView(adapter.getItemCount() > 0, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        initData();
                                    }
                                });
                            }
                        });
                // Volley adds timeout times multiplier on each retry, so with 1.0 the timeout
                // doubles: 5000, 10000, 20000, then 40000 ms over the 3 retries.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
                MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置空白页面
     */
    private void setEmptyViewReset() {
        // Acts only while the count text is non-empty, so repeated empty responses do not reapply
        // the empty page.
        if(!textView_count.getText().toString().isEmpty()){
            textView_count.setText("");
            setEmptyPage();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads page 1, independently of the one-time lazy load.
        onRefresh();
    }

    public void onClick(View v) {
    }

    public void onLoadMore() {
        // Setting the flag before initData makes the response append and use the range notify.
        isPullUpRefresh = true;
        page++;
        initData();
    }

    public void onRefresh() {
        page = 1;
        initData();
    }

    @Override
    protected void lazyLoad() {
        // Needs the views built, the fragment visible (isVisible) and no completed first load;
        // otherwise nothing is requested.
        if (!isPrepared || !isVisible || !isFirstLoad) {
            return;
        }
        initData();
    }

    /**
     * Only stores the number; it takes effect on the next initData.
     */
    public void setPage(int page) {
        this.page = page;
    }

    @Override
    public void needScrollTop() {
        // The list view exists only after initView, so calls made before then do nothing.
        if (mLRecyclerView != null) {
            mLRecyclerView.smoothScrollToPosition(0);
        }
    }

}
