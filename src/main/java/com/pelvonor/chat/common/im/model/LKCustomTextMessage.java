/*
 * Holds a type-1 text message. An outgoing message is built from text and a peer id, then
 * completed by setLKCustomTextMessageSuccess or setLKCustomTextMessageFail, which fill in server
 * ids and save. On success it also stores the current user's coin_log entry and passes it to
 * updateMoney. An incoming message is parsed from JSON, with nickname, avatar and msg_uid chosen
 * by whether the current user sent it. showMessage renders the content as an emoji-tagged span in
 * a new white TextView inside the bubble.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.customview.ClickableMovementMethod;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;
import com.tencent.qcloud.timchat.model.NoticeText;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class LKCustomTextMessage extends Message {

    private String TAG = "LKCustomTextMessage";

    /**
     * Wraps an existing LKMessage as it is; nothing is parsed or saved.
     */
    public LKCustomTextMessage(LKMessage message) {
        this.message = message;
    }


    /**
     * msg_uid and to_uid are the peer's id and from_uid is the current user. State, timestamp and
     * server ids wait for the send callbacks, and nothing is saved here.
     */
    public LKCustomTextMessage(String text, int uid, String nickname, String avatar) {
        this.message = new LKMessage();
        this.message.setMsg_content(text);
        this.message.setMsg_uid(uid);
        this.message.setFrom_uid(PreferenceManager.getInstance().getUserId());
        this.message.setTo_uid(uid);
        this.message.setMsg_type(1);
        this.message.setAvatar(avatar);
        this.message.setNickname(nickname);
    }

    /**
     * Incoming text. When "data" has a "custom" key, the whole data object is formatted through
     * NoticeText; otherwise its "content" string is used. A JSONException leaves the message
     * partly filled and unsaved.
     */
    public LKCustomTextMessage(JSONObject lkCustomTextMessage) {
        this.message = new LKMessage();
        this.message.setMsg_type(1);
        this.message.setState(LKMessageStatus.SendSucc);

        try {
            message.setTimestamp(Long.parseLong(lkCustomTextMessage.getString("created_at_ms")));
            message.setServer_msg_id(lkCustomTextMessage.getString("msg_id"));
            message.setChat_text_id(lkCustomTextMessage.getString("chat_text_id"));
            if (lkCustomTextMessage.getJSONObject("data").has("custom")) {
                message.setMsg_content(new NoticeText(lkCustomTextMessage.getJSONObject("data").toString()).getFromateString());
            } else {
                message.setMsg_content(lkCustomTextMessage.getJSONObject("data").getString("content"));
            }
            message.setTo_uid(Long.parseLong(lkCustomTextMessage.getString("to_uid")));
            message.setFrom_uid(Long.parseLong(lkCustomTextMessage.getString("uid")));
            // Example: if the current user id is 100 and "uid" is 100, the to_nickname, to_avatar
            // and to_uid are used. Either way, nickname, avatar and msg_uid always describe the
            // other party.
            boolean is_self = message.getFrom_uid() == PreferenceManager.getInstance().getUserId();
            message.setNickname(is_self ? lkCustomTextMessage.getString("to_nickname") : lkCustomTextMessage.getString("nickname"));
            message.setAvatar(is_self ? lkCustomTextMessage.getString("to_avatar") : lkCustomTextMessage.getString("avatar"));

            message.setMsg_uid(is_self ? message.getTo_uid() : message.getFrom_uid());

            save();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG, " LKCustomTextMessage JSONException error");
        }

    }

    //用户发送文字后的回调处理
    public void setLKCustomTextMessageSuccess(JSONObject result) {
        if (this.message != null) {
            try {
                message.setState(LKMessageStatus.SendSucc);
                message.setTimestamp(Long.parseLong(result.getJSONObject("msg").getString("created_at_ms")));
                message.setServer_msg_id(result.getJSONObject("msg").getString("msg_id"));
                message.setChat_text_id(result.getJSONObject("msg").getString("chat_text_id"));
                // coin_log is keyed by the current user's id as a string, such as "100". Only that
                // entry is stored and passed to updateMoney. If the entry is missing, coin_log is
                // left unset and the message is still saved.
                if (result.getJSONObject("msg").getJSONObject("data").has("coin_log")) {
                    JSONObject coin_log_json = result.getJSONObject("msg").getJSONObject("data").getJSONObject("coin_log").optJSONObject(String.valueOf(PreferenceManager.getInstance().getUserId()));
                    if (coin_log_json != null) {
                        Coin_log coin_log = JSON.parseObject(coin_log_json.toString(), Coin_log.class);
                        this.message.setCoin_log(coin_log);
                        updateMoney(coin_log_json, PreferenceManager.getInstance().getUserId());
                    }
                }
                save();
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG, " setLKCustomTextMessageSuccess JSONException error");
                setLKCustomTextMessageFail();
            }
        }
    }

    /**
     * Marks the message failed with the local time and one random string used as both server ids;
     * msg_content is kept so the text can still be shown and resent.
     */
    public void setLKCustomTextMessageFail() {
        if (this.message != null) {
            String randomString = genRanmdomStr();
            message.setState(LKMessageStatus.SendFail);
            message.setTimestamp(System.currentTimeMillis());
            message.setServer_msg_id(randomString);
            message.setChat_text_id(randomString);
            save();
        }
    }


    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, final Context context) {
        clearView(viewHolder);
        // A new TextView is built on each call and added to the bubble below.
        final TextView tv = new TextView(MyApplication.applicationContext);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setLineSpacing(0, 1.3f);
        Resources res = MyApplication.applicationContext.getResources();
        if (isSelf()) {
        }
        tv.setTextColor(res.getColor(R.color.white));
        SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
        // The stored content is shown as it was saved; for custom messages that is the
        // NoticeText-formatted string from the constructor.
        SpannableString mSpannableString = MoonUtil.makeSpannableStringTags(context, message.getMsg_content(), 0.6f, 0);
        stringBuilder.append(mSpannableString);
        tv.setText(stringBuilder);
        tv.setMovementMethod(ClickableMovementMethod.getInstance());
        getBubbleView(viewHolder).addView(tv);

        showStatus(viewHolder);
        showPayStatus(viewHolder);
        // The text sits in the bubble, so the separate system-message line is hidden.
        viewHolder.systemMessage.setVisibility(View.GONE);
    }

    /**
     * The context must be a ChatActivity; any other context makes the cast throw
     * ClassCastException.
     */
    @Override
    public void repeat(Context context) {
        ((ChatActivity) context).repeatMessage(this);
    }

    @Override
    public String getSummary() {
        return "";
    }

    @Override
    public void save() {
        ChatRepository.getInstance().insertMessages(message);
    }

}
