/*
 * Shows users as rows of the gift-log layout: the avatar, the nickname, and the time field reused
 * as a live mark, with the two gift views hidden. A tap on a row opens that user's homepage by
 * uid. The data only changes through clear and addAll, and both notify the view.
 */
package com.pelvonor.chat.modules.live.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.homepage.HomepageActivity;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The anchors one has watched: avatar, name and whether they are live now; a row opens the
 * anchor's home page.
 */
public class LiveHistoryAdapter extends RecyclerView.Adapter<LiveHistoryAdapter.Holder> {
    private final Context context;
    private final List<User> data = new ArrayList<>();

    public LiveHistoryAdapter(Context context) {
        this.context = context;
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * start is read before adding, so the inserted range begins at the old size; for example, 5
     * rows plus 3 users gives notifyItemRangeInserted(5, 3). A null list changes nothing, and an
     * empty one makes addAll return false, so nothing is notified.
     */
    public void addAll(List<User> list) {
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
        final User user = data.get(position);
        OtherUtils.displayImage(context, user.getAvatar(), holder.avatar, R.drawable.customer_avatar);
        holder.nickname.setText(user.getNickname());
        // A user counts as live when in_room is non-empty and not "0"; null, "" and "0" all leave
        // the field blank.
        boolean live = user.getIn_room() != null && !user.getIn_room().isEmpty() && !"0".equals(user.getIn_room());
        holder.state.setText(live ? "直播中" : "");
        // The listener is set again on every bind, so a recycled row opens the user it shows now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HomepageActivity.class);
                intent.putExtra("uid", user.getUid());
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * The layout's time view serves as the state field; the gift views are hidden once, when the
     * holder is created, since no row fills them.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView avatar;
        final TextView nickname;
        final TextView state;

        Holder(View itemView) {
            super(itemView);
            avatar = (ImageView) itemView.findViewById(R.id.s_log_avatar);
            nickname = (TextView) itemView.findViewById(R.id.s_log_nickname);
            state = (TextView) itemView.findViewById(R.id.s_log_time);
            itemView.findViewById(R.id.s_log_gift).setVisibility(View.GONE);
            itemView.findViewById(R.id.s_log_gift_name).setVisibility(View.GONE);
        }
    }
}
