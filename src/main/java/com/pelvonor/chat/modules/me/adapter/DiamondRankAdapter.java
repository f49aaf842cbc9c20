/*
 * Shows a diamond ranking with a rank medal or number, avatar, nickname and formatted score, plus
 * a prize amount and a claim button for ranks 1 to 5. Pressing claim sends a Volley request for
 * the diamond prize. An "ok" reply fills a full-screen dialog with up to four prize rows. The
 * dialog is built on first use and reused after that. Its confirm button closes it and asks the
 * hosting DiamondRankActivity to reload through initData. Tapping an avatar opens HomepageActivity
 * for that row's uid.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.pelvonor.chat.R;
import com.pelvonor.chat.http.MySingleton;
import com.pelvonor.chat.model.DiamondRankList;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.modules.me.DiamondRankActivity;
import com.pelvonor.chat.modules.me.fragment.User_Vip_Gift;
import com.pelvonor.chat.utils.ApiUtils;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.chat.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DiamondRankAdapter extends RecyclerView.Adapter<DiamondRankAdapter.Holder> {
    /**
     * The backing list belongs to the adapter and is changed only through clear and addAll.
     */
    private List<DiamondRankList.ListBean> mDatas = new ArrayList<>();
    private Context context;

    public DiamondRankAdapter(Context context) {
        this.context = context;
    }

    public void clear() {
        mDatas.clear();
        notifyDataSetChanged();
    }

    /**
     * Returns the list element directly, so an out-of-range position throws
     * IndexOutOfBoundsException.
     */
    public DiamondRankList.ListBean getItem(int position) {
        return mDatas.get(position);
    }

    public void addAll(List<DiamondRankList.ListBean> list) {
        int lastIndex = this.mDatas.size();
        // Records the old size so only the appended range is announced: 20 rows plus 10 new
        // notifies positions 20 to 29. An empty list notifies nothing.
        if (this.mDatas.addAll(list)) {
            notifyItemRangeInserted(lastIndex, list.size());
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with attachToRoot false lets the row root take RecyclerView layout
        // parameters without being added to the parent twice.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_diamond_rank, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        DiamondRankList.ListBean listBean = mDatas.get(position);
        String rank_number = listBean.getRank_number();
        // rank_number must not be null, because a switch on a null String throws
        // NullPointerException. Ranks "1" to "3" show a medal image and hide the text view. Any
        // other value is shown as text, for example "7".
        switch (rank_number) {
            case "1":
                holder.iv_diamond_rank.setVisibility(View.VISIBLE);
                holder.tv_diamond_rank.setVisibility(View.GONE);
                holder.iv_diamond_rank.setImageResource(R.drawable.diamondranking_first);
                break;
            case "2":
                holder.iv_diamond_rank.setVisibility(View.VISIBLE);
                holder.tv_diamond_rank.setVisibility(View.GONE);
                holder.iv_diamond_rank.setImageResource(R.drawable.diamondranking_second);
                break;
            case "3":
                holder.iv_diamond_rank.setVisibility(View.VISIBLE);
                holder.tv_diamond_rank.setVisibility(View.GONE);
                holder.iv_diamond_rank.setImageResource(R.drawable.diamondranking_third);
                break;
            default:
                holder.iv_diamond_rank.setVisibility(View.GONE);
                holder.tv_diamond_rank.setVisibility(View.VISIBLE);
                holder.tv_diamond_rank.setText(String.valueOf(rank_number));
                break;
        }

        OtherUtils.displayImage(context, listBean.getAvatar(), holder.iv_diamond_rank_avator);
        holder.tv_diamond_rank_nickname.setText(listBean.getNickname());
        // The score is shown only when it is non-empty, and then it must parse as a long or
        // parseLong throws. When it is empty, the text view keeps whatever it showed before.
        if (listBean.getScore() != null && !"".equals(listBean.getScore()))
            holder.tv_diamond_money.setText(OtherUtils.format3Num(Long.parseLong(listBean.getScore())));
        // Ranks 1 to 5 show the prize block and the claim button; every other rank hides both and
        // shows button_text in tv_no_coins. For ranks 1 to 5, button_click "0" gives the disabled
        // background and any other value gives the yellow one. Visibility is the same in both
        // cases, and the click listener below is attached either way.
        switch (mDatas.get(position).getRank_number()) {
            case "1":
            case "2":
            case "3":
            case "4":
            case "5":
                if (listBean.getPrize_money() != null && !"".equals(listBean.getPrize_money()))
                    holder.tv_encourage_coins_num.setText(OtherUtils.format3Num(Long.parseLong(listBean.getPrize_money())));
                holder.tv_get_coins.setText(listBean.getButton_text());

                if ("0".equals(listBean.getButton_click())) {
                    holder.ll_diamond_rank_hasCoins.setVisibility(View.VISIBLE);
                    holder.tv_get_coins.setVisibility(View.VISIBLE);
                    holder.tv_get_coins.setBackgroundResource(R.drawable.shape_diamond_rank_disable);
                    holder.tv_no_coins.setVisibility(View.GONE);
                } else {
                    holder.ll_diamond_rank_hasCoins.setVisibility(View.VISIBLE);
                    holder.tv_get_coins.setVisibility(View.VISIBLE);
                    holder.tv_get_coins.setBackgroundResource(R.drawable.shape_diamond_rank_yellow_normal);
                    holder.tv_no_coins.setVisibility(View.GONE);
                }
                break;
            default:
                holder.ll_diamond_rank_hasCoins.setVisibility(View.GONE);
                holder.tv_no_coins.setVisibility(View.VISIBLE);
                holder.tv_get_coins.setVisibility(View.GONE);
                holder.tv_no_coins.setText(listBean.getButton_text());
                break;
        }

        // Every row's claim view triggers the same request, which carries no row data, so the row
        // that was tapped does not change what is sent.
        holder.tv_get_coins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDiamondGift();
            }
        });

        holder.iv_diamond_rank_avator.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent2 = new Intent(context, HomepageActivity.class);
                // The uid is stored as a string and parsed to an int for the "uid" extra. A value
                // that is not numeric throws NumberFormatException.
                intent2.putExtra("uid", Integer.parseInt(mDatas.get(position).getUid()));
                context.startActivity(intent2);
            }
        });

        // Only the last row hides its divider: with 10 rows, position 9 hides it and positions 0
        // to 8 show it.
        if (position == mDatas.size() - 1) {
            holder.iv_diamond_rank_line.setVisibility(View.GONE);
        } else {
            holder.iv_diamond_rank_line.setVisibility(View.VISIBLE);
        }

        holder.itemView.setTag(listBean.getAvatar());
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public class Holder extends RecyclerView.ViewHolder {
        ImageView iv_diamond_rank;
        ImageView iv_diamond_rank_avator;
        ImageView iv_diamond_rank_line;
        TextView tv_diamond_rank;
        TextView tv_diamond_rank_nickname;
        TextView tv_encourage_coins_num;
        TextView tv_diamond_money;
        TextView tv_get_coins;
        TextView tv_no_coins;
        LinearLayout ll_diamond_rank_hasCoins;

        public Holder(View itemView) {
            super(itemView);
            iv_diamond_rank = itemView.findViewById(R.id.iv_diamond_rank);
            iv_diamond_rank_avator = itemView.findViewById(R.id.iv_diamond_rank_avator);
            iv_diamond_rank_line = itemView.findViewById(R.id.iv_diamond_rank_line);
            tv_diamond_rank = itemView.findViewById(R.id.tv_diamond_rank);
            tv_diamond_rank_nickname = itemView.findViewById(R.id.tv_diamond_rank_nickname);
            tv_encourage_coins_num = itemView.findViewById(R.id.tv_encourage_coins_num);
            tv_diamond_money = itemView.findViewById(R.id.tv_diamond_money);
            tv_get_coins = itemView.findViewById(R.id.tv_get_coins);
            tv_no_coins = itemView.findViewById(R.id.tv_no_coins);
            ll_diamond_rank_hasCoins = itemView.findViewById(R.id.ll_diamond_rank_hasCoins);
        }
    }

    /**
     * Built once inside showPopupWindow and reused by every later claim.
     */
    private Dialog popupWindow;

    /**
     * Requests the diamond prize and, when the reply's status is "ok", hands its prize list to
     * showPopupWindow.
     */
    private void getDiamondGift() {
        String url = ApiUtils.getApiRankGetDiamondPrize();

        // With a null request body, Volley's JsonObjectRequest sends a GET to the prize URL.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                try {
                    // The body is parsed only when MySingleton.showErrorCode returns false for
                    // this response.
                    if (!MySingleton.showErrorCode(context, jsonObject)) {
                        User_Vip_Gift user_vip_gift = JSON.parseObject(jsonObject.toString(), User_Vip_Gift.class);
                        // The status is matched case-insensitively against "ok". Any other status,
                        // or a missing one, shows nothing.
                        if (user_vip_gift.getStatus() != null && "ok".equalsIgnoreCase(user_vip_gift.getStatus())) {
                            showPopupWindow(user_vip_gift.getPrize());
                        }
                    }
                } catch (Exception e) {
                    // A parse failure is only printed; the user sees no message.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Reached after the retry policy gives up or the request fails, and shows the
                // "award failed" toast.
                ToastUtils.getInstance().showToast(context, context.getString(R.string.task_accept_award_faild), Toast.LENGTH_SHORT).show();
            }
        });

        // Volley's DefaultRetryPolicy starts at 5000 ms and grows the timeout by the default
        // multiplier of 1 on each retry. Three retries therefore give up to four attempts, timing
        // out after 5000, 10000, 20000 and 40000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 3, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        MySingleton.getInstance().getRequestQueue().add(jsonObjectRequest);
    }

    /**
     * 领奖弹出框
     */
    private LinearLayout linear1, linear2, linear3, linear4;
    private ImageView imageView_gift1, imageView_gift2, imageView_gift3, imageView_gift4;
    private TextView textView_gift1, textView_gift2, textView_gift3, textView_gift4;
    private TextView textView_num1, textView_num2, textView_num3, textView_num4;

    /**
     * awardInfos must be non-null, since its size is read. Views are looked up only on the first
     * call, and later calls just refill them.
     */
    private void showPopupWindow(List<User_Vip_Gift.PrizeBean> awardInfos) {
        if (popupWindow == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.popupwindow_get_wealth_gift, null);
            linear1 = view.findViewById(R.id.linear1);
            linear2 = view.findViewById(R.id.linear2);
            linear3 = view.findViewById(R.id.linear3);
            linear4 = view.findViewById(R.id.linear4);
            imageView_gift1 = view.findViewById(R.id.imageView_gift1);
            imageView_gift2 = view.findViewById(R.id.imageView_gift2);
            imageView_gift3 = view.findViewById(R.id.imageView_gift3);
            imageView_gift4 = view.findViewById(R.id.imageView_gift4);
            textView_gift1 = view.findViewById(R.id.textView_gift1);
            textView_gift2 = view.findViewById(R.id.textView_gift2);
            textView_gift3 = view.findViewById(R.id.textView_gift3);
            textView_gift4 = view.findViewById(R.id.textView_gift4);
            textView_num1 = view.findViewById(R.id.textView_num1);
            textView_num2 = view.findViewById(R.id.textView_num2);
            textView_num3 = view.findViewById(R.id.textView_num3);
            textView_num4 = view.findViewById(R.id.textView_num4);
            textView_num1 = view.findViewById(R.id.textView_num1);
            textView_num2 = view.findViewById(R.id.textView_num2);
            textView_num3 = view.findViewById(R.id.textView_num3);
            textView_num4 = view.findViewById(R.id.textView_num4);
            view.findViewById(R.id.button_get).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(context, "领取成功", Toast.LENGTH_SHORT).show();
                    popupWindow.dismiss();
                    // The context must be a DiamondRankActivity when confirm is pressed, or this
                    // cast throws ClassCastException. initData then reloads the ranking.
                    DiamondRankActivity diamondRankActivity = (DiamondRankActivity) context;
                    diamondRankActivity.initData();
                }
            });
            // A full-screen styled dialog with no title bar, drawn over a semi-transparent black
            // background.
            popupWindow = new Dialog(context, R.style.Dialog_Fullscreen);
            popupWindow.requestWindowFeature(Window.FEATURE_NO_TITLE);
            popupWindow.setContentView(view);
            popupWindow.getWindow().setWindowAnimations(R.style.AppBaseTheme);
            popupWindow.getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.color.black30));
        }
        // All four rows are hidden first, so a reused dialog does not keep rows from an earlier,
        // longer prize list. With 2 prizes, only linear1 and linear2 end up visible; entries
        // beyond the fourth are never shown.
        linear1.setVisibility(View.GONE);
        linear2.setVisibility(View.GONE);
        linear3.setVisibility(View.GONE);
        linear4.setVisibility(View.GONE);
        if (awardInfos.size() >= 1) {
            linear1.setVisibility(View.VISIBLE);
            OtherUtils.displayImage(context, awardInfos.get(0).getPic(), imageView_gift1);
            textView_gift1.setText(awardInfos.get(0).getName());
            // The count is prefixed with "X": a number of 3 shows "X3".
            textView_num1.setText("X" + awardInfos.get(0).getNumber());
        }
        if (awardInfos.size() >= 2) {
            linear2.setVisibility(View.VISIBLE);
            OtherUtils.displayImage(context, awardInfos.get(1).getPic(), imageView_gift2);
            textView_gift2.setText(awardInfos.get(1).getName());
            textView_num2.setText("X" + awardInfos.get(1).getNumber());
        }
        if (awardInfos.size() >= 3) {
            linear3.setVisibility(View.VISIBLE);
            OtherUtils.displayImage(context, awardInfos.get(2).getPic(), imageView_gift3);
            textView_gift3.setText(awardInfos.get(2).getName());
            textView_num3.setText("X" + awardInfos.get(2).getNumber());
        }
        if (awardInfos.size() >= 4) {
            linear4.setVisibility(View.VISIBLE);
            OtherUtils.displayImage(context, awardInfos.get(3).getPic(), imageView_gift4);
            textView_gift4.setText(awardInfos.get(3).getName());
            textView_num4.setText("X" + awardInfos.get(3).getNumber());
        }
        popupWindow.show();
    }

}
