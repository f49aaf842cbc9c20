/*
 * Builds a user's room chat line from a JSON payload, reading sender profile, level, VIP and
 * guardian data, gender, and the message text into the inherited fields. getSpannableString lays
 * out "lv [ward ][vip ][gender ]name: content", where each short marker word is covered by an
 * image span from the parent's helpers. The name is tinted, and the content is tinted only when
 * the guardian badge shows. For the local user's own messages it uses the stored nickname and,
 * when present, raw_content.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.MyApplication;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.common.emoji.MoonUtil;
import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

/****
 * 房间文字
 */
public class RoomTextEntity extends CommonChatEntity {

    /**
     * Filled from raw_content and shown instead of content only when the sender is the local user.
     */
    private String my_content;

    public RoomTextEntity(CommonChatEntity.UIType ui_type, String room_id, String content) {
        this.ui_type = ui_type;
        this.room_id = room_id;
        setType(MsgTypeEnum.TEXT_TYPE.getKey());

        //解析文字消息
        JSONObject json = null;
        try {
            json = JSONObject.parseObject(content);
            // Every field, including raw_content and like_count, is read only when a user object
            // exists. If a read throws, only the fields set before it stay filled.
            if(json.getJSONObject("user")!= null){
                String nick = json.getJSONObject("user").getString("nickname");
                long userId = json.getJSONObject("user").getLong("id");
                if(json.getJSONObject("user").get("avatar") != null){
                    String avatar =json.getJSONObject("user").getString("avatar");
                    setAvatar(avatar);
                }
                if(json.getJSONObject("user").get("wealth_level") != null){
                    int wealth_level = json.getJSONObject("user").getInteger("wealth_level");
                    setWealth_level(wealth_level);
                }
                if(json.getJSONObject("user").get("live_level") != null){
                    int live_level = json.getJSONObject("user").getInteger("live_level");
                    setLive_level(live_level);
                }

                // Stores raw_content for later use; getSpannableString decides whether to show it.
                if(json.getString("raw_content") != null){
                    my_content = json.getString("raw_content");
                }

                if(json.getJSONObject("user").get("gender") != null){
                    int gender = json.getJSONObject("user").getIntValue("gender");
                    setGender(gender);
                }

                setUid(userId);
                setSenderName(nick);
                setContent(json.getString("content"));

                if(json.getJSONObject("user").get("vip_data") != null){
                    // The nested object is written back to a JSON string and parsed into the model
                    // class.
                    Vip_data vip_data  = JSONObject.parseObject( json.getJSONObject("user").getString("vip_data"),Vip_data.class);
                    setVip_data(vip_data);
                }
                if(json.getJSONObject("user").get("ward_data") != null){
                    Ward_data ward_data  = JSONObject.parseObject( json.getJSONObject("user").getString("ward_data"),Ward_data.class);
                    setWard_data(ward_data);
                }

                if(json.getString("like_count") != null){
                    setLike_Count(json.getString("like_count"));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        }
    }



    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        try{

            String sendName = "";
            // Messages from the local user show the nickname stored in preferences rather than the
            // one carried in the payload.
            if(getUid() == PreferenceManager.getInstance().getUserId()){
                sendName = PreferenceManager.getInstance().getUserNickName();
            }else{
                sendName = getSenderName();
            }
            String content = "";

            if(getUid() == PreferenceManager.getInstance().getUserId()){

                if(my_content != null){
                    content = my_content;
                }else{
                    content = getContent();
                }
            }else{
                content = getContent();
            }

            String wardStr = "";

            if(isShowWardLevel()){
                wardStr = "ward ";
            }
            String vipStr = "";
            if(isShowVipLevel()){
                vipStr = "vip ";
            }

            String genderStr = "";

            if(isShowGender()){
                genderStr = "gender ";
            }

            String str_sendName = sendName +": ";
            // Each marker word is followed by a space. That space stays outside its image span,
            // which keeps adjacent badges apart.
            String combine_str = "lv " + wardStr + vipStr + genderStr + str_sendName +content;

            SpannableString spanString = MoonUtil.identifyFaceExpression(MyApplication.applicationContext,
                    combine_str, 1,  0.35f);
            int start = 0;
            // The end offset excludes the trailing space. With "lv " the span covers [0,2), and
            // the next start is 3. A following "ward " then covers [3,7), and the next start is 8.
            int end = start + "lv "
                    .length() - 1;
            spanString.setSpan(getLevelImgSpan(context), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            start = end + 1;
            if(isShowWardLevel()){
                end = start + wardStr.length() -1;
                spanString.setSpan(getWardLevelImgSpan(context), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = end + 1;
            }
            if(isShowVipLevel()){
                end = start + vipStr.length() - 1;
                spanString.setSpan(getVipLevelImgSpan(context), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = end + 1;
            }
            if(isShowGender()){
                end = start + genderStr.length() - 1;
                spanString.setSpan(getGenderImgSpan(context), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = end + 1;
            }

            // The colour covers "name:" but not the trailing space. For "Tom: " starting at 3, the
            // span is [3,7) and the content begins at 8.
            end = start + str_sendName.length()  - 1 ;
            ForegroundColorSpan foregroundColorSpan1 = new ForegroundColorSpan(context.getResources().getColor(R.color.room_msg_text_nickname_new));
            spanString.setSpan(foregroundColorSpan1, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            start = end + 1;
            // The content colour is applied only when the guardian badge is shown; otherwise the
            // content keeps the view's default colour.
            if(isShowWardLevel()){
                end = start + content.length();
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(getTextColor()));
                spanString.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }


            return new SpannableStringBuilder(spanString);
        }catch (Exception e){
            e.printStackTrace();
            return  null;
        }
    }
}
