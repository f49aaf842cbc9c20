/*
 * Shows a ranked list of users in a RecyclerView, where a row's position is its rank. The data
 * list only changes through addAll, which appends and notifies the inserted range, and clear,
 * which empties it. onBindViewHolder derives the rank badge from the adapter position, so
 * displayed ranks follow insertion order. Each bind also fades the avatar in and sets a tap
 * handler that opens the user's homepage.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.R;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class IncomeRankAdapter extends RecyclerView.Adapter<IncomeRankAdapter.ViewHolder> {
    private Context context;
    private List<User> data = new ArrayList<>();

    public IncomeRankAdapter(Context context) {
        this.context = context;
    }

    /**
     * Appends after the current rows. Example: with 10 users present and 5 added, positionStart is
     * 10 and rows 10 to 14 are announced. An empty batch makes addAll return false, so no
     * notification is sent. A null list throws from addAll.
     */
    public void addAll(List<User> data) {
        int positionStart = this.data.size();
        if (this.data.addAll(data)) {
            notifyItemRangeInserted(positionStart, data.size());
        }
    }

    public void clear() {
        if (data != null) {
            data.clear();
        }
        // Runs a full refresh even when the list was already empty, since every existing row has
        // to go.
        notifyDataSetChanged();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the row layout's root layout attributes have no
        // parent to resolve against.
        View view = View.inflate(context, R.layout.item_excharge_rank, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final User user = data.get(position);
        holder.iv_avatar.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        holder.tv_nickname.setText(user.getNickname());

        // Positions 0 to 2 show a medal image and hide the number text, and every other position
        // does the reverse. Both views are set in each branch because holders are reused. A holder
        // bound at position 0 and later at 7 would otherwise keep the medal.
        if (position == 0) {
            holder.tv_rank_num.setVisibility(View.GONE);
            holder.iv_rank_num.setBackgroundResource(R.drawable.zbtixian_rank_namber_1);
            holder.iv_rank_num.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            holder.tv_rank_num.setVisibility(View.GONE);
            holder.iv_rank_num.setBackgroundResource(R.drawable.zbtixian_rank_namber_2);
            holder.iv_rank_num.setVisibility(View.VISIBLE);
        } else if (position == 2) {
            holder.tv_rank_num.setVisibility(View.GONE);
            holder.iv_rank_num.setBackgroundResource(R.drawable.zbtixian_rank_namber_3);
            holder.iv_rank_num.setVisibility(View.VISIBLE);
        } else {
            holder.iv_rank_num.setVisibility(View.GONE);
            // Example: position 4 evaluates as (4 + 1) + "" giving "5", because the addition runs
            // left to right before the string concatenation.
            holder.tv_rank_num.setText(position + 1 + "");
            holder.tv_rank_num.setVisibility(View.VISIBLE);
        }

        holder.tv_income.setText("1000");
        holder.tv_bonuses.setText("1000");

        // A new 500 ms alpha animation from 0 to 1 starts on every bind, including rebinds when a
        // row scrolls back into view.
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(holder.iv_avatar, "alpha", 0f, 1f);
        animator1.setDuration(500);
        animator1.start();

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HomepageActivity.class);
                // position is captured at bind time, so the tap reads the uid of whatever user is
                // at that index in data when it happens.
                intent.putExtra("uid", data.get(position).getUid());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_rank_num;
        private TextView tv_rank_num;
        private SimpleDraweeView iv_avatar;
        private TextView tv_nickname;
        private TextView tv_income;
        private TextView tv_bonuses;

        public ViewHolder(View itemView) {
            super(itemView);

            this.iv_rank_num = (ImageView) itemView.findViewById(R.id.iv_rank_num);
            this.tv_rank_num = (TextView) itemView.findViewById(R.id.tv_rank_num);
            this.iv_avatar = (SimpleDraweeView) itemView.findViewById(R.id.iv_avatar);
            this.tv_nickname = (TextView) itemView.findViewById(R.id.tv_nickname);
            this.tv_income = (TextView) itemView.findViewById(R.id.tv_income);
            this.tv_bonuses = (TextView) itemView.findViewById(R.id.tv_bonuses);
        }
    }
}
