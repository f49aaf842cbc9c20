/*
 * Activity that shows system announcements from the paged anns endpoint in an LRecyclerView with a
 * footer spinner. onCreate builds the views through initTitle, and each onResume reloads page 1,
 * so the list is fetched again whenever the screen returns to the foreground. Pull-to-refresh and
 * load-more change page and call the same initData. Its Volley callbacks clear or append rows, end
 * the refresh state, hide the footer and step page back after a failed or empty load-more.
 * requestState records the outcome of the last request and is read by the error path.
 */
package com.pelvonor.chat.modules.me.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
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
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.customview.PopLoading;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.Announcement;
import com.pelvonor.chat.modules.me.adapter.SystemNoticeAdapter;
import com.pelvonor.chat.utils.ApiUtils;

import org.json.JSONObject;

public class SystemNoticeActivity extends BaseActivity implements OnRefreshListener,OnLoadMoreListener {
    private LRecyclerView systemNoticeRcyclerView;
    private SystemNoticeAdapter mSystemNoticeAdapter;
    /**
     * Holds only the latest response; a new instance is built on every response.
     */
    private Announcement anns;
    private SimpleItemAnimator mItemAnimator;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private int page=1;
    private View mInflate;
    /**
     * Spinner inside the footer row, shown only while a page after 1 is loading.
     */
    private LinearLayout mFooterView;
    private int requestState=0;//0第一次进来 1加载失败 2加载成功 3断网状态
    /**
     * Gates the blocking PopLoading popup so it appears only on the first initData call of this
     * activity instance.
     */
    private boolean isFirstLoad = true;
    private boolean isPullUpRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_notice);
        initTitle();

    }

    /**
     * Besides the title bar, this sets up the list, adapters and footer; it has to run in onCreate
     * because onResume's initData uses mFooterView and the adapters.
     */
    private void initTitle() {
        TextView title = (TextView) findViewById(R.id.title);
        ImageView topBarRightBtnImg = (ImageView) findViewById(R.id.topBarRightBtnImg);
        title.setText("系统公告");
        topBarRightBtnImg.setVisibility(View.GONE);
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        systemNoticeRcyclerView = (LRecyclerView) findViewById(R.id.lrv_system_notice);
        systemNoticeRcyclerView.setLayoutManager(new LinearLayoutManager(this));
        mSystemNoticeAdapter = new SystemNoticeAdapter(this);
        mItemAnimator = (SimpleItemAnimator) systemNoticeRcyclerView.getItemAnimator();
        mItemAnimator.setSupportsChangeAnimations(false);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mSystemNoticeAdapter);
        systemNoticeRcyclerView.setAdapter(mLRecyclerViewAdapter);
        systemNoticeRcyclerView.setHasFixedSize(true);
        // Inflated with the content view only for layout params; attachToRoot is false because
        // addFooterView attaches it.
        mInflate = LayoutInflater.from(this).inflate(R.layout.layout_recyclerview_footer_loading, (ViewGroup)findViewById(android.R.id.content), false);
        mFooterView = (LinearLayout) mInflate.findViewById(R.id.ll_loading_view);
        mLRecyclerViewAdapter.addFooterView(mInflate);
        systemNoticeRcyclerView.setOnRefreshListener(this);
        systemNoticeRcyclerView.setOnLoadMoreListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume and reloads from page 1, so the list is cleared before items are
        // added.
        page = 1;
        initData();
    }

    private void initData() {
        if(isFirstLoad) {
            PopLoading.getInstance().setText("加载中").show(this);
            isFirstLoad = false;
        }
        if(page != 1){
            mFooterView.setVisibility(View.VISIBLE);
        }

        // Builds e.g. anns&page=2 before ApiUtils.getApiUserInfo turns it into the URL.
        String url = "anns"+"&page="+page;
        url = ApiUtils.getApiUserInfo(url);
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    //解析数据
                    PopLoading.getInstance().hide(SystemNoticeActivity.this);
                    anns = new Announcement();
                    // If the "anns" key is missing, get throws JSONException and the catch below
                    // ends the refresh state and hides the footer.
                    anns.setAnns(JSON.parseArray(response.get("anns").toString(), Announcement.AnnsBean.class));
                    // Page 1 replaces every row, so refresh and onResume don't duplicate
                    // announcements.
                    if( page == 1 ) {
                        mSystemNoticeAdapter.clear();
                    }
                    if(anns != null && anns.getAnns() != null && anns.getAnns().size() != 0) {
                        mSystemNoticeAdapter.addAll(anns.getAnns());
                        if(isFirstLoad){
                            isFirstLoad = false;
                        }
                    }
                    // Load-more notifies only the appended range; any other load redraws the whole
                    // list.
                    if(isPullUpRefresh){
                        // Range start is count minus new items plus one: with 10 old and 5 new
                        // items, start is 11 and the count passed is 5.
                        if(anns.getAnns() != null) mLRecyclerViewAdapter.notifyItemRangeChanged(mSystemNoticeAdapter.getItemCount() - anns.getAnns().size()+ 1, anns.getAnns().size());
                        // An empty load-more page is undone, e.g. 4 goes back to 3, so the next
                        // load-more asks for the same page again.
                        if(anns == null || anns.getAnns() == null || anns.getAnns().size() == 0)  page--;
                    }else{
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                    }
                    systemNoticeRcyclerView.refreshComplete();
                    mFooterView.setVisibility(View.GONE);
                    isPullUpRefresh =false;
                    // Marking success makes a later network error count as a failed load (1)
                    // rather than offline (3).
                    requestState=2;

                } catch (Exception e) {
                    e.printStackTrace();
                    // Unlike the error listener, a parse failure steps page back only for
                    // load-more requests.
                    if(isPullUpRefresh && page != 1){
                        page--;
                    }
                    isPullUpRefresh = false;
                    systemNoticeRcyclerView.refreshComplete();
                    mFooterView.setVisibility(View.GONE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                PopLoading.getInstance().hide(SystemNoticeActivity.this);

                // After a request that succeeded (2) or failed (1), the state becomes 1; from the
                // initial 0 or an earlier 3 it becomes 3, so an error on first open gives 3.
                if(requestState==2||requestState==1){
                    requestState=1;
                }else {
                    requestState=3;
                }

                if(isFirstLoad) {
                    isFirstLoad = false;
                }
                isPullUpRefresh=false;
                systemNoticeRcyclerView.refreshComplete();
                mFooterView.setVisibility(View.GONE);
                // Any page beyond 1 is stepped back so the next load-more asks for it again.
                if(page != 1){
                    page--;
                }
            }
        });

        // 重试策略
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 3, 1.0f));
        // Same policy as the other requests: 5000 ms first timeout and up to 3 retries, with
        // multiplier 1.0 doubling the timeout each retry. The request goes on the shared
        // MySingleton queue.
        MySingleton.getInstance().getRequestQueue().add(request);
    }
    @Override
    public void onRefresh() {
        // Reloads page 1; the rows are cleared only when the response arrives.
        page = 1;
        initData();
    }

    @Override
    public void onLoadMore() {
        // This flag makes the response notify just the appended range and undo page on an empty
        // result.
        isPullUpRefresh = true;
        page++;
        initData();
    }


}
