/*
 * Holds a type-6 tip parsed from JSON and shows it on the holder's system-message line instead of
 * in a bubble. The constructor stores the "data" string as custom_content. showMessage parses it
 * into a NoticeText and sets the tip text, either at once or when an image load ends. Tips live in
 * memory only: the constructor never calls save and save does nothing.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.view.View;

import com.pelvonor.chat.R;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.customview.ClickableMovementMethod;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.image.LoadImgListener;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;
import com.tencent.qcloud.timchat.model.NoticeText;

import org.json.JSONException;
import org.json.JSONObject;

public class LKCustomTipMessage extends Message {

    /**
     * Rebuilt on each showMessage; the image-load callbacks read this field when they fire.
     */
    private NoticeText noticeText;
    private String TAG = "LKCustomTipMessage";

    public LKCustomTipMessage(LKMessage message) {
        this.message = message;
    }

    /**
     * Only the timestamp, msg_id, uid and data are read. State and chat_text_id stay unset, and a
     * JSONException is only printed.
     */
    public LKCustomTipMessage(JSONObject lkCustomGiftMessage) {
        this.message = new LKMessage();
        this.message.setMsg_type(6);
        try {
            message.setTimestamp(Long.parseLong(lkCustomGiftMessage.getString("created_at_ms")));
            message.setServer_msg_id(lkCustomGiftMessage.getString("msg_id"));
            message.setMsg_uid(Long.parseLong(lkCustomGiftMessage.getString("uid")));
            message.setCustom_content(lkCustomGiftMessage.getString("data"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, final Context context) {
        clearView(viewHolder);
        getBubbleView(viewHolder);

        noticeText = new NoticeText(message.getCustom_content());
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        SpannableString mSpannableString = MoonUtil.makeSpannableStringTags(context, noticeText.getContent(), 0.6f, 0);
        stringBuilder.append(mSpannableString);
        // Both chat panels are hidden so that only the centered system-message line shows.
        viewHolder.leftPanel.setVisibility(View.GONE);
        viewHolder.rightPanel.setVisibility(View.GONE);
        // The tag marks which message currently owns this recycled holder; the image-load
        // callbacks compare it before writing.
        viewHolder.systemMessage.setTag(this);
        if (noticeText != null) {
            // Without an image URL the tip is set at once in blue. With one, it is cleared and set
            // when the image load ends; on failure or cancel it is set without the image.
            if (noticeText.getImgUrl().trim().isEmpty()) {
                viewHolder.systemMessage.setText(noticeText.getSpannableString(context, null, R.color.blue) == null
                        ? "" : noticeText.getSpannableString(context, null, R.color.blue));
            } else {
                // Cleared so text from a previous message on this holder does not show while the
                // image loads.
                viewHolder.systemMessage.setText("");
                OtherUtils.loadImage(context, noticeText.getImgUrl(), null, new LoadImgListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view) {
                        // If the holder has since been rebound to another message, the callback
                        // returns without overwriting that message's text.
                        if (viewHolder.systemMessage.getTag() != LKCustomTipMessage.this) {
                            return;
                        }
                        viewHolder.systemMessage.setText(noticeText.getSpannableString(context, null, R.color.blue) == null ? "" :
                                noticeText.getSpannableString(context, null, R.color.blue));
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (viewHolder.systemMessage.getTag() != LKCustomTipMessage.this) {
                            return;
                        }
                        viewHolder.systemMessage.setText(noticeText.getSpannableString(context, loadedImage, R.color.blue) == null ? "" :
                                noticeText.getSpannableString(context, loadedImage, R.color.blue));
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        if (viewHolder.systemMessage.getTag() != LKCustomTipMessage.this) {
                            return;
                        }
                        viewHolder.systemMessage.setText(noticeText.getSpannableString(context, null, R.color.blue) == null ? "" :
                                noticeText.getSpannableString(context, null, R.color.blue));
                    }
                });
            }
        } else {
            viewHolder.systemMessage.setText(stringBuilder);
        }
        viewHolder.systemMessage.setMovementMethod(ClickableMovementMethod.getInstance());
        // Made visible in every branch, including while the image is still loading.
        viewHolder.systemMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Tips are not resent, so this does nothing.
     */
    @Override
    public void repeat(Context context) {

    }

    @Override
    public String getSummary() {
        return "";
    }

    @Override
    public void save() {

    }


}
