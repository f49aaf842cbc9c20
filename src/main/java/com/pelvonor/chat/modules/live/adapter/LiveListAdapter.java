/*
 * Lists live rooms, and a hot list can start with one speed-dating cell before the anchor cells.
 * datingCells gives the offset (0 or 1) that getItemViewType, onBindViewHolder and getItemCount
 * all use, so position p binds data.get(p - offset). Both cell types share one layout. The
 * speed-dating cell opens SpeedDatingActivity, and an anchor cell stores the room covers on
 * RoomController and then enters the room as audience.
 */
package com.pelvonor.chat.modules.live.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.base.BaseActivity;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.speeddating.activity.SpeedDatingActivity;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The live rooms of the live list: each anchor's cover and name; a cell enters the room as
 * audience. The hot list starts with the speed-dating cell once addSpeedingDate has given it.
 */
public class LiveListAdapter extends RecyclerView.Adapter<LiveListAdapter.Holder> {
    private static final int TYPE_DATING = 1;
    private static final int TYPE_LIVE = 2;

    private final Context context;
    /**
     * Fixed at construction; a list that is not hot ignores addSpeedingDate and never gets the
     * dating cell.
     */
    private final boolean isHotType;
    private final List<User> data = new ArrayList<>();
    /**
     * The last user given to addSpeedingDate; null, or a user whose index_dating is null, means no
     * dating cell.
     */
    private User dating;

    public LiveListAdapter(Context context, boolean isHotType) {
        this.context = context;
        this.isHotType = isHotType;
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    public void addAll(List<User> list) {
        if (list != null) {
            data.addAll(list);
            notifyDataSetChanged();
        }
    }

    /**
     * The speed-dating state (user.getIndex_dating()) for the first cell of the hot list.
     */
    public void addSpeedingDate(User user) {
        if (isHotType) {
            dating = user;
            notifyDataSetChanged();
        }
    }

    /**
     * Returns 1 only for a hot list whose dating user has a non-null index_dating; for example,
     * with that user and 10 anchors getItemCount is 11, and position 3 binds data.get(2).
     */
    private int datingCells() {
        return isHotType && dating != null && dating.getIndex_dating() != null ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // With an offset of 1, only position 0 is the dating cell; with 0, every position is an
        // anchor.
        return position < datingCells() ? TYPE_DATING : TYPE_LIVE;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types inflate the same layout, so the holder is the same and onBindViewHolder
        // decides the content.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.s_item_live, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The dating cell gets a fixed image and text. It opens the speed-dating screen only when
        // the context is a BaseActivity; with any other context a tap does nothing.
        if (getItemViewType(position) == TYPE_DATING) {
            holder.cover.setImageResource(R.drawable.nim_image_default);
            holder.name.setText("速配 · 与TA视频约会");
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (context instanceof BaseActivity) {
                        SpeedDatingActivity.start((BaseActivity) context);
                    }
                }
            });
            // The return keeps the anchor binding from running for position 0, where position
            // minus the offset would index data at -1.
            return;
        }
        final User anchor = data.get(position - datingCells());
        // Uses the room cover when it is non-empty, otherwise the avatar.
        String cover = anchor.getRoom_cover() != null && !anchor.getRoom_cover().isEmpty() ? anchor.getRoom_cover() : anchor.getAvatar();
        OtherUtils.displayImage(context, cover, holder.cover, R.drawable.nim_image_default);
        holder.name.setText(anchor.getNickname());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The covers are stored on the shared RoomController before the room is started,
                // with the uid as a string, "live", "audience" and null as arguments.
                RoomController.getInstance().setRoom_cover(anchor.getRoom_cover());
                RoomController.getInstance().setRoom_enter_cover(anchor.getRoom_enter_cover());
                RoomController.getInstance().startActivity(context, String.valueOf(anchor.getUid()), "live", "audience", null);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datingCells() + data.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.s_live_cover);
            name = (TextView) itemView.findViewById(R.id.s_live_name);
        }
    }
}
