/*
 * Lists daily coin totals, each a date and a signed amount, in a RecyclerView. When type is 1,
 * each row is clickable and opens DayEarnDetaillActivity for that row's date; any other type gives
 * plain rows. Rows are appended with addAll and removed with clear. A type changed through setType
 * applies to rows as they are next bound.
 */
package com.pelvonor.chat.modules.me.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.model.Coin_log_list;
import com.pelvonor.chat.modules.me.DayEarnDetaillActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 日收益
 */

public class DayAdapter extends RecyclerView.Adapter<DayAdapter.ViewHolder> {

    private Context context;
    private List<Coin_log_list.CoinLogBean> mDatas = new ArrayList<>();
    private View mInflate;
    /**
     * Only the value 1 enables the detail screen; every other value gives plain white rows with no
     * arrow.
     */
    private int type = 1;//1 可点击进入详情

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public DayAdapter(Context context, int type) {
        this.context = context;
        this.type = type;
    }

    //追加数据
    public void addAll(List<Coin_log_list.CoinLogBean> list) {
        // The old size is the first inserted position: 4 rows plus 3 new notifies 3 items from
        // position 4. An empty list changes nothing and notifies nothing.
        int lastIndex = this.mDatas.size();
        if (this.mDatas.addAll(list)) {
            notifyItemRangeInserted(lastIndex, list.size());
        }
    }

    //清空数据
    public void clear() {
        if (mDatas != null) {
            mDatas.clear();
        }
        // Every row has disappeared, so the whole list is refreshed.
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mInflate = View.inflate(context, R.layout.item_integral, null);
        return new ViewHolder(mInflate);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.time.setText(mDatas.get(position).getDate());

        // Positive amounts get an explicit plus sign and the income colour. Zero and negatives use
        // the expense colour and print as they are: 12 shows "+12", -3 shows "-3", 0 shows "0".
        if (mDatas.get(position).getMoney() > 0) {
            holder.count.setText("+" + mDatas.get(position).getMoney());
            holder.count.setTextColor(context.getResources().getColor(R.color.shouru_color));
        } else {
            holder.count.setText("" + mDatas.get(position).getMoney());
            holder.count.setTextColor(context.getResources().getColor(R.color.zhichu_color));
        }

        // Both branches set the background, the arrow and the click listener, so a recycled holder
        // never keeps the other mode's look or handler.
        if (type == 1) {
            holder.itemView.setBackgroundResource(R.drawable.conversation_item_click_bg);
            holder.ivEnter.setVisibility(View.VISIBLE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //跳转到详情
                    Intent intent = new Intent(context, DayEarnDetaillActivity.class);
                    // The row's date string is the only thing handed to the detail screen.
                    intent.putExtra("date", mDatas.get(position).getDate());
                    context.startActivity(intent);
                }
            });
        } else {
            holder.itemView.setBackgroundResource(R.color.white);
            holder.ivEnter.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(null);
        }

    }

    @Override
    public long getItemId(int i) {
        // The item id is simply the row position.
        return i;
    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView time;
        TextView count;
        ImageView ivEnter;

        public ViewHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.time_count_tv);
            count = itemView.findViewById(R.id.integral_tv);
            ivEnter = itemView.findViewById(R.id.iv_enter);
        }
    }
}
