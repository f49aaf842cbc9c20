/*
 * Keeps the log rows in one list that the host empties with clear and extends page by page with
 * addAll. Each bound row shows the other user's avatar and nickname, a time built from created_at,
 * and the gift's image, name and count. A tapped row opens HomepageActivity for the uid in that
 * log entry.
 */
package com.pelvonor.chat.modules.gift.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.model.GiftLogList;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.OtherUtils;
import com.tencent.qcloud.timchat.utils.TimeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A gift log: who, which gift, how many and when; a row opens the other user's home page.
 */
public class GiftLogListAdapter extends RecyclerView.Adapter<GiftLogListAdapter.Holder> {
    private final Context context;
    private final List<GiftLogList.GiftLogListBean> data = new ArrayList<>();

    public GiftLogListAdapter(Context context) {
        this.context = context;
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<GiftLogList.GiftLogListBean> list) {
        // The range starts at the size before appending: with 20 rows, 10 more are reported at
        // positions 20 to 29. A null or empty list reports nothing.
        int start = data.size();
        if (list != null && data.addAll(list)) {
            notifyItemRangeInserted(start, list.size());
        }
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.s_item_gift_log, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final GiftLogList.GiftLogListBean log = data.get(position);
        OtherUtils.displayImage(context, log.getAvatar(), holder.avatar, R.drawable.customer_avatar);
        holder.nickname.setText(log.getNickname());
        // created_at is multiplied by 1000 before it is passed to getTimeStrMill, which reads the
        // result as milliseconds. The long literal makes the product a long.
        holder.time.setText(TimeUtil.getTimeStrMill(log.getCreated_at() * 1000L));
        OtherUtils.displayImage(context, log.getFilename(), holder.gift);
        // The gift's name is followed by its count, as in "Rose x3".
        holder.gift_name.setText(log.getName() + " x" + log.getNumber());
        // The listener is set again on every bind, so a recycled row opens the user of the log it
        // now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HomepageActivity.class);
                intent.putExtra("uid", log.getUid());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * The row's views, looked up once when it is inflated and reused on every bind.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView nickname;
        final TextView time;
        final ImageView gift;
        final TextView gift_name;

        Holder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.s_log_avatar);
            nickname = (TextView) itemView.findViewById(R.id.s_log_nickname);
            time = (TextView) itemView.findViewById(R.id.s_log_time);
            gift = (ImageView) itemView.findViewById(R.id.s_log_gift);
            gift_name = (TextView) itemView.findViewById(R.id.s_log_gift_name);
        }
    }
}
