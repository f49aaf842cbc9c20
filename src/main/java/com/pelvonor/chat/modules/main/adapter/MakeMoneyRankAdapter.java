/*
 * Displays a ranking of users taken from the last_days_money list of a User_make_money_list. Each
 * row has a rank badge, avatar, live level icon, nickname and an amount prefixed with ￥. setData
 * only replaces the list, so the owner must call a notify method afterwards for the rows to
 * refresh.
 */
package com.pelvonor.chat.modules.main.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.config.preference.ImageRes;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.model.User_make_money_list;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;

public class MakeMoneyRankAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private ArrayList<User> data = new ArrayList<>();

    public MakeMoneyRankAdapter(Activity activity) {
        this.activity = activity;
    }

    /**
     * A null argument leaves an empty list; a non-null one adopts its list as it is, which may
     * itself be null. No notify call is made here.
     */
    public void setData(User_make_money_list userMakeMoneyList) {
        data = new ArrayList<>();
        if (userMakeMoneyList != null) {
            data = userMakeMoneyList.getLast_days_money();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(activity).inflate(R.layout.make_money_rank_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The first three positions show medal backgrounds with empty text. From position 3 on,
        // the text is the 1-based rank, so position 3 shows "4".
        switch (position) {
            case 0:
                ((ViewHolder) holder).tv_rank.setBackgroundResource(R.drawable.diamondranking_first);
                ((ViewHolder) holder).tv_rank.setText("");
                break;
            case 1:
                ((ViewHolder) holder).tv_rank.setBackgroundResource(R.drawable.diamondranking_second);
                ((ViewHolder) holder).tv_rank.setText("");
                break;
            case 2:
                ((ViewHolder) holder).tv_rank.setBackgroundResource(R.drawable.diamondranking_third);
                ((ViewHolder) holder).tv_rank.setText("");
                break;
            // The background is cleared because a recycled holder may still carry a medal drawable
            // from positions 0 to 2.
            default:
                ((ViewHolder) holder).tv_rank.setBackgroundDrawable(null);
                ((ViewHolder) holder).tv_rank.setText(String.valueOf(position + 1));
                break;
        }
        // The live level is clamped to the last index of imageLiveLevelRes, so levels past the
        // table reuse the top icon.
        OtherUtils.displayImage(activity, data.get(position).getAvatar(), ((ViewHolder) holder).avatar);
        ((ViewHolder) holder).iv_level.setImageResource(ImageRes.imageLiveLevelRes[Math.min(data.get(position).getLive_level(), ImageRes.imageLiveLevelRes.length - 1)]);
        ((ViewHolder) holder).nickname.setText(data.get(position).getNickname());
        // The rmb amount is formatted by format3Num and prefixed with the ￥ sign.
        String money = "￥" +  OtherUtils.format3Num(data.get(position).getRmb());
        ((ViewHolder) holder).money.setText(money);
    }

    @Override
    public long getItemId(int position) {
        // Uses the user's uid as the item id.
        return data.get(position).getUid();
    }

    @Override
    public int getItemCount() {
        // Treats a null list, which setData can produce, as zero rows.
        return (data != null && data.size() > 0) ? data.size() : 0;
    }

    private class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_rank;
        ImageView avatar;
        TextView nickname;
        TextView money;
        ImageView iv_level;

        public ViewHolder(View inflate) {
            super(inflate);
            tv_rank = inflate.findViewById(R.id.tv_rank);
            avatar = inflate.findViewById(R.id.avatar);
            nickname = inflate.findViewById(R.id.nickname);
            money = inflate.findViewById(R.id.money);
            iv_level = inflate.findViewById(R.id.iv_level);
        }

    }
}
