/*
 * Shows an anchor ranking: a header with the top three entries, a list with the rest, and a bottom
 * bar with the signed-in user's own rank and prize button. loadData picks one of two endpoints
 * from the parent RankFragment's type and anchor flag. initData fetches a ranking by time type
 * once. initWindCloudData fetches the income list and, through mHandle, polls it every
 * HANDLE_DELAY_TIME ms while the tab is shown. Both callbacks bind in the same order
 * (setRuleVisiblity, setFoot, setData, then the adapter), and setData takes up to three entries
 * off the shared users list before the adapter gets the rest; getPrize claims a prize, shows the
 * won items in a reused dialog and reloads.
 */
package com.pelvonor.chat.modules.live;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.github.jdsjlzx.util.RecyclerViewUtils;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.RankReceiveVip;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.live.adapter.RankinglistAdapter;
import com.pelvonor.chat.modules.me.adapter.VipGiftAdaptor;
import com.pelvonor.chat.modules.me.fragment.User_Vip_Gift;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.view.HexagonImageView;

import java.util.List;

import org.json.JSONObject;

/**
 * Loading is driven by the BaseLazyFragment hooks (initView, lazyLoad, onVisible, onInvisible)
 * plus pull-to-refresh and the adapter's favourite callback. The parent must be a RankFragment:
 * every load, poll and prize path casts getParentFragment() to it, so any other parent throws
 * ClassCastException.
 */
public class RankAnchorFragment extends BaseLazyFragment implements OnRefreshListener, RankinglistAdapter.onTextFavClick {
    /**
     * Header slot 1 shows the first entry of the list, slots 2 and 3 the next two. Each slot has
     * an avatar, an animated frame, a name, an amount text, a prize button and a live-level image.
     */
    private HexagonImageView civ_avatar_top1;
    private TextView tv_nickname_top1;
    private TextView tv_money_top1;
    private SimpleDraweeView civ_avatar_top_anima1;
    private TextView btn_receive_vip1;
    private ImageView iv_level_top1;

    private HexagonImageView civ_avatar_top2;
    private TextView tv_nickname_top2;
    private TextView tv_money_top2;
    private SimpleDraweeView civ_avatar_top_anima2;
    private TextView btn_receive_vip2;
    private ImageView iv_level_top2;

    private HexagonImageView civ_avatar_top3;
    private TextView tv_nickname_top3;
    private TextView tv_money_top3;
    private SimpleDraweeView civ_avatar_top_anima3;
    private TextView btn_receive_vip3;
    private ImageView iv_level_top3;

    /**
     * Bottom bar for the signed-in user, filled by setFoot after every successful load.
     */
    private RelativeLayout rl_bottom_bg;
    private SimpleDraweeView my_avator;
    private TextView my_rank;
    private Button my_award_btn;
    private TextView tv_difference;

    /**
     * VIP grade badges of the three slots; setData hides one for level "0" and leaves it unchanged
     * when the entry has no VIP level.
     */
    private ImageView iv_rank_top1_vip_grade;
    private ImageView iv_rank_top2_vip_grade;
    private ImageView iv_rank_top3_vip_grade;

    /**
     * Cleared only by the income-list callbacks (success, exception or error), so lazyLoad loads
     * nothing until one of them has run.
     */
    private boolean isFirst = true;
    /**
     * Set at the end of initView, so onVisible never loads before the views it binds have been
     * found.
     */
    private boolean isViewInitFirst; //是否加载过第一次数据
    /**
     * False for the first lazyLoad after isFirst clears, so that load skips the loading view on
     * the income path; every later lazyLoad passes true.
     */
    private boolean isFirstNotNeedLoading;

    /**
     * Delay between two income-list polls, in milliseconds.
     */
    private static final int HANDLE_DELAY_TIME = 3000;
    /**
     * Message code of a queued poll; removeHandle removes messages of this code only.
     */
    private static final int HANDLE_INITWINDCLOUDDATA = 0x01;

    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private RankinglistAdapter mDayRankinglistAdapter;

    /**
     * Last list parsed from the server. setData removes the header entries from this same list, so
     * after a bind it holds only the rows after the first three, which the adapter receives.
     */
    private List<User> users;

    /**
     * Prize dialog, built on the first showPopupWindow call and then reused.
     */
    private Dialog popupWindow;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = createView(R.layout.fragment_ranking, inflater, container, savedInstanceState);
        return rootView;
    }

    /**
     * Does nothing while isFirst is set. After it clears, the first call passes false and later
     * calls true, so only the first lazy load skips the loading view.
     */
    @Override
    protected void lazyLoad() {
        if (!isFirst) {
            loadData(isFirstNotNeedLoading);
            isFirstNotNeedLoading = true;
        }
    }

    /**
     * Shows the loading view so that stale rows are not seen on return, and drops a queued poll so
     * that no request runs while the tab is hidden.
     */
    @Override
    protected void onInvisible() {
        super.onInvisible();
        showLoadingView();
        removeHandle();
    }

    /**
     * Reloads with the loading view each time the tab is shown, but only once initView has run.
     */
    @Override
    protected void onVisible() {
        super.onVisible();
        if (isViewInitFirst) {
            loadData(true);
        }
    }

    /**
     * Builds the list, its header and the bottom bar, then starts the first load; the field
     * lookups must finish before loadData, because the callbacks write to these views.
     */
    @Override
    protected void initView() {
        super.initView();
        mLRecyclerView = rootView.findViewById(R.id.fragment_ranking_recyclerview);
        mLRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        mDayRankinglistAdapter = new RankinglistAdapter(getActivity(), this);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mDayRankinglistAdapter);
        mLRecyclerView.setAdapter(mLRecyclerViewAdapter);
        mLRecyclerView.setHasFixedSize(true);
        // Removes the list footer, so only the header and the rows are shown.
        RecyclerViewUtils.removeFooterView(mLRecyclerView);
        mLRecyclerView.setOnRefreshListener(this);
        mDayRankinglistAdapter.setOnTextFavStatusChange(this);

        // Inflated with attachToRoot false, because addHeaderView attaches the header itself;
        // passing the root's parent only supplies layout parameters.
        View mInflate = LayoutInflater.from(getContext()).inflate(R.layout.ranking_list_head, (ViewGroup) rootView.getParent(), false);
        mLRecyclerViewAdapter.addHeaderView(mInflate);

        civ_avatar_top1 = mInflate.findViewById(R.id.civ_avatar_top1);
        civ_avatar_top_anima1 = mInflate.findViewById(R.id.civ_avatar_top_anima1);
        tv_nickname_top1 = mInflate.findViewById(R.id.tv_nickname_top1);
        iv_level_top1 = mInflate.findViewById(R.id.iv_level_top1);
        iv_rank_top1_vip_grade = mInflate.findViewById(R.id.iv_rank_top1_vip_grade);
        tv_money_top1 = mInflate.findViewById(R.id.tv_money_top1);
        btn_receive_vip1 = mInflate.findViewById(R.id.btn_receive_vip1);

        // noDoubleClickListener is a field initializer, so it already exists when initView runs.
        civ_avatar_top1.setOnClickListener(noDoubleClickListener);
        btn_receive_vip1.setOnClickListener(noDoubleClickListener);

        civ_avatar_top2 = mInflate.findViewById(R.id.civ_avatar_top2);
        civ_avatar_top_anima2 = mInflate.findViewById(R.id.civ_avatar_top_anima2);
        tv_nickname_top2 = mInflate.findViewById(R.id.tv_nickname_top2);
        iv_level_top2 = mInflate.findViewById(R.id.iv_level_top2);
        iv_rank_top2_vip_grade = mInflate.findViewById(R.id.iv_rank_top2_vip_grade);
        tv_money_top2 = mInflate.findViewById(R.id.tv_money_top2);
        btn_receive_vip2 = mInflate.findViewById(R.id.btn_receive_vip2);

        civ_avatar_top2.setOnClickListener(noDoubleClickListener);
        btn_receive_vip2.setOnClickListener(noDoubleClickListener);

        civ_avatar_top3 = mInflate.findViewById(R.id.civ_avatar_top3);
        civ_avatar_top_anima3 = mInflate.findViewById(R.id.civ_avatar_top_anima3);
        tv_nickname_top3 = mInflate.findViewById(R.id.tv_nickname_top3);
        iv_level_top3 = mInflate.findViewById(R.id.iv_level_top3);
        iv_rank_top3_vip_grade = mInflate.findViewById(R.id.iv_rank_top3_vip_grade);
        tv_money_top3 = mInflate.findViewById(R.id.tv_money_top3);
        btn_receive_vip3 = mInflate.findViewById(R.id.btn_receive_vip3);

        civ_avatar_top3.setOnClickListener(noDoubleClickListener);
        btn_receive_vip3.setOnClickListener(noDoubleClickListener);

        rl_bottom_bg = rootView.findViewById(R.id.fragment_ranking_my_layout);
        my_rank = rootView.findViewById(R.id.fragment_ranking_my_rank);
        my_avator = rootView.findViewById(R.id.fragment_ranking_my_avator);
        my_award_btn = rootView.findViewById(R.id.fragment_ranking_my_btn);
        my_award_btn.setOnClickListener(noDoubleClickListener);
        tv_difference = (TextView) rootView.findViewById(R.id.tv_difference);

        // Empty state shown when the list has no entries; its retry button reloads without forcing
        // the loading view.
        setEmptyHasBg("没人登榜", null, "刷新一下", getActivity().getResources().getColor(R.color.gift_layout_bg), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadData(false);
            }
        });

        isViewInitFirst = true;
        loadData(true);

    }

    /**
     * isNeedShowLoading only matters on the income path; initData always shows the loading view.
     * The income list is chosen only when the parent type is "wind_clouds" and its anchor flag is
     * set.
     */
    private void loadData(boolean isNeedShowLoading) {
        if ("wind_clouds".equals(((RankFragment) getParentFragment()).getmType()) && ((RankFragment) getParentFragment()).getAnchorRankBtn()) {
            initWindCloudData(isNeedShowLoading);
        } else {
            initData();
        }
    }

    /**
     * Loads the ranking once and does not poll. For example, a parent type of "day" gives the
     * params "&infos=intro&time_type=day&type=girl". It first drops a queued income poll, so
     * switching to this path stops the polling chain.
     */
    void initData() {
        removeHandle();
        showLoadingView();
        String type = "girl";
        String params = "&infos=intro&time_type=" + ((RankFragment) getParentFragment()).getmType() + "&type=" + type;
        String url = ApiUtils.getApiRank(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    RankReceiveVip rankReceiveVip = JSON.parseObject(jsonObject.toString(), RankReceiveVip.class);
                    users = rankReceiveVip.getList();
                    // The adapter is emptied before refilling, so the same rows are never added
                    // twice across reloads.
                    mDayRankinglistAdapter.clear();
                    setRuleVisiblity(rankReceiveVip);

                    // A null list leaves the empty and no-network state as it was; an empty list
                    // switches to the empty state.
                    if (users != null) {
                        showHasNetWorkView(users.size() > 0);
                    }

                    if (users != null && users.size() != 0) {
                        setFoot(rankReceiveVip);
                        // setData must run before addAll: it removes the first three entries, so
                        // the adapter gets only the rest. With the calls reversed, the top three
                        // would show in both the header and the list.
                        setData(users);
                        mDayRankinglistAdapter.setDataType("anchor_rank");
                        mDayRankinglistAdapter.addAll(users);
                    } else {
                        setFoot(null);
                    }
                    // The wrapper adapter is notified because it owns the header and the rows.
                    mLRecyclerViewAdapter.notifyDataSetChanged();
                    mLRecyclerView.refreshComplete();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Ends the pull-to-refresh spinner and shows the no-network view, whose retry
                // calls initData again; the boolean tells it whether rows are already shown.
                mLRecyclerView.refreshComplete();
                showNoNetWorkView(mDayRankinglistAdapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        initData();
                    }
                });
            }
        });
        // Volley's DefaultRetryPolicy with a 5000 ms timeout, three retries and a multiplier of
        // 1.0 doubles the timeout on each retry: 5, 10, 20, then 40 seconds, at most four
        // attempts.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Polls the income list. Each successful response while the tab is shown queues the next
     * request HANDLE_DELAY_TIME (3000 ms) later. removeHandle at the start keeps at most one poll
     * queued.
     */
    void initWindCloudData(boolean isNeedShowLoading) {
        removeHandle();
        if (isNeedShowLoading) {
            showLoadingView();
        }
        //type=income 主播收入榜
        String params = "&type=income";
        String url = ApiUtils.getApiRankLast(params);
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // A response that arrives after the parent has switched to another type is
                    // dropped. Nothing is bound, no poll is queued and isFirst stays as it was.
                    if (!((RankFragment) getParentFragment()).getmType().equals("wind_clouds")) {
                        return;
                    }
                    RankReceiveVip rankReceiveVip = JSON.parseObject(jsonObject.toString(), RankReceiveVip.class);
                    users = rankReceiveVip.getList();
                    mDayRankinglistAdapter.clear();
                    setRuleVisiblity(rankReceiveVip);

                    if (users != null) {
                        showHasNetWorkView(users.size() > 0);
                    }

                    if (users != null && users.size() != 0) {
                        setFoot(rankReceiveVip);
                        setData(users);
                        mDayRankinglistAdapter.setDataType("anchor_rank");
                        mDayRankinglistAdapter.addAll(users);
                    } else {
                        setFoot(null);
                    }
                    mLRecyclerViewAdapter.notifyDataSetChanged();
                    mLRecyclerView.refreshComplete();

                    // The next poll is queued only after a successful bind, and only while the tab
                    // is shown and resumed: an answer that comes after a hide or a pause queues
                    // none, and onVisible or the parent's onResume loads again. An error, or an
                    // exception thrown above, ends the polling chain until something calls
                    // loadData again.
                    if (isVisible && isResumed()) {
                        mHandle.sendEmptyMessageDelayed(HANDLE_INITWINDCLOUDDATA, HANDLE_DELAY_TIME);
                    }

                    isFirst = false;
                } catch (Exception e) {
                    e.printStackTrace();
                    isFirst = false;
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mLRecyclerView.refreshComplete();
                // An error also clears isFirst, so lazyLoad works even when the first income
                // request fails; the retry button reloads with the loading view.
                isFirst = false;
                showNoNetWorkView(mDayRankinglistAdapter.getItemCount() > 0, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        initWindCloudData(true);
                    }
                });
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Shows the parent's rule text with the server's intro when it is non-empty, and hides it
     * otherwise, including when the whole response is null.
     */
    private void setRuleVisiblity(RankReceiveVip rankReceiveVip) {
        if (rankReceiveVip != null && rankReceiveVip.getIntro() != null && !rankReceiveVip.getIntro().isEmpty()) {
            ((RankFragment) getParentFragment()).setTv_rule(View.VISIBLE, rankReceiveVip.getIntro());
        } else {
            ((RankFragment) getParentFragment()).setTv_rule(View.GONE, "");
        }
    }

    /**
     * Fills the bottom bar. A null response, passed when the list is empty, clears the rank and
     * hides the button and the tip. The avatar always comes from the stored user avatar.
     */
    private void setFoot(RankReceiveVip rankReceiveVip) {
        my_avator.setImageURI(OtherUtils.getFileUrl(PreferenceManager.getInstance().getUserAvatar()));
        if (rankReceiveVip == null) {
            my_rank.setText("");
            my_award_btn.setVisibility(View.GONE);
            tv_difference.setVisibility(View.GONE);
        } else {
            if (rankReceiveVip.getMy_tips() != null && !rankReceiveVip.getMy_tips().isEmpty()) {
                tv_difference.setVisibility(View.VISIBLE);
                tv_difference.setText(rankReceiveVip.getMy_tips());
            } else {
                tv_difference.setVisibility(View.GONE);
            }
            // Ranks above 1000 are capped in the text: 7 gives "排名：7", 1500 gives "排名：1000+", and
            // 0 or a negative rank gives "暂无排名".
            my_rank.setText(rankReceiveVip.getRank() > 0 ? "排名：" + (rankReceiveVip.getRank() > 1000 ? "1000+" : rankReceiveVip.getRank()) : "暂无排名");
            // The raw rank is kept as the button's tag; the click handler casts it back to int and
            // passes it to getPrize.
            my_award_btn.setTag(rankReceiveVip.getRank());
            if (rankReceiveVip.getButton_text() != null && !rankReceiveVip.getButton_text().isEmpty()) {
                my_award_btn.setVisibility(View.VISIBLE);
                my_award_btn.setBackgroundResource(rankReceiveVip.getButton_click().equals("1") ? R.drawable.btn_purple_gradient_bg : R.drawable.btn_white10_corners100_bg);
                my_award_btn.setTextColor(rankReceiveVip.getButton_click().equals("1") ? getActivity().getResources().getColor(R.color.white) : getActivity().getResources().getColor(R.color.white50));
                my_award_btn.setText(rankReceiveVip.getButton_text());
                // Only a button_click of "1" makes the button clickable and gives it the purple
                // background; any other value leaves it visible but dimmed and inert.
                my_award_btn.setClickable(rankReceiveVip.getButton_click().equals("1"));
            } else {
                my_award_btn.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Entries shown in the header slots, read by the avatar click handler. Each is assigned inside
     * setData's condition, so a slot's field changes only when the list still has an entry for
     * that slot.
     */
    private User user1;
    private User user2;
    private User user3;

    /**
     * Consumes the head of the list: each slot reads users.get(0) and then removes it, so slot 2
     * sees the former second entry. For five entries, the header takes the first three and two are
     * left for the list. A null head is not removed, so later slots read the same null and show
     * placeholders.
     */
    private void setData(List<User> users) {
        if (users.size() > 0 && (user1 = users.get(0)) != null) {
            OtherUtils.displayImage(getContext(), user1.getAvatar(), civ_avatar_top1);
            setAvatorAnimation(civ_avatar_top_anima1);
            tv_nickname_top1.setText(user1.getNickname());
            iv_level_top1.setVisibility(View.VISIBLE);
            int liveLevel = user1.getLive_level();
            // Levels above the table are clamped to its last image: with a 10-entry table, level
            // 15 uses index 9.
            iv_level_top1.setImageResource(ImageRes.imageLiveLevelRes[Math.min(liveLevel, ImageRes.imageLiveLevelRes.length - 1)]);
            // The amount text uses the first present value in this order: prize text, money,
            // coins, score. For example, empty prize text, money 0 and coins 1200 show
            // format3Num(1200); if all are empty or zero, the text is hidden.
            if ((user1.getPrize_text() != null && !user1.getPrize_text().isEmpty()) || user1.getMoney() != 0 || user1.getCoins() != 0 || user1.getScore() != 0) {
                tv_money_top1.setVisibility(View.VISIBLE);
                if (user1.getPrize_text() != null && !user1.getPrize_text().isEmpty()) {
                    tv_money_top1.setText(user1.getPrize_text());
                } else if (user1.getMoney() != 0) {
                    tv_money_top1.setText(OtherUtils.format3Num(user1.getMoney()));
                } else if (user1.getCoins() != 0) {
                    tv_money_top1.setText(OtherUtils.format3Num(user1.getCoins()));
                } else if (user1.getScore() != 0) {
                    tv_money_top1.setText(OtherUtils.format3Num(user1.getScore()));
                }
            } else {
                tv_money_top1.setVisibility(View.GONE);
            }
            if (user1.getButton_text() != null && !user1.getButton_text().isEmpty()) {
                btn_receive_vip1.setVisibility(View.VISIBLE);
                btn_receive_vip1.setText(user1.getButton_text());
            } else {
                btn_receive_vip1.setVisibility(View.GONE);
            }
            // The button style follows button_click even when the button is hidden, so its look is
            // ready if a later bind shows it.
            if (user1.getButton_click() != null && "1".equals(user1.getButton_click())) {
                btn_receive_vip1.setBackgroundResource(R.drawable.btn_purple_gradient_bg);
                btn_receive_vip1.setTextColor(getActivity().getResources().getColor(R.color.white));
            } else {
                btn_receive_vip1.setBackgroundResource(R.drawable.btn_white10_corners100_bg);
                btn_receive_vip1.setTextColor(getActivity().getResources().getColor(R.color.white50));
            }

            // With no VIP data or no level, the badge keeps whatever state the previous bind left.
            if (user1.getVip_data() != null && user1.getVip_data().getLevel() != null) {
                if ("0".equals(user1.getVip_data().getLevel())) {
                    iv_rank_top1_vip_grade.setVisibility(View.GONE);
                } else {
                    iv_rank_top1_vip_grade.setImageResource(ImageRes.getVipLevel(user1.getVip_data().getLevel()));
                    iv_rank_top1_vip_grade.setVisibility(View.VISIBLE);
                }
            }
            // Removing the shown entry lets the next slot and the adapter start at the following
            // one.
            users.remove(0);
        } else {
            // Placeholder for a missing first entry: a default image, an empty name, and the
            // amount, level, button and badge hidden; the frame animation still runs.
            civ_avatar_top1.setImageResource(R.drawable.rankings_noman_b);
            tv_nickname_top1.setText("");
            tv_money_top1.setVisibility(View.GONE);
            iv_level_top1.setVisibility(View.GONE);
            btn_receive_vip1.setVisibility(View.GONE);
            iv_rank_top1_vip_grade.setVisibility(View.GONE);
            setAvatorAnimation(civ_avatar_top_anima1);
        }
        if (users.size() > 0 && (user2 = users.get(0)) != null) {
            // Only the branches for the second and third slots make the bottom bar visible.
            if (rl_bottom_bg != null) {
                rl_bottom_bg.setVisibility(View.VISIBLE);
            }
            OtherUtils.displayImage(getContext(), user2.getAvatar(), civ_avatar_top2);
            setAvatorAnimation(civ_avatar_top_anima2);
            tv_nickname_top2.setText(user2.getNickname());
            iv_level_top2.setVisibility(View.VISIBLE);
            int liveLevel = user2.getLive_level();
            iv_level_top2.setImageResource(ImageRes.imageLiveLevelRes[Math.min(liveLevel, ImageRes.imageLiveLevelRes.length - 1)]);

            if ((user2.getPrize_text() != null && !user2.getPrize_text().isEmpty()) || user2.getMoney() != 0 || user2.getCoins() != 0 || user2.getScore() != 0) {
                tv_money_top2.setVisibility(View.VISIBLE);
                if (user2.getPrize_text() != null && !user2.getPrize_text().isEmpty()) {
                    tv_money_top2.setText(user2.getPrize_text());
                } else if (user2.getMoney() != 0) {
                    tv_money_top2.setText(OtherUtils.format3Num(user2.getMoney()));
                } else if (user2.getCoins() != 0) {
                    tv_money_top2.setText(OtherUtils.format3Num(user2.getCoins()));
                } else if (user2.getScore() != 0) {
                    tv_money_top2.setText(OtherUtils.format3Num(user2.getScore()));
                }
            } else {
                tv_money_top2.setVisibility(View.GONE);
            }
            if (user2.getButton_text() != null && !user2.getButton_text().isEmpty()) {
                btn_receive_vip2.setVisibility(View.VISIBLE);
                btn_receive_vip2.setText(user2.getButton_text());
            } else {
                btn_receive_vip2.setVisibility(View.GONE);
            }
            if (user2.getButton_click() != null && "1".equals(user2.getButton_click())) {
                btn_receive_vip2.setBackgroundResource(R.drawable.btn_purple_gradient_bg);
                btn_receive_vip2.setTextColor(getActivity().getResources().getColor(R.color.white));
            } else {
                btn_receive_vip2.setBackgroundResource(R.drawable.btn_white10_corners100_bg);
                btn_receive_vip2.setTextColor(getActivity().getResources().getColor(R.color.white50));
            }
            if (user2.getVip_data() != null && user2.getVip_data().getLevel() != null) {
                if ("0".equals(user2.getVip_data().getLevel())) {
                    iv_rank_top2_vip_grade.setVisibility(View.GONE);
                } else {
                    iv_rank_top2_vip_grade.setImageResource(ImageRes.getVipLevel(user2.getVip_data().getLevel()));
                    iv_rank_top2_vip_grade.setVisibility(View.VISIBLE);
                }
            }
            users.remove(0);
        } else {
            civ_avatar_top2.setImageResource(R.drawable.rankings_noman_s);
            tv_nickname_top2.setText("");
            tv_money_top2.setVisibility(View.GONE);
            iv_level_top2.setVisibility(View.GONE);
            btn_receive_vip2.setVisibility(View.GONE);
            iv_rank_top2_vip_grade.setVisibility(View.GONE);
            setAvatorAnimation(civ_avatar_top_anima2);
        }
        if (users.size() > 0 && (user3 = users.get(0)) != null) {
            if (rl_bottom_bg != null) {
                rl_bottom_bg.setVisibility(View.VISIBLE);
            }
            OtherUtils.displayImage(getContext(), user3.getAvatar(), civ_avatar_top3);
            setAvatorAnimation(civ_avatar_top_anima3);
            tv_nickname_top3.setText(user3.getNickname());
            iv_level_top3.setVisibility(View.VISIBLE);
            int liveLevel = user3.getLive_level();
            iv_level_top3.setImageResource(ImageRes.imageLiveLevelRes[Math.min(liveLevel, ImageRes.imageLiveLevelRes.length - 1)]);
            if ((user3.getPrize_text() != null && !user3.getPrize_text().isEmpty()) || user3.getMoney() != 0 || user3.getCoins() != 0 || user3.getScore() != 0) {
                tv_money_top3.setVisibility(View.VISIBLE);
                if (user3.getPrize_text() != null && !user3.getPrize_text().isEmpty()) {
                    tv_money_top3.setText(user3.getPrize_text());
                } else if (user3.getMoney() != 0) {
                    tv_money_top3.setText(OtherUtils.format3Num(user3.getMoney()));
                } else if (user3.getCoins() != 0) {
                    tv_money_top3.setText(OtherUtils.format3Num(user3.getCoins()));
                } else if (user3.getScore() != 0) {
                    tv_money_top3.setText(OtherUtils.format3Num(user3.getScore()));
                }
            } else {
                tv_money_top3.setVisibility(View.GONE);
            }
            if (user3.getButton_text() != null && !user3.getButton_text().isEmpty()) {
                btn_receive_vip3.setVisibility(View.VISIBLE);
                btn_receive_vip3.setText(user3.getButton_text());
            } else {
                btn_receive_vip3.setVisibility(View.GONE);
            }
            if (user3.getButton_click() != null && "1".equals(user3.getButton_click())) {
                btn_receive_vip3.setBackgroundResource(R.drawable.btn_purple_gradient_bg);
                btn_receive_vip3.setTextColor(getActivity().getResources().getColor(R.color.white));
            } else {
                btn_receive_vip3.setBackgroundResource(R.drawable.btn_white10_corners100_bg);
                btn_receive_vip3.setTextColor(getActivity().getResources().getColor(R.color.white50));
            }
            if (user3.getVip_data() != null && user3.getVip_data().getLevel() != null) {
                if ("0".equals(user3.getVip_data().getLevel())) {
                    iv_rank_top3_vip_grade.setVisibility(View.GONE);
                } else {
                    iv_rank_top3_vip_grade.setImageResource(ImageRes.getVipLevel(user3.getVip_data().getLevel()));
                    iv_rank_top3_vip_grade.setVisibility(View.VISIBLE);
                }
            }
            users.remove(0);
        } else {
            civ_avatar_top3.setImageResource(R.drawable.rankings_noman_s);
            tv_nickname_top3.setText("");
            tv_money_top3.setVisibility(View.GONE);
            iv_level_top3.setVisibility(View.GONE);
            btn_receive_vip3.setVisibility(View.GONE);
            iv_rank_top3_vip_grade.setVisibility(View.GONE);
            setAvatorAnimation(civ_avatar_top_anima3);
        }
    }

    /**
     * Attaches the looping frame animation only when the view has no controller yet, so rebinding
     * every poll does not restart it. The res URI carries the drawable's resource id as its path.
     */
    private void setAvatorAnimation(SimpleDraweeView mSimpleDraweeView) {
        if (mSimpleDraweeView.getController() == null) {
            Uri uri = new Uri.Builder().scheme("res").path(String.valueOf(R.drawable.rank_animation)).build();
            DraweeController mDraweeController = Fresco.newDraweeControllerBuilder().setUri(uri).setAutoPlayAnimations(true).setOldController(mSimpleDraweeView.getController()).build();
            mSimpleDraweeView.setController(mDraweeController);
        }
    }

    /**
     * Routes header and bottom-bar clicks by view id. Avatars open HomepageActivity with the slot
     * user's uid, the three header buttons claim fixed ranks 1 to 3, and the bottom button claims
     * the user's own rank.
     */
    NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener(2000) {
        @Override
        public void onNoDoubleClick(View v) {
            switch (v.getId()) {
                case R.id.civ_avatar_top1:
                    // The null check covers a slot whose entry was null; a slot shown as a
                    // placeholder because the list was short keeps its earlier user.
                    if (user1 != null) {
                        Intent intent1 = new Intent(getContext(), HomepageActivity.class);
                        intent1.putExtra("uid", user1.getUid());
                        startActivity(intent1);
                    }
                    break;
                case R.id.btn_receive_vip1:
                    getPrize(1);
                    break;
                case R.id.civ_avatar_top2:
                    if (user2 != null) {
                        Intent intent2 = new Intent(getContext(), HomepageActivity.class);
                        intent2.putExtra("uid", user2.getUid());
                        startActivity(intent2);
                    }
                    break;
                case R.id.btn_receive_vip2:
                    getPrize(2);
                    break;
                case R.id.civ_avatar_top3:
                    if (user3 != null) {
                        Intent intent3 = new Intent(getContext(), HomepageActivity.class);
                        intent3.putExtra("uid", user3.getUid());
                        startActivity(intent3);
                    }
                    break;
                case R.id.btn_receive_vip3:
                    getPrize(3);
                    break;
                case R.id.fragment_ranking_my_btn:
                    // The tag is set by setFoot, and this button is only shown and clickable after
                    // a non-null response, so a click always finds an Integer tag.
                    int rank = (int) v.getTag();
                    getPrize(rank);
                    break;
            }
        }
    };

    private long anchor_uid = 0;

    /**
     * Only "wind_clouds" and "month" have a prize endpoint; for any other type the method returns
     * without a request. The rank goes into the query, for example "&rank=2".
     */
    public void getPrize(int rank) {
        String params = "&rank=" + rank;
        String url = "";
        if (((RankFragment) getParentFragment()).getmType().equals("wind_clouds")) {//星光领赏
            url = ApiUtils.getApiRankGetXingGuangPrize(params);
        } else if (((RankFragment) getParentFragment()).getmType().equals("month")) {//月榜领赏
            url = ApiUtils.getApiRankGetMonthPrize(params);
        } else {
            return;
        }

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // The body is parsed only when showErrorCode returns false for this response.
                    if (!MySingleton.showErrorCode(getContext(), jsonObject)) {
                        User_Vip_Gift user_vip_gift = JSON.parseObject(jsonObject.toString(), User_Vip_Gift.class);
                        if ("ok".equalsIgnoreCase(user_vip_gift.getStatus())) {
                            List<User_Vip_Gift.PrizeBean> list = user_vip_gift.getPrize();
                            // The dialog opens only for an "ok" status with at least one prize; an
                            // empty prize list shows nothing.
                            if (list != null && !list.isEmpty()) {
                                showPopupWindow(list);
                            }
                        }
                        //刷新列表
                        if (((RankFragment) getParentFragment()).getmType().equals("day") || ((RankFragment) getParentFragment()).getmType().equals("month")) {
                            initData();
                        } else if (((RankFragment) getParentFragment()).getmType().equals("wind_clouds")) {
                            initWindCloudData(false);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network failures are reported through MySingleton and do not reload the list.
                MySingleton.showVolleyError(getContext(), volleyError);
            }
        });
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5 * 1000, 3, 1.0f));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * Builds the prize dialog on the first call; every call fills its list with the prizes given
     * and shows it.
     */
    private void showPopupWindow(List<User_Vip_Gift.PrizeBean> awardInfos) {
        // Both dialog controls show the same toast and dismiss the dialog; the dialog is kept, so
        // the next call only refills it.
        if (popupWindow == null) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.diaolog_get_vip_gift, null);
            view.findViewById(R.id.button_get).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getActivity(), "领取成功", Toast.LENGTH_SHORT).show();
                    popupWindow.dismiss();
                }
            });
            view.findViewById(R.id.iv_top_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getActivity(), "领取成功", Toast.LENGTH_SHORT).show();
                    popupWindow.dismiss();
                }
            });

            popupWindow = new Dialog(getActivity(), R.style.Dialog_Fullscreen);
            popupWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
            popupWindow.setContentView(view);
            popupWindow.getWindow().setWindowAnimations(R.style.AppBaseTheme);
            popupWindow.getWindow().setBackgroundDrawable(getActivity().getResources().getDrawable(R.color.black50));
            // Not cancelable, so back and outside taps do nothing; only the two controls close it.
            popupWindow.setCancelable(false);
        }

        // A new adapter is set on each call, so the list holds exactly the prizes of this claim.
        RecyclerView vipGiftRecyclerView = popupWindow.findViewById(R.id.recyclerView_vip_gift);
        vipGiftRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        VipGiftAdaptor vipGiftAdaptor = new VipGiftAdaptor(getActivity());
        vipGiftRecyclerView.setAdapter(vipGiftAdaptor);
        vipGiftAdaptor.clear();
        if (awardInfos != null && awardInfos.size() != 0) {
            vipGiftAdaptor.addAll(awardInfos);
        }
        vipGiftAdaptor.notifyDataSetChanged();
        popupWindow.show();
    }


    /**
     * Runs queued polls. A Handler built without a Looper uses the looper of the thread that
     * creates the fragment.
     */
    private Handler mHandle = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HANDLE_INITWINDCLOUDDATA://每3秒刷新一次
                    // The type and anchor flag are checked again when the message fires, so
                    // switching tab type or anchor mode ends the polling chain here.
                    if (((RankFragment) getParentFragment()).getmType().equals("wind_clouds") && ((RankFragment) getParentFragment()).getAnchorRankBtn()) {
                        initWindCloudData(false);
                    }
                    break;
            }
        }
    };

    /**
     * Drops a queued poll without touching a request already sent; its response can still queue
     * the next poll if the tab is shown and resumed.
     */
    void removeHandle() {
        mHandle.removeMessages(HANDLE_INITWINDCLOUDDATA);
    }

    /**
     * Pull-to-refresh reloads the current endpoint without the full loading view.
     */
    @Override
    public void onRefresh() {
        loadData(false);
    }

    /**
     * A favourite change in a row reloads the ranking, so the rows show the new state.
     */
    @Override
    public void onTextFavStatusChange() {
        loadData(false);
    }
}
