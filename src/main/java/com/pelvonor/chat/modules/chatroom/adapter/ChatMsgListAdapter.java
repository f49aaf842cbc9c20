/*
 * Renders chat room messages, one TextView per row, from the adapter's own copy of the message
 * list. Room system messages that carry an image start an image load and set their text only when
 * the load completes or fails; the view tag lets these late results be dropped if the row was
 * rebound meanwhile. Other messages show their own spannable text. Tapping a message from a user
 * opens that user's info popup through the presenter given to setLiveRoomPresenter, so it must be
 * set before taps arrive.
 */
package com.pelvonor.chat.modules.chatroom.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.ChatEntity;
import com.pelvonor.chat.modules.chatroom.model.chatEntity.RoomSystemEntity;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.room.manager.RoomManager;
import com.pelvonor.chat.modules.room.presenters.ARoomPresenter;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.image.LoadImgListener;

import java.util.ArrayList;
import java.util.List;

public class ChatMsgListAdapter extends RecyclerView.Adapter<ChatMsgListAdapter.ViewHolder> {

    //直播间各种类型消息的本地暂存列表
    private List<ChatEntity> listMessage;

    private ARoomPresenter roomPresenter;

    public void setLiveRoomPresenter(ARoomPresenter roomPresenter) {
        this.roomPresenter = roomPresenter;
    }

    private Context context;

    public ChatMsgListAdapter(Context context) {
        super();
        this.listMessage = new ArrayList<>();
        this.context = context;
    }

    //设置数据
    public void setData(List<ChatEntity> objects) {
        // Copies the list, so later changes to the caller's list do not reach the adapter; this
        // method sends no change notification.
        listMessage = new ArrayList(objects);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent view.
        return new ViewHolder(View.inflate(context, R.layout.item_chatmsg, null));
    }


    @Override
    public void onBindViewHolder(final ChatMsgListAdapter.ViewHolder holder, int position) {
        final ChatEntity item = listMessage.get(position);
        // The tag marks which entity this row currently shows; the image callbacks compare it by
        // identity.
        holder.sendContext.setTag(item);
        try {
            // Type keys are compared ignoring case; a failed cast or text build is caught below
            // and only printed, leaving whatever text the row had.
            if (item.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_SYS_MSG.getKey())){
                final RoomSystemEntity roomSystemEntity = (RoomSystemEntity) item;
                if (((RoomSystemEntity) item).existImg()) {
                    // Clears old text so a recycled row shows no earlier message while the image
                    // loads.
                    holder.sendContext.setText("");
                    OtherUtils.loadImage(context, roomSystemEntity.getImgUrl(), null, new LoadImgListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {

                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view) {
                            // If the row was bound to another entity before the load ended, the
                            // result is dropped so it cannot overwrite the new message.
                            if (holder.sendContext.getTag() != roomSystemEntity) {
                                return;
                            }
                            // On failure the text is built without an image; a null spannable
                            // becomes an empty string.
                            holder.sendContext.setText(roomSystemEntity.getSpannableString(context, null) == null ? "" : roomSystemEntity.getSpannableString(context, null));
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            if (holder.sendContext.getTag() != roomSystemEntity) {
                                return;
                            }
                            holder.sendContext.setText(roomSystemEntity.getSpannableString(context, loadedImage) == null ? "" : roomSystemEntity.getSpannableString(context, loadedImage));
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {

                        }
                    });
                } else {
                    holder.sendContext.setText(roomSystemEntity.getSpannableString(context, null)  == null ? "" : roomSystemEntity.getSpannableString(context, null));
                }
            }else{
                holder.sendContext.setText(item.getSpannableString(context) == null ? "" : item.getSpannableString(context));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Both branches clear the background; only voice rooms drop the 9 dp left padding.
        if (RoomController.getInstance().isVoice()) {
            holder.sendContext.setBackgroundResource(R.color.transparent);
            holder.sendContext.setPadding(0, 0, 0, 0);

        } else {
            holder.sendContext.setBackgroundResource(R.color.transparent);
            holder.sendContext.setPadding(OtherUtils.dpToPx(9), 0, 0, 0);
        }
        // getTextColor returns a color resource id, which is resolved here.
        holder.sendContext.setTextColor(context.getResources().getColor(item.getTextColor()));
        // Lets link spans inside the message text respond to taps.
        holder.sendContext.setMovementMethod(LinkMovementMethod.getInstance());
        holder.sendContext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Start-live notices with a sender do nothing on tap; other messages with uid
                // above 0 that are not system messages open the popup, and uid 0 or below never
                // does.
                if (item.getUid() > 0 && item.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_START_LIVE.getKey())) {
                } else {
                    if (item.getUid() > 0 && !item.getType().equalsIgnoreCase(MsgTypeEnum.ROOM_SYS_MSG.getKey())) {
                        roomPresenter.getWidgetsHelper().showUserInfoPopWindow(item.getUid(),item.getSenderName(),item.getAvatar());
                    }
                }
            }
        });
    }


    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return listMessage == null ? 0 : listMessage.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView sendContext;

        ViewHolder(View convertView) {
            super(convertView);
            sendContext = (TextView) convertView.findViewById(R.id.sendcontext);
        }

    }

    /**
     * True only when a room manager exists and its room type equals "voice", ignoring case.
     */
    private boolean isVoice() {
        RoomManager roomManager = RoomController.getInstance().getRoomManager();
        boolean isVoice = false;
        if (roomManager != null) {
            isVoice = "voice".equalsIgnoreCase(roomManager.getRoomType());
        }
        return isVoice;
    }

}
