/*
 * Lists users waiting for the mic with their name and avatar, plus an operate button that approves
 * the user in that row. The list given to setData is stored as given and read both at bind time
 * and at click time, so it must still match what is shown when the button is pressed. Approving
 * switches the room manager's mic mode and then asks the base room helper to agree to that user's
 * mic.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.pelvonor.chat.R;
import com.pelvonor.chat.customview.NoDoubleClickListener;
import com.pelvonor.chat.model.TalkUserList;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.presenters.LiveRoomPresenter;
import com.pelvonor.chat.utils.OtherUtils;

import java.util.List;

public class MicListAdapter extends RecyclerView.Adapter {

    private List<TalkUserList.TalkUser> want_talk_list;
    private Context context;
    private LiveRoomPresenter liveRoomPresenter;
    public void setLiveRoomPresenter(LiveRoomPresenter liveRoomPresenter) {
        this.liveRoomPresenter = liveRoomPresenter;
    }

    public MicListAdapter(Context context) {
        this.context = context;
    }


    /**
     * Stores the caller's list without copying and sends no change notification; a null list shows
     * no rows.
     */
    public void setData(List<TalkUserList.TalkUser> want_talk_list) {
        this.want_talk_list = want_talk_list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching, so the item's layout params apply.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_room_mic_order_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        TalkUserList.TalkUser talkUser = want_talk_list.get(position);
        viewHolder.textView_name.setText(talkUser.getNickname());

        viewHolder.SimpleDraweeView_avatar.setImageURI(OtherUtils.getFileUrl(talkUser.getAvatar()));
        // Saves the bound position for the button's click handler.
        viewHolder.setPosition(position);
    }

    @Override
    public int getItemCount() {
        return want_talk_list == null ? 0 : want_talk_list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        /**
         * Stays -1 until the first bind, and a click is ignored while it is -1.
         */
        public int position = -1;

        public SimpleDraweeView SimpleDraweeView_avatar;
        public TextView textView_name;
        public TextView textView_opera;

        public ViewHolder(View view) {
            super(view);
            SimpleDraweeView_avatar = (SimpleDraweeView) view.findViewById(R.id.SimpleDraweeView_avatar);
            textView_name = (TextView) view.findViewById(R.id.textView_name);
            textView_opera = (TextView) view.findViewById(R.id.textView_opera);

            textView_opera.setOnClickListener(new NoDoubleClickListener(1000) {
                @Override
                public void onNoDoubleClick(View v) {
                    switch (v.getId()) {
                        case R.id.textView_opera:
                            if (position != -1) {
                                // The user is looked up at click time, so the list must still hold
                                // this index.
                                TalkUserList.TalkUser talkUser = want_talk_list.get(position);

                                // Mic mode is switched before the agree request is sent with the
                                // user's id.
                                RoomController.getInstance().getRoomManager().switchMicMod();
                                RoomController.getInstance().getBaseRoomHelper().agreeUserMic(talkUser.getId());
                            }
                            break;
                    }
                }
            });
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }
}
