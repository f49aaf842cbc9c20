/*
 * Models a gift chat message, kept in LKMessage with type code 2, holding a GiftList.GiftItem and
 * the current user's Coin_log. An outgoing message starts with only the peer's details.
 * setLKCustomGiftMessageSuccess then fills ids, gift data and coin data from the server reply and
 * saves, while setLKCustomGiftMessageFail fills placeholders. An incoming message is parsed,
 * charged through updateMoney and saved in the JSON constructor. showMessage draws gift image,
 * name, count and a price line whose wording depends on whether the current user sent it.
 */
package com.pelvonor.chat.common.im.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.common.im.IInterface.LKMessageStatus;
import com.pelvonor.chat.db.ChatRepository;
import com.pelvonor.chat.model.Coin_log;
import com.pelvonor.chat.model.GiftList;
import com.pelvonor.chat.utils.OtherUtils;
import com.pelvonor.common.log.Log;
import com.tencent.qcloud.timchat.adapters.ChatAdapter;
import com.tencent.qcloud.timchat.ui.ChatActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class LKCustomGiftMessage extends Message {

    private String TAG = "LKCustomGiftMessage";

    //收发消息通用方法

    public LKCustomGiftMessage(LKMessage message) {
        super();
        this.message = message;
    }


    /**
     * 发送消息
     *
     * @param uid    对方用户ID
     */
    public LKCustomGiftMessage(String to_nickname,String to_avatar, int uid) {
        super();
        // Gift and coin data are not set here; they come only from the success reply.
        this.message = new LKMessage();
        this.message.setMsg_uid(uid);
        this.message.setTo_uid(uid);
        this.message.setFrom_uid(PreferenceManager.getInstance().getUserId());
        this.message.setMsg_type(2);
        this.message.setAvatar(to_avatar);
        this.message.setNickname(to_nickname);
    }


    //发送成功时
    public void setLKCustomGiftMessageSuccess(JSONObject result) {
        // Unlike the GIF message, coin_log is required here: a missing data, coin_log or
        // current-user entry throws JSONException, which is logged. The state stays SendSucc, the
        // fields are filled up to that point, and save is skipped.
        if (this.message != null) {
            try {
                this.message.setState(LKMessageStatus.SendSucc);
                this.message.setServer_msg_id(result.getJSONObject("msg").getString("msg_id"));
                this.message.setChat_text_id(result.getJSONObject("msg").getString("chat_text_id"));
                this.message.setTimestamp(Long.parseLong(result.getJSONObject("msg").getString("created_at_ms")));

                // The whole data object is mapped onto GiftItem by fastjson, so gift fields sit
                // directly in data next to coin_log.
                GiftList.GiftItem gift_log = JSON.parseObject(result.getJSONObject("msg").getJSONObject("data").toString(), GiftList.GiftItem.class);
                this.message.setGift_log(gift_log);

                // Coin entries are keyed by the user id as a string, e.g. user 42 reads
                // coin_log["42"].
                JSONObject coin_log = result.getJSONObject("msg").getJSONObject("data").getJSONObject("coin_log").getJSONObject(String.valueOf(PreferenceManager.getInstance().getUserId()));
                Coin_log res_coin_log = JSON.parseObject(coin_log.toString(),Coin_log.class);
                this.message.setCoin_log(res_coin_log);

                updateMoney(coin_log,PreferenceManager.getInstance().getUserId());

                save();
            } catch (JSONException e) {
                e.printStackTrace();
                Log.e(TAG," setLKCustomGiftMessageSuccess JSONException error");
            }
        }
    }

    //发送失败时
    public void setLKCustomGiftMessageFail() {
        // This sets ids and timestamp but leaves state unchanged and does not call save. The empty
        // Coin_log and GiftItem give getData and getCoin_log non-null values.
        if (this.message != null) {
            String serverMsgId = genRanmdomStr();
            this.message.setServer_msg_id(serverMsgId);
            this.message.setChat_text_id(serverMsgId);
            this.message.setTimestamp(System.currentTimeMillis());
            this.message.setCoin_log(new Coin_log());
            this.message.setGift_log(new GiftList.GiftItem());
        }
    }


    //收到消息时
    public LKCustomGiftMessage(JSONObject jsonObject) {
        super();
        message = new LKMessage();
        message.setMsg_type(2);
        // State is set to SendSucc before parsing, so even a message whose parse fails partway has
        // that state.
        message.setState(LKMessageStatus.SendSucc);
        try {
            message.setServer_msg_id(jsonObject.getString("msg_id"));
            message.setChat_text_id(jsonObject.getString("chat_text_id"));
            message.setTimestamp(Long.parseLong(jsonObject.getString("created_at_ms")));
            message.setMsg_uid(Long.parseLong(jsonObject.getString("uid")));
            message.setFrom_uid(Long.parseLong(jsonObject.getString("uid")));
            message.setTo_uid(Long.parseLong(jsonObject.getString("to_uid")));
            message.setNickname(jsonObject.getString("nickname"));
            message.setAvatar(jsonObject.getString("avatar"));

            JSONObject data = jsonObject.getJSONObject("data");
            GiftList.GiftItem giftItem = JSON.parseObject(data.toString(), GiftList.GiftItem.class);
            // Only this incoming path passes the gift filename through getUrlAfterHostName; the
            // success path stores the name as received.
            String giftimage = OtherUtils.getUrlAfterHostName(giftItem.getFilename());
            giftItem.setFilename(giftimage);
            message.setGift_log(giftItem);

            // Reads the entry keyed by the current user, which on this side is the receiver's id,
            // and passes it to updateMoney before saving.
            JSONObject coin_log = data.getJSONObject("coin_log").getJSONObject(String.valueOf(PreferenceManager.getInstance().getUserId()));
            Coin_log res_coin_log = JSON.parseObject(coin_log.toString(),Coin_log.class);
            message.setCoin_log(res_coin_log);
            updateMoney(coin_log,PreferenceManager.getInstance().getUserId());
            save();
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e(TAG," setLKCustomGiftMessageSuccess JSONException error");
        }
    }


    public GiftList.GiftItem getData() {
        return message.getGift_log();
    }

    public Coin_log getCoin_log() {
        return message.getCoin_log();
    }


    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        clearView(viewHolder);
        // Returns after clearView, before showStatus and the pay-status lines, when gift or coin
        // data is missing or the gift has no filename, so such a row is left cleared.
        if(getData() == null || getCoin_log() == null){
            return;
        }

        if(TextUtils.isEmpty(getData().getFilename())){
            return;
        }

        RelativeLayout bodyViewGroup = getBubbleView(viewHolder);
        View contentView = View.inflate(context, R.layout.nim_message_item_gift, bodyViewGroup);
        ImageView giftImg = contentView.findViewById(R.id.giftImg);
        TextView giftName = contentView.findViewById(R.id.giftName);
        TextView giftNumber = contentView.findViewById(R.id.giftNumber);
        TextView giftPrice = contentView.findViewById(R.id.giftPrice);


        OtherUtils.displayImage(context, getData().getFilename(), giftImg);
        giftName.setText(getData().getName());
        giftNumber.setText("x " + getData().getNumber());

        String giftPriceStr = "";
        Log.w(TAG,getCoin_log().toString());
        // The sender sees the coin count plainly, e.g. 50 gives "50金币". The receiver sees "+50金币",
        // or, with 0 coins and 30 money, "+30积分". When both values are 0, the price text is empty.
        if (isSelf()) {
            if (getCoin_log().getCoins() != 0) {
                giftPriceStr = getCoin_log().getCoins() + "金币";
                giftPrice.setTextColor(context.getResources().getColor(R.color.colorControlNormal));
            }
            viewHolder.rightMessage.setBackgroundResource(R.drawable.chat_bubbles_my);
            // Padding is 10 dp on the left, top and bottom and 15 dp on the right, converted
            // through OtherUtils.dpToPx.
            viewHolder.rightMessage.setPadding(OtherUtils.dpToPx(10),OtherUtils.dpToPx(10),OtherUtils.dpToPx(15),OtherUtils.dpToPx(10));
        } else {
            if (getCoin_log().getCoins() != 0) {
                giftPriceStr = "+" + getCoin_log().getCoins() + "金币";
                giftPrice.setTextColor(context.getResources().getColor(R.color.colorControlNormal));
            }else if(getCoin_log().getMoney() != 0){
                giftPriceStr = "+" + getCoin_log().getMoney() + "积分";
                giftPrice.setTextColor(context.getResources().getColor(R.color.global_color));
            }
        }
        giftPrice.setText(giftPriceStr);

        showStatus(viewHolder);
        // Pay status is hidden on both sides.
        viewHolder.rightPayStatus.setVisibility(View.GONE);
        viewHolder.leftPayStatus.setVisibility(View.GONE);
        viewHolder.systemMessage.setVisibility(View.GONE);
    }



    @Override
    public void repeat(Context context) {
        // The context must be a ChatActivity, or the cast throws ClassCastException.
        ChatActivity chatActivity = (ChatActivity) context;
        chatActivity.repeatMessage(this);
    }

    @Override
    public String getSummary() {
        return "[礼物]";
    }

    @Override
    public void save() {
        // Hands the whole LKMessage to ChatRepository.insertMessages.
        ChatRepository.getInstance().insertMessages(message);
    }
}
