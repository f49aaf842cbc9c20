/*
 * Holds a type-17 system notice whose JSON "data" string is stored as custom_content and parsed
 * into a NoticeText each time it is shown. The JSON constructor fills the LKMessage and saves it.
 * showMessage adds a new white 14sp TextView to the bubble. The text is set at once, or only after
 * an image load ends when the notice carries an image URL.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.R;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.customview.ClickableMovementMethod;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.image.LoadImgListener;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;
import com.tencent.qcloud.timchat.model.NoticeText;

import org.json.JSONException;
import org.json.JSONObject;

public class LKCustomSystemMessage extends Message {

    public static final String TAG = "LKCustomSystemMessage";
    /**
     * Rebuilt on every showMessage call. The image-load callbacks read this field, so a later
     * showMessage on the same instance changes what a pending load displays.
     */
    private NoticeText noticeText;

    public LKCustomSystemMessage(LKMessage message) {
        this.message = message;
    }

    /**
     * The sender's uid is stored as both from_uid and msg_uid. A JSONException leaves the message
     * partly filled and unsaved.
     */
    public LKCustomSystemMessage(JSONObject lkCustomSystemMessage) {
        this.message = new LKMessage();
        this.message.setMsg_type(17);
        this.message.setState(LKMessageStatus.SendSucc);

        try {
            message.setTimestamp(Long.parseLong(lkCustomSystemMessage.getString("created_at_ms")));
            message.setServer_msg_id(lkCustomSystemMessage.getString("msg_id"));
            message.setChat_text_id(lkCustomSystemMessage.getString("chat_text_id"));
            message.setCustom_content(lkCustomSystemMessage.getString("data"));
            message.setTo_uid(Long.parseLong(lkCustomSystemMessage.getString("to_uid")));
            message.setFrom_uid(Long.parseLong(lkCustomSystemMessage.getString("uid")));
            message.setMsg_uid(Long.parseLong(lkCustomSystemMessage.getString("uid")));
            message.setNickname(lkCustomSystemMessage.getString("nickname"));
            message.setAvatar(lkCustomSystemMessage.getString("avatar"));
            save();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, " LKCustomSystemMessage JSONException error");
        }

    }


    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, final Context context) {
        clearView(viewHolder);
        // A new TextView is built on each call and added to the bubble further down.
        final TextView tv = new TextView(MyApplication.applicationContext);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setLineSpacing(0, 1.3f);
        tv.setTextColor(MyApplication.applicationContext.getResources().getColor(R.color.white));
        noticeText = new NoticeText(message.getCustom_content());
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        SpannableString mSpannableString = MoonUtil.makeSpannableStringTags(context, noticeText.getContent(), 0.6f, 0);
        stringBuilder.append(mSpannableString);
        if (noticeText != null) {
            // Without an image URL the text is set at once. With one, the text is set when the
            // image load ends; on failure or cancel it is set without the image.
            if (noticeText.getImgUrl().trim().isEmpty()) {
                // A null spannable is replaced by "" so setText always gets a non-null value.
                tv.setText(noticeText.getSpannableString(context, null, R.color.room_msg_text_nickname_new) == null
                        ? "" : noticeText.getSpannableString(context, null, R.color.room_msg_text_nickname_new));
            } else {
                // The callbacks write straight to tv, which belongs to this call only; nothing
                // here checks whether the holder has since been reused.
                OtherUtils.loadImage(context, noticeText.getImgUrl(), null, new LoadImgListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view) {
                        tv.setText(noticeText.getSpannableString(context, null, R.color.room_msg_text_nickname_new) == null ? "" :
                                noticeText.getSpannableString(context, null, R.color.room_msg_text_nickname_new));

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        tv.setText(noticeText.getSpannableString(context, loadedImage, R.color.room_msg_text_nickname_new) == null ? "" :
                                noticeText.getSpannableString(context, loadedImage, R.color.room_msg_text_nickname_new));
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        tv.setText(noticeText.getSpannableString(context, null, R.color.room_msg_text_nickname_new) == null ? "" :
                                noticeText.getSpannableString(context, null, R.color.room_msg_text_nickname_new));

                    }
                });
            }
        } else {
            tv.setText(stringBuilder);
        }
        tv.setMovementMethod(ClickableMovementMethod.getInstance());
        getBubbleView(viewHolder).addView(tv);

        showStatus(viewHolder);
        showPayStatus(viewHolder);
        // The notice is shown inside the bubble, so the separate system-message line is hidden.
        viewHolder.systemMessage.setVisibility(View.GONE);
    }

    /**
     * System notices are not resent, so this does nothing.
     */
    @Override
    public void repeat(Context context) {

    }

    @Override
    public String getSummary() {
        return null;
    }

    @Override
    public void save() {
        ChatRepository.getInstance().insertMessages(message);
    }
}
