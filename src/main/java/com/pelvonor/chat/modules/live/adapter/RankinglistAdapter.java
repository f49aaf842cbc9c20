/*
 * Renders ranking rows from a list of User objects. The list is appended with addAll and emptied
 * with clear, and the rank shown in each row starts at 4. onCreateViewHolder gives each ViewHolder
 * its own onItemClick callbacks. The holder's shared click listener reads the row's User from the
 * tag that bind() puts on the follow view. It then opens a live room or a homepage, sends a follow
 * request over Volley, or asks the owning ranking fragment for a prize. dataType decides both
 * where a row click goes and whether the wealth or the live level icon is shown.
 */
package com.pelvonor.chat.modules.live.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.R;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.customview.BaseLazyFragment;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.live.RankAnchorFragment;
import com.pelvonor.chat.modules.live.RankRichFragment;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 排行榜数据展示adapter
 */
public class RankinglistAdapter extends RecyclerView.Adapter<RankinglistAdapter.ViewHolder> {

    /**
     * Backing list in display order; the entry at index p is shown as rank p + 4.
     */
    private List<User> mDatas = new ArrayList<>();
    private onItemClick mOnItemClick;
    private onTextFavClick mOnTextFavClick;
    private Context context;
    /**
     * Only "live" and "rich_rank" are compared against. "live" makes a row click enter the voice
     * room, "rich_rank" (the default) shows the wealth level icon, and any other value opens the
     * homepage and shows the live level icon.
     */
    private String dataType = "rich_rank";
    private BaseLazyFragment fragment;//领取奖励时需要知道是主播排行榜，还是土豪榜

    /**
     * The fragment may be null, in which case reward clicks do nothing.
     */
    public RankinglistAdapter(Context context, BaseLazyFragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_ranking_list, parent, false);
        // A fresh anonymous callback is built for each holder and reads dataType when the click
        // happens, not when the holder is created.
        return new ViewHolder(view, new onItemClick() {
            @Override
            public void onItemClick(User user) {
                if ("live".equals(getDataType())) {//对于直播列表，进入直播间，对于其他列表，则跳转到个人主页
                    // The covers are stored on the RoomController singleton before startVoiceRoom
                    // is called; startVoiceRoom receives the uid as a string.
                    RoomController.getInstance().setRoom_cover(user.getRoom_cover());
                    RoomController.getInstance().setRoom_enter_cover(user.getRoom_enter_cover());
                    RoomController.getInstance().startVoiceRoom(context, String.valueOf(user.getUid()));
                } else {
                    // The Intent's component is resolved from the Activity that scanForActivity
                    // finds, but the Intent is started through the adapter's context; the uid
                    // extra carries the clicked user's id.
                    Intent intent = new Intent(OtherUtils.scanForActivity(context), HomepageActivity.class);
                    intent.putExtra("uid", user.getUid());
                    context.startActivity(intent);
                }
            }

            @Override
            public void onFavStatusClick(User user, int position) {
                // The target uid is passed as the fuid query parameter appended to the
                // follow-create API URL.
                String url2 = "&fuid=" + user.getUid();
                final String url = ApiUtils.getApiUserFavCreate(url2);
                // With a null body, Volley's JsonObjectRequest issues a GET. The row's follow text
                // was made unclickable before this call, and only a later bind() makes it
                // clickable again; neither handler here restores it.
                JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            // A false result from showErrorCode is treated as success. The adapter
                            // does not change is_fav itself; it only tells the onTextFavClick
                            // listener, if one is set.
                            if (!MySingleton.showErrorCode(context, jsonObject)) {
                                if (mOnTextFavClick != null) {
                                    mOnTextFavClick.onTextFavStatusChange();
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                    }
                });
                // 5000 ms initial timeout, up to 3 retries, Volley's default backoff multiplier.
                jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
                MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
            }

            @Override
            public void onReceiveVipClick(User user, int position) {
                // A reward is requested only when button_click is exactly "1" and a fragment was
                // supplied; this is the same condition that gives the button its purple style.
                if (user.getButton_click() != null && "1".equals(user.getButton_click()) && fragment != null) {//领取奖励
                    // position + 4 turns the list index into the rank number shown in the row, so
                    // index 0 asks for the prize of rank 4. A fragment of any other type is
                    // ignored.
                    if (fragment instanceof RankAnchorFragment) {
                        ((RankAnchorFragment) fragment).getPrize(position + 4);
                    } else if (fragment instanceof RankRichFragment) {
                        ((RankRichFragment) fragment).getPrize(position + 4);
                    }
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    /**
     * Calls a full refresh because every row is removed.
     */
    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * Appends the users and announces only the new range, starting at the old size: with 10 rows
     * and 5 new users, rows 10 to 14 are inserted. An empty list makes addAll return false, so
     * nothing is notified; a null list throws.
     */
    public void addAll(List<User> lists) {
        int oldLength = mDatas.size();
        if (mDatas.addAll(lists)) {
            notifyItemRangeInserted(oldLength, lists.size());
        }
    }

    public String getDataType() {
        return dataType;
    }

    /**
     * Calls no notify method; rows already bound keep their level icon and click target until they
     * are bound again.
     */
    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        User user = mDatas.get(position);
        // List index plus 4 gives the rank: index 0 shows "4" and index 6 shows "10". The
        // background and colour are reset on every bind so a recycled view always has the plain
        // style.
        holder.mTv_rank.setText(position + 4 + "");
        holder.mTv_rank.setBackgroundDrawable(null);
        holder.mTv_rank.setTextColor(context.getResources().getColor(R.color.black9));

        holder.mTv_nickname.setText(user.getNickname());
        holder.iv_vip_grade.setVisibility(View.GONE);
        if(user.getVip_data() != null && user.getVip_data().getLevel() != null){
            // Level "0" hides the VIP badge. Any other level shows its image. A null vip_data or
            // level hides the badge.
            if("0".equals(user.getVip_data().getLevel())){
                holder.iv_vip_grade.setVisibility(View.GONE);
            }else{
                holder.iv_vip_grade.setImageResource(ImageRes.getVipLevel(user.getVip_data().getLevel()));
                holder.iv_vip_grade.setVisibility(View.VISIBLE);
            }
        }

        //填充这一行的 金钱，元宝展示内容
        if ((user.getPrize_text() != null && !user.getPrize_text().isEmpty()) || user.getMoney() != 0 || user.getCoins() != 0 || user.getScore() != 0) {
            // The amount cell shows prize_text when it is non-empty. Otherwise it shows the first
            // non-zero value of money, coins and score, in that order, formatted by format3Num.
            // For example, empty prize_text, money 0 and coins 1500 shows format3Num(1500). The
            // outer check hides the cell when all of them are empty or zero.
            holder.tv_money.setVisibility(View.VISIBLE);
            if (user.getPrize_text() != null && !user.getPrize_text().isEmpty()) {
                holder.tv_money.setText(user.getPrize_text());
            } else {
                if (user.getMoney() != 0) {
                    holder.tv_money.setText(OtherUtils.format3Num(user.getMoney()));
                } else if (user.getCoins() != 0) {
                    holder.tv_money.setText(OtherUtils.format3Num(user.getCoins()));
                } else if (user.getScore() != 0) {
                    holder.tv_money.setText(OtherUtils.format3Num(user.getScore()));
                }
            }
        } else {
            holder.tv_money.setVisibility(View.GONE);
        }

        //领取按钮展示
        if (user.getButton_text() != null && !user.getButton_text().isEmpty()) {
            // The button appears only when the user has a non-empty button_text.
            holder.btn_receive_vip.setText(user.getButton_text());
            holder.btn_receive_vip.setVisibility(View.VISIBLE);
        } else {
            holder.btn_receive_vip.setVisibility(View.GONE);
        }

        //是否可领取状态，改变"vip奖励"背景色和边框颜色，还有文字颜色
        if (user.getButton_click() != null && "1".equals(user.getButton_click())) {
            // Only button_click "1" gets the purple active style; any other value, including null,
            // gets the dimmed one.
            holder.btn_receive_vip.setBackgroundResource(R.drawable.btn_purple_gradient_bg);
            holder.btn_receive_vip.setTextColor(context.getResources().getColor(R.color.white));
        } else {
            holder.btn_receive_vip.setBackgroundResource(R.drawable.btn_white10_corners100_bg);
            holder.btn_receive_vip.setTextColor(context.getResources().getColor(R.color.white50));
        }


        int live_level = user.getLive_level();
        int wealth_level = user.getWealth_level();
        // The level is clamped to the last index of the chosen icon array, so a level past the
        // table reuses the top icon: level 120 with a 50-entry array uses index 49.
        OtherUtils.displayDrawable(context, holder.mIv_lever, "rich_rank".equals(getDataType()) ? ImageRes.imageWealthRes[Math.min(wealth_level, ImageRes.imageWealthRes.length - 1)] : ImageRes.imageLiveLevelRes[Math.min(live_level, ImageRes.imageLiveLevelRes.length - 1)]);
        holder.mIv_icon.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        if (user.getStart_at() > 0) {//是否直播
            // A positive start_at swaps the follow button for the live indicator; each branch
            // shows exactly one of the two views.
            holder.mTv_fav.setVisibility(View.GONE);
            holder.mRl.setVisibility(View.VISIBLE);
        } else {
            holder.mRl.setVisibility(View.GONE);
            holder.mTv_fav.setVisibility(View.VISIBLE);
        }
        // bind() must run on every bind, because it stores this user as the tag that all three
        // click paths read and it makes the follow view clickable again.
        holder.bind(user);

    }


    /**
     * Holds one row's views; the row's User is kept in mTv_fav's tag rather than in a field.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mTv_rank;
        private TextView mTv_nickname;
        private SimpleDraweeView mIv_icon;
        private ImageView mIv_lever;
        private TextView mTv_fav;
        private LinearLayout mRl;
        private onItemClick mOnItemClick;
        private LinearLayout mll;
        private TextView tv_money, btn_receive_vip;
        private View btn_receive_vip_layout;
        private ImageView iv_vip_grade;

        public ViewHolder(View itemView, onItemClick onItemClick) {
            super(itemView);
            mTv_rank = (TextView) itemView.findViewById(R.id.tv_item_rankinglist_rank);
            mTv_nickname = (TextView) itemView.findViewById(R.id.tv_item_rankinglist_nickname);
            mIv_icon = (SimpleDraweeView) itemView.findViewById(R.id.iv_item_rankinglist_icon);
            mIv_lever = (ImageView) itemView.findViewById(R.id.iv_item_rankinglist_lever);
            mTv_fav = (TextView) itemView.findViewById(R.id.tv_item_rankinglist_fav);
            mRl = (LinearLayout) itemView.findViewById(R.id.ll_item_rankinglist_zhibozhong);
            mll = (LinearLayout) itemView.findViewById(R.id.ll_item_rankinglist);
            tv_money = (TextView) itemView.findViewById(R.id.tv_moey);//金额/奖励信息展示
            btn_receive_vip = (TextView) itemView.findViewById(R.id.btn_receive_vip);
            iv_vip_grade = (ImageView) itemView.findViewById(R.id.iv_rank_vip_grade);
            // Callbacks built in onCreateViewHolder for this holder only.
            mOnItemClick = onItemClick;
            mTv_fav.setOnClickListener(noDoubleClickListener);
            mll.setOnClickListener(noDoubleClickListener);
            btn_receive_vip_layout = itemView.findViewById(R.id.btn_receive_vip_layout);
            // The reward click target is the surrounding layout, not btn_receive_vip itself, so
            // the listener switches on the layout's id.
            btn_receive_vip_layout.setOnClickListener(noDoubleClickListener);
        }

        public void bind(User user) {
            // is_fav equal to 1 shows the followed text on a gray shape; any other value shows the
            // follow text on a blue shape.
            if (1 == user.getIs_fav()) {
                mTv_fav.setText("已关注");
                mTv_fav.setBackgroundResource(R.drawable.ranking_list_text_bac_gray_shape);
            } else {
                mTv_fav.setText("关注");
                mTv_fav.setBackgroundResource(R.drawable.ranking_list_text_bac_blue_shape);
            }
            mTv_fav.setTag(user);
            // Restores the clickability that a follow click turned off on this view.
            mTv_fav.setClickable(true);
        }

        /**
         * One listener instance serves the row, the follow text and the reward layout, and
         * dispatches by view id.
         */
        NoDoubleClickListener noDoubleClickListener = new NoDoubleClickListener(2000) {
            @Override
            public void onNoDoubleClick(View view) {
                switch (view.getId()) {
                    case R.id.ll_item_rankinglist:
                        // Every branch reads the User from mTv_fav's tag, which bind() sets.
                        mOnItemClick.onItemClick((User) mTv_fav.getTag());
                        break;
                    case R.id.tv_item_rankinglist_fav:
                        // Blocks further follow clicks on this row until the next bind(), so a
                        // request in flight is not sent twice from the same row.
                        mTv_fav.setClickable(false);
                        mOnItemClick.onFavStatusClick((User) mTv_fav.getTag(), getLayoutPosition());
                        break;
                    case R.id.btn_receive_vip_layout:
                        // getLayoutPosition is a list index; onReceiveVipClick adds 4 to it to get
                        // the rank.
                        mOnItemClick.onReceiveVipClick((User) mTv_fav.getTag(), getLayoutPosition());
                        break;
                }
            }
        };

    }


    /**
     * Row actions that a holder forwards: open the user, follow them, or claim a ranking reward.
     * Positions are list indexes, not ranks.
     */
    public interface onItemClick {
        void onItemClick(User user);

        void onFavStatusClick(User user, int position);

        void onReceiveVipClick(User user, int position);
    }

    public void setOnClickListener(onItemClick onClickListener) {
        mOnItemClick = onClickListener;
    }

    /**
     * This listener is told after a follow request succeeds. It is the only signal the owner gets,
     * since the row does not update its own follow text.
     */
    public void setOnTextFavStatusChange(onTextFavClick onClickListener) {
        mOnTextFavClick = onClickListener;
    }

    public interface onTextFavClick {
        void onTextFavStatusChange();
    }

}
