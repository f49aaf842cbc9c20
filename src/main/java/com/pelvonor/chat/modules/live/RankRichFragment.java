/*
 * Shows the wealth rank inside a parent RankFragment, whose time type decides between a one-off
 * rank request (initData) and the polled wind-cloud spending list (initWindCloudData). Both go
 * through request, which parses the answer into RankReceiveVip and passes it to show. show splits
 * the users between the header podium and the adapter rows and fills the own-rank bar. A polled
 * answer queues a delayed message on mHandle, and the handler only requests again while the parent
 * is still in wind-cloud mode, so changing the type or hiding the tab ends the loop. Prize buttons
 * call getPrize, which reloads the rank after a successful collect.
 */
package com.pelvonor.chat.modules.live;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RankReceiveVip;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.live.adapter.RankinglistAdapter;
import com.pelvonor.chat.modules.me.adapter.VipGiftAdaptor;
import com.pelvonor.chat.modules.me.fragment.User_Vip_Gift;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import org.json.JSONObject;

import java.util.List;

/**
 * The wealth (rich) rank tab of RankFragment, beside RankAnchorFragment: the parent's time type
 * (day, month) picks the rank; its "wind_clouds" type with the rich button set shows the spending
 * list of the last hours, polled every 3 s. The first three stand on the podium of the list's
 * header, and the bar below shows one's own rank and prize button.
 */
public class RankRichFragment extends BaseLazyFragment implements OnRefreshListener, RankinglistAdapter.onTextFavClick {
    /**
     * Pause between the answer of one wind-cloud poll and the next request, in milliseconds.
     */
    private static final int HANDLE_DELAY_TIME = 3000;
    /**
     * The only message mHandle acts on; removeHandle drops any pending copy of it.
     */
    private static final int HANDLE_INITWINDCLOUDDATA = 0x01;

    private RankinglistAdapter adapter;
    private LRecyclerViewAdapter listAdapter;
    /**
     * The three top slots in the list header, built once in initView.
     */
    private RankPodium podium;
    private TextView myRank;
    /**
     * Own prize button of the bar; its tag holds the own rank that getPrize is called with.
     */
    private TextView myButton;
    /**
     * Prize dialog, built on first use and then reused, with its list refilled on each call.
     */
    private Dialog popupWindow;
    /**
     * Set at the end of initView; until then lazyLoad loads nothing, because the views and
     * adapters that show fills do not exist yet.
     */
    private boolean isViewInit;

    /**
     * isWindClouds is checked again when the message arrives, so a poll queued before the parent
     * left the wind-cloud type, or before the rich button was turned off, fires no request;
     * initWindCloudData(false) polls without the loading view.
     */
    private final Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == HANDLE_INITWINDCLOUDDATA && isWindClouds()) {
                initWindCloudData(false);
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = createView(R.layout.fragment_ranking, inflater, container, savedInstanceState);
        return rootView;
    }

    /**
     * initData, show and getPrize call this without a null check, so they need the fragment to be
     * nested in a RankFragment.
     */
    private RankFragment parent() {
        return (RankFragment) getParentFragment();
    }

    /**
     * True only when the parent exists, its type is TIMETYPE_WIND_CLOUDS and its rich button is
     * set; in every other case loadData falls back to the plain rank.
     */
    private boolean isWindClouds() {
        return parent() != null && RankFragment.TIMETYPE_WIND_CLOUDS.equals(parent().getmType()) && parent().getRichRankBtn();
    }

    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = (LRecyclerView) rootView.findViewById(R.id.fragment_ranking_recyclerview);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new RankinglistAdapter(getActivity(), this);
        adapter.setDataType("rich_rank");
        adapter.setOnTextFavStatusChange(this);
        listAdapter = new LRecyclerViewAdapter(adapter);
        mLRecyclerView.setAdapter(listAdapter);
        mLRecyclerView.setOnRefreshListener(this);

        // The header is inflated with attachToRoot false and then added to the wrapping
        // LRecyclerViewAdapter, so it scrolls with the list and the rank rows come after it.
        View head = LayoutInflater.from(getContext()).inflate(R.layout.ranking_list_head, (ViewGroup) rootView.getParent(), false);
        listAdapter.addHeaderView(head);
        podium = new RankPodium(head);
        // Button i collects the prize for rank i + 1; for example BUTTON_IDS[1], the second place,
        // calls getPrize(2).
        for (int i = 0; i < 3; i++) {
            final int slot = i;
            head.findViewById(RankPodium.BUTTON_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getPrize(slot + 1);
                }
            });
        }

        myRank = (TextView) rootView.findViewById(R.id.fragment_ranking_my_rank);
        myButton = (TextView) rootView.findViewById(R.id.fragment_ranking_my_btn);
        myButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // show sets the tag to the own rank; before the first answer there is no tag, so a
                // tap does nothing.
                if (v.getTag() instanceof Integer) {
                    getPrize((Integer) v.getTag());
                }
            }
        });
        OtherUtils.displayImage(getContext(), PreferenceManager.getInstance().getUserAvatar(), (ImageView) rootView.findViewById(R.id.fragment_ranking_my_avator));
        isViewInit = true;
        // The first load shows the loading view; on the wind-cloud path that comes from the true
        // flag, and initData always shows it.
        loadData(true);
    }

    /**
     * Reloads quietly when the tab becomes visible, but not before initView has made its own first
     * load.
     */
    @Override
    protected void lazyLoad() {
        if (isViewInit) {
            loadData(false);
        }
    }

    /**
     * Hiding the tab drops a queued poll; request also queues no new one while the tab is not
     * visible.
     */
    @Override
    protected void onInvisible() {
        super.onInvisible();
        removeHandle();
    }

    /**
     * showLoading only matters on the wind-cloud path, because initData always shows the loading
     * view.
     */
    private void loadData(boolean showLoading) {
        if (isWindClouds()) {
            initWindCloudData(showLoading);
        } else {
            initData();
        }
    }

    /**
     * The wealth rank of the parent's time type.
     */
    void initData() {
        // Switching to the plain rank drops a poll that is still queued, so no wind-cloud request
        // follows the switch.
        removeHandle();
        showLoadingView();
        String params = "&infos=intro&time_type=" + parent().getmType() + "&type=boy";
        request(ApiUtils.getApiRank(params), false);
    }

    /**
     * The spending list of the wind-cloud rank; each answer while the tab is shown and resumed
     * queues the next poll.
     */
    void initWindCloudData(boolean isNeedShowLoading) {
        // Drops a poll that is still queued, so a manual refresh and the timer do not run two
        // chains at once; each answer queues at most one next message.
        removeHandle();
        if (isNeedShowLoading) {
            showLoadingView();
        }
        request(ApiUtils.getApiRankLast("&type=spend"), true);
    }

    /**
     * Shared by both loads; poll marks the wind-cloud request, whose answer is dropped if the mode
     * has changed and otherwise re-arms the timer.
     */
    private void request(String url, final boolean poll) {
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // A poll answer that arrives after the parent left wind-cloud mode is
                    // discarded, so it cannot overwrite the rank now shown. Because of the early
                    // return, refreshComplete is not called and no next poll is queued.
                    if (poll && !isWindClouds()) {
                        return;
                    }
                    RankReceiveVip rank = JSON.parseObject(jsonObject.toString(), RankReceiveVip.class);
                    show(rank);
                    // The next poll is queued only while the tab is visible and resumed; otherwise
                    // the chain stops until lazyLoad, a refresh or a prize collect calls loadData
                    // again.
                    if (poll && isVisible && isResumed()) {
                        mHandle.sendEmptyMessageDelayed(HANDLE_INITWINDCLOUDDATA, HANDLE_DELAY_TIME);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mLRecyclerView.refreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mLRecyclerView.refreshComplete();
                // The flag tells showNoNetWorkView whether rows are already shown; its retry
                // reloads with the loading view. An error queues nothing, so it also ends a poll
                // chain.
                showNoNetWorkView(adapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadData(true);
                    }
                });
            }
        });
        // Volley waits 5 s first and retries up to 3 times; with a multiplier of 1.0 each retry
        // doubles the timeout (5, 10, 20, then 40 s).
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * The first three go to the podium, the rest to the list.
     */
    private void show(RankReceiveVip rank) {
        // users may be null; podium.show then empties all three slots and returns an empty list.
        List<User> users = rank.getList();
        adapter.clear();
        // A non-empty intro shows the parent's rule line with that text; a null or empty one hides
        // it.
        if (rank.getIntro() != null && !rank.getIntro().isEmpty()) {
            parent().setTv_rule(View.VISIBLE, rank.getIntro());
        } else {
            parent().setTv_rule(View.GONE, "");
        }
        // Rows start with the fourth user; for example, 10 users give 3 podium slots and 7 rows.
        adapter.addAll(podium.show(users));
        showHasNetWorkView(users != null && !users.isEmpty());
        // A rank of 0 or below shows "暂无排名", and a rank above 1000 is capped in the text; for
        // example 12 gives "排名：12" and 1500 gives "排名：1000+".
        myRank.setText(rank.getRank() > 0 ? "排名：" + (rank.getRank() > 1000 ? "1000+" : rank.getRank()) : "暂无排名");
        // The button is enabled only when button_click is exactly "1", and it is hidden when the
        // button text is null or empty.
        boolean canCollect = "1".equals(rank.getButton_click());
        // The tag keeps the raw rank, even 0 or above 1000, and the bar button sends it unchanged.
        myButton.setTag(rank.getRank());
        myButton.setVisibility(rank.getButton_text() != null && !rank.getButton_text().isEmpty() ? View.VISIBLE : View.GONE);
        myButton.setText(rank.getButton_text());
        myButton.setEnabled(canCollect);
        // listAdapter wraps adapter together with the header, so notifying it redraws both the
        // podium and the rows.
        listAdapter.notifyDataSetChanged();
    }

    void removeHandle() {
        mHandle.removeMessages(HANDLE_INITWINDCLOUDDATA);
    }

    /**
     * Collects the prize of rank: the wind-cloud prize or the month prize; other types give none.
     */
    public void getPrize(int rank) {
        String params = "&rank=" + rank;
        String url;
        if (RankFragment.TIMETYPE_WIND_CLOUDS.equals(parent().getmType())) {
            url = ApiUtils.getApiRankGetFengYunPrize(params);
        } else if (RankFragment.TIMETYPE_MONTH.equals(parent().getmType())) {
            url = ApiUtils.getApiRankGetMonthPrize(params);
        } else {
            return;
        }
        JsonObjectRequest request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // The answer is parsed only when showErrorCode returns false; in the other
                    // case nothing is shown or reloaded.
                    if (!MySingleton.showErrorCode(getContext(), jsonObject)) {
                        User_Vip_Gift gift = JSON.parseObject(jsonObject.toString(), User_Vip_Gift.class);
                        if ("ok".equalsIgnoreCase(gift.getStatus()) && gift.getPrize() != null && !gift.getPrize().isEmpty()) {
                            showPopupWindow(gift.getPrize());
                        }
                        // Reloads even when no prize came back, so the rank and button state are
                        // fetched again.
                        loadData(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MySingleton.showVolleyError(getContext(), volleyError);
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(request);
    }

    /**
     * The dialog cannot be cancelled, so only its two close views end it, and each of them shows
     * the success toast before dismissing.
     */
    private void showPopupWindow(List<User_Vip_Gift.PrizeBean> prizes) {
        if (popupWindow == null) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.diaolog_get_vip_gift, null);
            View.OnClickListener close = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getActivity(), "领取成功", Toast.LENGTH_SHORT).show();
                    popupWindow.dismiss();
                }
            };
            view.findViewById(R.id.button_get).setOnClickListener(close);
            view.findViewById(R.id.iv_top_close).setOnClickListener(close);
            popupWindow = new Dialog(getActivity(), R.style.Dialog_Fullscreen);
            popupWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
            popupWindow.setContentView(view);
            popupWindow.setCancelable(false);
        }
        // The list is looked up in the dialog on every call; a new VipGiftAdaptor per call means
        // earlier prizes are never kept.
        RecyclerView list = (RecyclerView) popupWindow.findViewById(R.id.recyclerView_vip_gift);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        VipGiftAdaptor prizeAdapter = new VipGiftAdaptor(getActivity());
        prizeAdapter.addAll(prizes);
        list.setAdapter(prizeAdapter);
        popupWindow.show();
    }

    /**
     * Pull-to-refresh reloads the current mode without the loading view.
     */
    @Override
    public void onRefresh() {
        loadData(false);
    }

    /**
     * A favourite change in a row reloads the whole rank quietly.
     */
    @Override
    public void onTextFavStatusChange() {
        loadData(false);
    }

    @Override
    public void onDestroy() {
        // Drops a queued poll before the fragment is destroyed, so the handler makes no request
        // afterwards.
        removeHandle();
        super.onDestroy();
    }
}
