/*
 * Lists possible gift recipients: the room's own entry first, then the passed users, then users
 * from the static send history in GiftPickerView.mSendHistoryList that aren't already listed.
 * Selection has two modes, a single index mSelected set from the target uid in setData or by a
 * click, and a select-all flag that marks every user copied into mUserOnMicList. A click reports
 * the user to the registered listener and drops back to single mode. getUserOnMicList joins that
 * list's ids into one string for the caller.
 */
package com.pelvonor.chat.modules.session.gift;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.model.RoomStateInfo;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.ArrayList;
import java.util.List;

public class GiftUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Rows shown; after either setData, index 0 is the room entry built from RoomStateInfo.
     */
    private List<TalkUserList.TalkUser> mUserList = new ArrayList<>();
    /**
     * Copy of mUserList taken before history users are appended, so select-all marks only the room
     * entry and the passed users.
     */
    private List<TalkUserList.TalkUser> mUserOnMicList = new ArrayList<>();
    private Context mContext;
    /**
     * Index into mUserList of the single selected row, or -1 when the target uid isn't present.
     */
    private int mSelected;

    private IOnClickItemListener listener;
    private boolean isSelectedAll;

    public void setOnClickItemListener(IOnClickItemListener listener) {
        this.listener = listener;
    }

    public GiftUserAdapter(Context context) {
        mContext = context;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.room_gift_user_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ((ViewHolder) holder).avator.setImageURI(OtherUtils.getFileUrl(mUserList.get(position).getAvatar()));
        ((ViewHolder) holder).nickName.setText(mUserList.get(position).getNickname());

        if (isSelectedAll) {
            // Both lists hold the same TalkUser instances, so a row is marked exactly when its
            // instance was copied into mUserOnMicList before the history users were added.
            if (mUserOnMicList.contains(mUserList.get(position))) {
                ((ViewHolder) holder).selected.setVisibility(View.VISIBLE);
            } else {
                ((ViewHolder) holder).selected.setVisibility(View.GONE);

            }
        } else {
            if (position == mSelected) {
                ((ViewHolder) holder).selected.setVisibility(View.VISIBLE);
            } else {
                ((ViewHolder) holder).selected.setVisibility(View.GONE);

            }
        }


        ((ViewHolder) holder).root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {

                    // Clicks do nothing without a listener. The listener hears first, then the
                    // selection moves; clearing isSelectedAll after notifyDataSetChanged still
                    // takes effect because RecyclerView rebinds on a later layout pass, not inside
                    // the notify call.
                    listener.onDistoryView(mUserList.get(position).getId(), mUserList.get(position).getNickname(), mUserList.get(position).getAvatar());
                    mSelected = position;
                    GiftUserAdapter.this.notifyDataSetChanged();
                    isSelectedAll = false;

                }

            }
        });

    }


    @Override
    public int getItemCount() {
        return mUserList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        private SimpleDraweeView avator;
        private TextView nickName;
        private ImageView selected;
        private View root;

        public ViewHolder(View inflate) {
            super(inflate);
            root = inflate;
            avator = (SimpleDraweeView) inflate.findViewById(R.id.gift_user_avator);
            nickName = (TextView) inflate.findViewById(R.id.gift_user_nickname);
            selected = (ImageView) inflate.findViewById(R.id.gift_user_avator_selected);
        }
    }

    /**
     * Rebuilds rows as the room entry, then each passed user whose id differs from the logged-in
     * user's id, then history users; to_uid chooses the selected row. A null userList returns with
     * the old rows untouched, and nothing here notifies the view.
     */
    public void setData(List<TalkUserList.TalkUser> userList, long to_uid) {
        if (userList == null || mUserList == null) {
            return;
        }
        mUserList.clear();
        mUserOnMicList.clear();

        RoomStateInfo roomStateInfo = RoomController.getInstance().getRoomManager().getRoomStateInfo();
        mUserList.add(addUser(roomStateInfo.getAvatar(), roomStateInfo.getNickname(), roomStateInfo.getId()));
        for (TalkUserList.TalkUser user : userList) {
            if (user.getId() != PreferenceManager.getInstance().getUserId())
                mUserList.add(user);
        }


        mUserOnMicList.addAll(mUserList);
        addSendHistory(to_uid);


    }

    /**
     * Same rebuild with no talk users, leaving the room entry plus history users.
     */
    public void setData(long to_uid) {

        if (mUserList == null) {
            return;
        }

        mUserList.clear();
        mUserOnMicList.clear();

        RoomStateInfo roomStateInfo = RoomController.getInstance().getRoomManager().getRoomStateInfo();

        mUserList.add(addUser(roomStateInfo.getAvatar(), roomStateInfo.getNickname(), roomStateInfo.getId()));

        mUserOnMicList.addAll(mUserList);

        addSendHistory(to_uid);
    }

    private void addSendHistory(long to_uid) {


        // append history users that are not already in the list
        for (TalkUserList.TalkUser talk : GiftPickerView.mSendHistoryList) {
            // The loop runs only while ids differ, and reaching the last index without a match
            // appends. Rows [10, 20] and history id 30: no match at i=1, so 30 is added; the list
            // grows, i=2 then holds 30 itself and the loop stops. History id 20 stops the loop at
            // i=1 before appending.
            for (int i = 0; i < mUserList.size() && talk.getId() != mUserList.get(i).getId(); i++) {
                if (i == mUserList.size() - 1) {
                    mUserList.add(talk);
                }

            }

        }


        // Each non-matching row resets mSelected to -1 and a match breaks, so it ends at the first
        // matching index or -1; ids [10, 20, 30] with to_uid 20 give 1.
        for (int i = 0; i < mUserList.size(); i++) {
            if (mUserList.get(i).getId() == to_uid) {
                mSelected = i;
                break;
            } else {
                mSelected = -1;
            }
        }
    }


    /**
     * TalkUser is an inner class, so an enclosing TalkUserList instance is needed to construct it.
     */
    public TalkUserList.TalkUser addUser(String avator, String nickname, long uid) {
        TalkUserList talkUserList = new TalkUserList();
        TalkUserList.TalkUser user = talkUserList.new TalkUser();
        user.setAvatar(avator);
        user.setNickname(nickname);
        user.setId(uid);
        return user;
    }

    /**
     * Appends talkUser to the shared history unless its id is already there, after first dropping
     * the oldest entry once the size is three or more. The drop happens before the duplicate
     * check: history [A, B, C] plus B becomes [B, C], while plus D becomes [B, C, D]. mUserList is
     * not updated here.
     */
    public void addTalkUser(TalkUserList.TalkUser talkUser) {
        if (GiftPickerView.mSendHistoryList.size() >= 3) {
            GiftPickerView.mSendHistoryList.remove(0);
        }

        if (GiftPickerView.mSendHistoryList.size() == 0) {
            GiftPickerView.mSendHistoryList.add(talkUser);
        }

        for (int i = 0; i < GiftPickerView.mSendHistoryList.size()
                && talkUser.getId() != GiftPickerView.mSendHistoryList.get(i).getId(); i++) {
            if (i == GiftPickerView.mSendHistoryList.size() - 1) {
                GiftPickerView.mSendHistoryList.add(talkUser);
            }

        }
    }

    /**
     * Only changes the mode and redraws; mSelected is kept, so turning select-all off shows the
     * earlier single choice again.
     */
    public void selectAll(boolean isSelectAll) {
        this.isSelectedAll = isSelectAll;
        notifyDataSetChanged();

    }

    /**
     * Ids joined with commas and no trailing comma, e.g. ids 10, 20, 30 give "10,20,30"; an empty
     * list gives "".
     */
    public String getUserOnMicList() {
        String uidStr = null;

        if (mUserOnMicList == null) {
            return uidStr;
        }
        uidStr = "";
        for (int i = 0; i < mUserOnMicList.size(); i++) {
            uidStr += mUserOnMicList.get(i).getId();
            if (i != mUserOnMicList.size() - 1)
                uidStr += ",";
        }
        return uidStr;
    }

    public List<TalkUserList.TalkUser> getAllUserOnMicList() {
        // Returns the field itself, so the next setData clears the list the caller holds.
        return mUserOnMicList;

    }

    public interface IOnClickItemListener {
        void onDistoryView(long uid, String nickname, String avatar);
    }
}
