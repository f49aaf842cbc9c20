/*
 * Parses a firework broadcast that lists coin awards and shows a line telling the local user how
 * much they received. The constructor builds a list of special per-user awards, a list of common
 * recipient ids with one shared amount, and the user who set off the firework. getAward checks the
 * logged-in id from PreferenceManager against special first, then common_uid, and falls back to 0.
 * Rendering calls getAward each time, so the amount matches whoever is logged in at drawing time.
 */
package com.pelvonor.chat.modules.chatroom.model.chatEntity;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.chat.PreferenceManager;
import com.pelvonor.chat.R;
import com.pelvonor.chat.modules.chatroom.module.MsgTypeEnum;

import java.util.ArrayList;
import java.util.List;

public class RoomFireworkEntity extends CommonChatEntity {

    /**
     * Created only when the first award is added, so it stays null both when "special" is absent
     * and when it is an empty array.
     */
    private List<SpecailAward> special;
    private List<Integer> common_uid;
    private long common_coin;

    public RoomFireworkEntity(UIType uiType, String room_id, String data) {
        ui_type = uiType;
        this.room_id = room_id;
        setType(MsgTypeEnum.ROOM_FIREWORK_DATA.getKey());
        try {
            JSONObject jsonObject = JSONObject.parseObject(data);
            // The common awards and the sender are also read only inside this branch, so a payload
            // without "special" leaves all of them unset.
            if (jsonObject.get("special") != null) {
                JSONArray specail_arrray = jsonObject.getJSONArray("special");
                for(int i = 0; i<specail_arrray.size(); i++) {
                    JSONObject jsonObject1 = specail_arrray.getJSONObject(i);
                    SpecailAward specailAward = new SpecailAward();
                    specailAward.setUid(jsonObject1.getLong("uid"));
                    specailAward.setCoins(jsonObject1.getLong("coins"));
                    if(special ==null) {
                        special = new ArrayList<>();
                    }
                    special.add(specailAward);
                }
                // The array is read back as its JSON text and reparsed as Integer ids.
                common_uid = JSONArray.parseArray(jsonObject.getString("common_uid"),Integer.class);
                // Unboxing throws if "common_coin" is missing; the catch then skips the sender
                // fields below.
                common_coin = jsonObject.getLong("common_coin");
                if(jsonObject.get("user") !=null) {
                    JSONObject user = jsonObject.getJSONObject("user");
                    if(user.get("nickname") !=null){
                        setSenderName(user.getString("nickname"));
                    }
                    if(user.get("uid") != null){
                        setUid(user.getLong("uid"));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public SpannableStringBuilder getSpannableString(Context context) {
        String combine_str = "系统消息：" + getSenderName() + "在房间绽放了一朵烟花，您获得了" + getAward() + "金币奖励！";
        SpannableString spanString = new SpannableString(combine_str);
        return new SpannableStringBuilder(spanString);
    }

    @Override
    public int getTextColor() {
        return R.color.room_msg_gift_new;
    }

    /**
     * Special awards take priority over the common amount. Example: special [{uid 5, coins 100}],
     * common_uid [5, 7], common_coin 10: user 5 gets 100, user 7 gets 10, user 9 gets 0.
     */
    public long getAward() {
        if(special !=null) {
            for(int i =0; i < special.size();i++) {
                SpecailAward specailAward = special.get(i);
                if(specailAward.getUid() == PreferenceManager.getInstance().getUserId()) {
                    return specailAward.getCoins();
                }
            }
        }
        if(common_uid !=null) {
            for(int i =0; i <common_uid.size();i++) {
                if(common_uid.get(i) == PreferenceManager.getInstance().getUserId()) {
                    return common_coin;
                }
            }
        }
        return 0;
    }

    /**
     * Holds one recipient's uid and coin amount from a "special" entry; it is an inner class, so
     * each instance is tied to its enclosing entity.
     */
    class SpecailAward {
        long coins;

        public long getCoins() {
            return coins;
        }

        public void setCoins(long coins) {
            this.coins = coins;
        }

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        long uid;

    }
}
