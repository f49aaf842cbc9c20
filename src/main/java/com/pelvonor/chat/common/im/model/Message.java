/*
 * Abstract base for chat messages that wrap an LKMessage. Subclasses supply rendering, resend,
 * summary and save, while this class provides shared view work on a ChatAdapter.ViewHolder:
 * choosing the left or right bubble by comparing the sender uid with the logged-in user, showing
 * send state and coin or points labels, and deciding whether the time row shows. It also forwards
 * balance updates to UserHelper, writes coin figures back through ChatRepository, makes random ids
 * for failed sends and compares messages by chat_text_id. Subclasses must set message first, since
 * most methods read it without a null check.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.alibaba.fastjson.JSON;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.UserHelper;
import com.pelvonor.chat.common.im.IInterface.IMessage;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.common.util.string.MD5;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.chat.utils.OtherUtils;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;
import com.tencent.qcloud.timchat.utils.TimeUtil;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Message implements IMessage {
    /**
     * Set by subclass constructors; showPayStatus is the only method here that checks it for null.
     */
    LKMessage message;
    /**
     * These four names and avatars are read by getName and getAvatar, but nothing in this class
     * assigns them.
     */
    protected String from_avatar;
    protected String from_name;
    protected String to_avatar;
    protected String to_name;
    /**
     * Set by setHasTime and read by getBubbleView to show or hide the time row.
     */
    private boolean hasTime;

    /**
     * 1.显示消息
     */
    @Override
    public abstract void showMessage(ChatAdapter.ViewHolder viewHolder, Context context);

    /**
     * 2.点击重发
     */
    @Override
    public abstract void repeat(Context context);

    /**
     * 3.消息概述
     */
    @Override
    public abstract String getSummary();

    /**
     * 4.消息持久化
     */
    @Override
    public abstract void save();

    public String getName() {
        // Returns the other party's name either way: the recipient's for own messages, the
        // sender's otherwise.
        return isSelf() ? to_name : from_name;
    }

    public String getAvatar() {
        return isSelf() ? to_avatar : from_avatar;
    }

    public LKMessage getMessage() {
        return message;
    }

    public RelativeLayout getBubbleView(ChatAdapter.ViewHolder viewHolder) {

        // Time row visibility and text are set again on every call, so each bind reflects this
        // message's hasTime.
        viewHolder.timestamp.setVisibility(this.hasTime ? View.VISIBLE : View.GONE);
        viewHolder.timestamp.setText(TimeUtil.getChatTimeStrMill(this.message.getTimestamp()));
        // Types 4 and 5 get no bubble background and zero padding. Other types get the side's
        // bubble drawable with 10dp padding, widened to 15dp on the right for own messages and on
        // the left for others.
        if (this.message.getMsg_type() == 4 || this.message.getMsg_type() == 5) {
            if (this.message.getFrom_uid() == PreferenceManager.getInstance().getUserId()) {
                viewHolder.leftPanel.setVisibility(View.GONE);
                viewHolder.rightPanel.setVisibility(View.VISIBLE);
                viewHolder.rightMessage.setBackgroundResource(0);
                viewHolder.rightMessage.setPadding(0,0,0,0);
                return viewHolder.rightMessage;
            } else {
                viewHolder.leftPanel.setVisibility(View.VISIBLE);
                viewHolder.rightPanel.setVisibility(View.GONE);
                viewHolder.leftMessage.setBackgroundResource(0);
                viewHolder.leftMessage.setPadding(0,0,0,0);
                return viewHolder.leftMessage;
            }
        } else {
            if (this.message.getFrom_uid() == PreferenceManager.getInstance().getUserId()) {
                viewHolder.leftPanel.setVisibility(View.GONE);
                viewHolder.rightPanel.setVisibility(View.VISIBLE);
                viewHolder.rightMessage.setBackgroundResource(R.drawable.bg_chat_bubbles_my);
                viewHolder.rightMessage.setPadding(OtherUtils.dpToPx(10),OtherUtils.dpToPx(10),OtherUtils.dpToPx(15),OtherUtils.dpToPx(10));
                return viewHolder.rightMessage;
            } else {
                viewHolder.leftPanel.setVisibility(View.VISIBLE);
                viewHolder.rightPanel.setVisibility(View.GONE);
                viewHolder.leftMessage.setBackgroundResource(R.drawable.bg_chat_bubbles_other);
                viewHolder.leftMessage.setPadding(OtherUtils.dpToPx(15),OtherUtils.dpToPx(10),OtherUtils.dpToPx(10),OtherUtils.dpToPx(10));
                return viewHolder.leftMessage;
            }
        }
    }

    public void showStatus(ChatAdapter.ViewHolder viewHolder) {
        // States other than the three listed leave both indicators unchanged; a failed message
        // also hides the left panel.
        switch (this.message.getState()) {
            case Sending:
                viewHolder.error.setVisibility(View.GONE);
                viewHolder.sending.setVisibility(View.VISIBLE);
                break;
            case SendSucc:
                viewHolder.error.setVisibility(View.GONE);
                viewHolder.sending.setVisibility(View.GONE);
                break;
            case SendFail:
                viewHolder.error.setVisibility(View.VISIBLE);
                viewHolder.sending.setVisibility(View.GONE);
                viewHolder.leftPanel.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    public void setCoin_log(String json) {
        // Parses the JSON with fastjson and replaces any coin log already on the message.
        Coin_log coin_log = JSON.parseObject(json, Coin_log.class);
        this.message.setCoin_log(coin_log);
    }

    public void showPayStatus(ChatAdapter.ViewHolder viewHolder) {
        if (null != this.message && null != this.message.getCoin_log()) {
            if(isSelf()){
                // For own messages the label is hidden only when coins and money are both zero.
                // When both are non-zero the money text is set second and replaces the coins text:
                // coins 5 and money 3 show "+3积分".
                if (0 == this.message.getCoin_log().getCoins() && 0 == this.message.getCoin_log().getMoney()) {
                    viewHolder.rightPayStatus.setVisibility(View.GONE);
                } else {
                    if (0 != this.message.getCoin_log().getCoins())
                        viewHolder.rightPayStatus.setText(this.message.getCoin_log().getCoins() + "金币");
                    if (0 != this.message.getCoin_log().getMoney())
                        viewHolder.rightPayStatus.setText("+" + this.message.getCoin_log().getMoney() + "积分");
                    viewHolder.error.setVisibility(View.GONE);
                    viewHolder.sending.setVisibility(View.GONE);
                    viewHolder.rightPayStatus.setVisibility(View.VISIBLE);
                }
            }else{
                // For others' messages only coins are checked, and money is not shown.
                if (0 == this.message.getCoin_log().getCoins()) {
                    viewHolder.leftPayStatus.setVisibility(View.GONE);
                } else {
                    if (0 != this.message.getCoin_log().getCoins())
                        viewHolder.leftPayStatus.setText(this.message.getCoin_log().getCoins() + "金币");

                    viewHolder.error.setVisibility(View.GONE);
                    viewHolder.sending.setVisibility(View.GONE);
                    viewHolder.leftPayStatus.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Without a coin log the right label is GONE while the left one is INVISIBLE and keeps
            // its space.
            viewHolder.rightPayStatus.setVisibility(View.GONE);
            viewHolder.leftPayStatus.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isSelf() {
        return this.message.getFrom_uid() == PreferenceManager.getInstance().getUserId();
    }

    public boolean getHasTime() {
        return hasTime;
    }

    /**
     * 显示时间间隔,当和上一条消息相差5分钟以上时，显示
     */

    public void setHasTime(LKMessage lastMessage) {
        // With no previous message the time row always shows.
        if (lastMessage == null) {
            this.hasTime = true;
            return;
        }
        long currentTime = this.message.getTimestamp();
        // A timestamp of 0, as on an outgoing message not yet answered, is treated as now.
        if(0 == currentTime){
            currentTime = System.currentTimeMillis();
        }
        // The gap must be strictly over 300000 ms: exactly 300000 hides the time and 300001 shows
        // it.
        this.hasTime = currentTime - lastMessage.getTimestamp()>5 * 60 * 1000;
    }

    /**
     * 表示当前消息的发送状态是否为发送失败
     */
    public boolean isSendFail() {
        return this.message.getState() == LKMessageStatus.SendFail;
    }

    protected void clearView(ChatAdapter.ViewHolder viewHolder) {
        // Each getBubbleView call also reapplies panel visibility and bubble style before the
        // bubble is cleared.
        getBubbleView(viewHolder).removeAllViews();
        getBubbleView(viewHolder).setOnClickListener(null);
    }

    public String getSender() {
        return String.valueOf(this.message.getFrom_uid());
    }


    /**
     * Coins are refreshed for the coin log's uid and money for its to_uid.
     */
    protected void updateMoney(Coin_log coin_log) {
        if(null != coin_log){
            UserHelper.getInstance().sendRefreshCoinsMsgReceive(coin_log.getUid(), coin_log.getHas_coins());
            UserHelper.getInstance().sendRefreshMoneyMsgReceive(coin_log.getTo_uid(), coin_log.getHas_money());
        }
    }

    /**
     * Both refreshes go to the given uid; a missing key skips that refresh, and values are read as
     * strings and parsed to long.
     */
    public void updateMoney(JSONObject jsonObject, long uid) {
        if (null != jsonObject) {
            try {
                if (jsonObject.has("has_money")) {
                    UserHelper.getInstance().sendRefreshMoneyMsgReceive(uid, Long.parseLong(jsonObject.getString("has_money")));
                }
                if (jsonObject.has("has_coins")) {
                    UserHelper.getInstance().sendRefreshCoinsMsgReceive(uid, Long.parseLong(jsonObject.getString("has_coins")));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Writes money and coins into the stored row with this chat_text_id, and does nothing without
     * a coin log.
     */
    protected void updateMoneyByDb() {
        //更新积分
        if (null != this.message.getCoin_log())
            ChatRepository.getInstance().updateMessageById(this.message.getChat_text_id(), this.message.getCoin_log().getMoney(), this.message.getCoin_log().getCoins());
    }

    /**
     * Current time in milliseconds followed by the MD5 of a random number below 10000.
     */
    public String genRanmdomStr() {
        Random random = new Random();
        String md5 = System.currentTimeMillis() + MD5.getMD5(String.valueOf(random.nextInt(10000)).getBytes());
        return md5;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Message) {
            // A message with no chat_text_id equals nothing, not even itself.
            if (((Message) obj).getMessage().getChat_text_id() == null || getMessage().getChat_text_id() == null)
                return false;
            return ((Message) obj).getMessage().getChat_text_id().equals(getMessage().getChat_text_id());
        }
        return false;
    }
}
