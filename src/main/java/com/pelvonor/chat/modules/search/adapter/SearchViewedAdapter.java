/*
 * Lists users as avatar-and-nickname rows. Tapping a row hides the soft keyboard and opens a voice
 * room through RoomController, keyed by that user's uid. addAll appends only users not already
 * present, and clear empties the list.
 */
package com.pelvonor.chat.modules.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.R;
import com.pelvonor.chat.model.User;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchViewedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context mContext;
    private List<User> mDatas = new ArrayList<>();

    public SearchViewedAdapter(Context activity) {
        mContext = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.search_viewed_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The user is captured as final so the click listener acts on this row's user.
        final User user = mDatas.get(position);
        ((ViewHolder) holder).avator.setImageURI(OtherUtils.getFileUrl(user.getAvatar()));
        ((ViewHolder) holder).nickName.setText(user.getNickname());

        ((ViewHolder) holder).root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyboard is hidden from the tapped view before the room is opened.
                OtherUtils.hideSoftInputFromWindow(v);

                RoomController.getInstance().setRoom_cover(user.getRoom_cover());
                RoomController.getInstance().setRoom_enter_cover(user.getRoom_enter_cover());
                // The room id passed is the user's uid, and both covers are set on RoomController
                // first.
                RoomController.getInstance().startVoiceRoom(mContext, String.valueOf(user.getUid()));
            }
        });

    }

    @Override
    public int getItemCount() {
        return mDatas.size();
    }

    public void addAll(List<User> list) {
        int old = mDatas.size();
        // Duplicates are skipped with contains, which relies on User.equals. The check runs
        // against the growing list, so repeats inside the incoming list are dropped too. With 4
        // rows and a list of 3 where one is already shown, old is 4, the size becomes 6, and
        // positions 4 to 5 are notified.
        for (User user : list) {
            if (!mDatas.contains(user)) {
                mDatas.add(user);
            }
        }
        if (old != mDatas.size())
            notifyItemRangeInserted(old, Math.abs(mDatas.size() - old));
    }

    /**
     * Only empties the list; no change notification is sent from here.
     */
    public void clear() {
        mDatas.clear();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView avator;
        private TextView nickName;
        private View root;

        public ViewHolder(View inflate) {
            super(inflate);
            root = inflate;
            avator = (SimpleDraweeView) inflate.findViewById(R.id.gift_user_avator);
            nickName = (TextView) inflate.findViewById(R.id.gift_user_nickname);
        }
    }
}
