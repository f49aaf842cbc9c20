/*
 * Represents an audio or video call record as a chat message. One constructor wraps an existing
 * LKMessage. The other builds one from server JSON and the call details and saves it to the
 * repository immediately. showMessage inflates the call layout into the bubble and picks icon and
 * text colour by direction and call kind. A tap then calls the peer back unless a room is active,
 * ending speed dating first when it is running. The type field is set by layoutByDirection and
 * read by onItemClick, so a tap uses the kind recorded during display.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvonor.chat.CreateInType;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.modules.avchat.manager.AVChatController;
import com.pelvonor.chat.modules.room.manager.RoomController;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingCallBack;
import com.pelvonor.chat.modules.speeddating.Helper.SpeedDatingConstants;
import com.pelvonor.chat.utils.ToastUtils;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class LKCustomAVChatMessage extends Message {

    private static final  String TAG = "LKCustomAVChatMessage";
    // 0 = audio chat, anything else = video chat
    private int type = 0;
    private ImageView typeImage;
    private TextView statusLabel;


    /**
     * Wraps an already built message and does not save it, unlike the JSON constructor.
     */
    public LKCustomAVChatMessage(LKMessage LKMessage) {
        this.message = LKMessage;
    }

    /**
     * chat_text_id fills both the server and chat ids, and created_at_ms is parsed as a long. If a
     * key is missing, the JSONException is caught after the message is partly filled, and save is
     * skipped. A non-numeric timestamp throws NumberFormatException, which is not caught here.
     */
    public LKCustomAVChatMessage(String content, int msgType, int sendToUid, String nickname, String avatar, boolean isSend, JSONObject jsonObject) {

        try {
            message = new LKMessage();
            message.setServer_msg_id(jsonObject.getString("chat_text_id"));
            message.setChat_text_id(jsonObject.getString("chat_text_id"));
            message.setTimestamp(Long.parseLong(jsonObject.getString("created_at_ms")));

            message.setState(LKMessageStatus.SendSucc);
            // With current user 7 and sendToUid 42: if isSend is true, the message goes from 7 to
            // 42; if false, it goes from 42 to 7. msg_uid is 42 in both cases, always the peer.
            message.setTo_uid(isSend?sendToUid:PreferenceManager.getInstance().getUserId());
            message.setFrom_uid(isSend? PreferenceManager.getInstance().getUserId():sendToUid);
            message.setMsg_uid(isSend?message.getTo_uid(): sendToUid);
            message.setMsg_type(3);

            // layoutByDirection and onItemClick read this value: 0 means audio, any other value
            // means video.
            message.setAv_chat_type(msgType);
            message.setMsg_content(content);

            message.setNickname(nickname);
            message.setAvatar(avatar);
            save();
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void repeat(Context context) {

    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, final Context context) {
        clearView(viewHolder);
        RelativeLayout contentContainer = getBubbleView(viewHolder);
        // Passing contentContainer as root attaches the layout to the bubble. View.inflate then
        // returns that container, so the lookups below search inside it.
        View view = View.inflate(context, R.layout.nim_message_item_avchat, contentContainer);

        typeImage = (ImageView) view.findViewById(R.id.message_item_avchat_type_img);
        statusLabel = (TextView) view.findViewById(R.id.message_item_avchat_state);

        // Must run before any tap, because it sets type. Without it, type keeps its default 0 and
        // a tap would always start an audio call.
        layoutByDirection(context);

        statusLabel.setText(message.getMsg_content());
        showStatus(viewHolder);
        getBubbleView(viewHolder).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // While a room is floating or a Zego room exists, a tap only shows a toast and no
                // call starts.
                if(RoomController.getInstance().isNeedFloat()|| RoomController.getInstance().isExistZegoRoom()) {
                    ToastUtils.getInstance().showToast(context,context.getResources().getString(R.string.out_room_ann));
                }else
                {
                    // When speed dating is in any non-zero state, the call starts only from the
                    // endDatingSuccess callback, after dating has ended.
                    if (MyApplication.SpeedDatingState != 0) {
                        SpeedDatingConstants.endDating(context, new SpeedDatingCallBack(){
                            @Override
                            public void endDatingSuccess() {
                                onItemClick(context);
                            }
                        });
                    } else {
                        onItemClick(context);
                    }
                }
            }
        });
        showPayStatus(viewHolder);
        viewHolder.systemMessage.setVisibility(View.GONE);
    }

    /**
     * Received messages use left-side icons and the black9 colour; own messages use right-side
     * icons and white text. Any exception, such as the views not yet being inflated, is printed
     * and the views keep their previous look.
     */
    protected void layoutByDirection(Context context) {

        try {
            type = message.getAv_chat_type();
            if (!isSelf()){
                if (type == 0){
                    typeImage.setImageResource(R.drawable.avchat_left_type_audio);
                }else {
                    typeImage.setImageResource(R.drawable.avchat_left_type_video);
                }
                statusLabel.setTextColor(context.getResources().getColor(R.color.black9));
            }
            else {
                if (type == 0){
                    typeImage.setImageResource(R.drawable.avchat_right_type_audio);
                }else {
                    typeImage.setImageResource(R.drawable.avchat_right_type_video);
                }
                statusLabel.setTextColor(Color.WHITE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getSummary() {
        // Always returns an empty string, so a list preview built from this summary shows no text.
        return "";
    }

    @Override
    public void save() {
        // Called by the JSON constructor right after the fields are filled, so each message built
        // that way is persisted once on creation.
        ChatRepository.getInstance().insertMessages(message);
    }

    /**
     * The call goes to the peer: for an own message that is to_uid, and for a received one it is
     * getSender().
     */
    private void onItemClick(Context context){
        if (type == 0){
            if (isSelf()){
                AVChatController.getInstance().startAudioChat(context,String.valueOf(message.getTo_uid()),CreateInType.AVCHAT.getValue(), null);
            }else {
                AVChatController.getInstance().startAudioChat(context,getSender(),CreateInType.AVCHAT.getValue(), null);
            }
        }else {
            if (isSelf()){
                AVChatController.getInstance().startVideoChat(context,String.valueOf(message.getTo_uid()),CreateInType.AVCHAT.getValue(), null);
            }else {
                AVChatController.getInstance().startVideoChat(context,getSender(),CreateInType.AVCHAT.getValue(), null);
            }
        }
    }

}
