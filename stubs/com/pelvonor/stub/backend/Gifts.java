/*
 * Stands in for the gift part of the app's backend for StandInBackend: a sent gift in the forms
 * the app reads (a room's gift_log with the payer's coin_log, a chat message carrying the gift and
 * both users' coin logs) and the user's bag of gifts, which task rewards fill and sending from the
 * bag empties.
 */
package com.pelvonor.stub.backend;

import static com.pelvonor.stub.backend.ApiHandlers.coinLog;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.stub.backend.StandInBackend.Call;

import java.util.Map;

final class Gifts {

    private Gifts() {
    }

    static void infos(Map<String, UserInfos.Info> table) {
        table.put("bag_item_list", (c, t) -> {
            JSONArray list = new JSONArray();
            for (JSONObject row : c.store.find("bag", b -> b.getLongValue("uid") == c.myUid())) {
                JSONObject gift = c.store.get("gift", row.getLongValue("type_id"));
                JSONObject item = new JSONObject();
                item.put("name", gift.getString("name"));
                item.put("filename", gift.getString("filename"));
                item.put("effect", "");
                item.put("combo", gift.getBooleanValue("combo") ? "1" : "0");
                item.put("send_number", gift.get("send_number"));
                JSONObject bagItem = new JSONObject();
                bagItem.put("id", String.valueOf(row.getLongValue("id")));
                bagItem.put("type", "gift");
                bagItem.put("type_id", String.valueOf(row.getLongValue("type_id")));
                bagItem.put("number", String.valueOf(row.getLongValue("number")));
                bagItem.put("item", item);
                list.add(bagItem);
            }
            return list;
        });
    }

    /** Puts number of a gift into the user's bag. */
    static void addToBag(Call c, long giftId, long number) {
        JSONObject row = c.store.first("bag", b -> b.getLongValue("uid") == c.myUid() && b.getLongValue("type_id") == giftId);
        if (row == null) {
            row = new JSONObject();
            row.put("uid", c.myUid());
            row.put("type_id", giftId);
            c.store.insert("bag", row);
        }
        row.put("number", row.getLongValue("number") + number);
    }

    /** Takes number of a gift out of the caller's bag; its coin log (nothing paid), or null when the bag holds fewer. */
    static JSONObject takeFromBag(Call c, JSONObject gift, long number) {
        JSONObject row = c.store.first("bag", b -> b.getLongValue("uid") == c.myUid()
                && b.getLongValue("type_id") == gift.getLongValue("id"));
        if (row == null || row.getLongValue("number") < number) {
            return null;
        }
        row.put("number", row.getLongValue("number") - number);
        if (row.getLongValue("number") == 0) {
            c.store.remove("bag", row.getLongValue("id"));
        }
        JSONObject log = coinLog(c.me, 0, 0);
        log.put("to_uid", c.num("to_uid"));
        return log;
    }

    /** A kept gift row as a room shows it (GiftChatEntity's gift_log). */
    static JSONObject roomGiftLog(Call c, JSONObject row, JSONObject gift) {
        JSONObject to = c.store.get("user", row.getLongValue("to_uid"));
        long number = row.getLongValue("number");
        JSONObject log = new JSONObject();
        log.put("id", row.getLongValue("id"));
        log.put("roomid", row.getLongValue("roomid"));
        log.put("gift_id", gift.getLongValue("id"));
        log.put("name", gift.getString("name"));
        log.put("filename", gift.getString("filename"));
        log.put("pack", gift.getString("pack"));
        log.put("combo", gift.getBooleanValue("combo") ? 1 : 0);
        log.put("combo_new", "1");
        log.put("combo_number", number);
        log.put("combo_change_number", number);
        log.put("number", number);
        log.put("is_group", "0");
        log.put("to_uid", row.getLongValue("to_uid"));
        log.put("to_nickname", to == null ? "" : to.getString("nickname"));
        log.put("created_by", c.myUid());
        log.put("user_nickname", c.me.getString("nickname"));
        log.put("user_avatar", c.me.getString("avatar"));
        log.put("user_gender", c.me.getIntValue("gender"));
        log.put("user_wealth_level", c.me.getIntValue("wealth_level"));
        log.put("user_live_level", c.me.getIntValue("live_level"));
        if (c.me.get("vip_data") != null) {
            log.put("user_vip_data", c.me.get("vip_data"));
        }
        log.put("created_at", row.getLongValue("created_at"));
        log.put("luxury", 0);
        log.put("video_effect", 0);
        log.put("effect", "");
        log.put("effect_pic", "");
        log.put("effect_audio", "");
        log.put("effect_length", 0);
        return log;
    }

    /** Tells the room the gift: its gift_log with the payer's coin_log, as the sender's answer has them. */
    static void publishRoom(Call c, long roomId, JSONObject answer) {
        JSONObject item = new JSONObject();
        item.put("gift_log", answer.get("gift_log"));
        item.put("coin_log", answer.get("coin_log"));
        JSONArray data = new JSONArray();
        data.add(item);
        JSONObject msg = new JSONObject();
        msg.put("type", "gift_log");
        msg.put("room_id", String.valueOf(roomId));
        msg.put("msg_id", "r" + c.store.nextId());
        msg.put("data", data);
        c.backend.publish(StandInBackend.roomTopic(roomId), msg);
    }

    /** A chat message's data for a gift: the gift itself with its number and each user's coin log by uid. */
    static JSONObject chatData(JSONObject gift, long number, JSONObject payerLog, JSONObject to, JSONObject toLog) {
        JSONObject data = gift.clone();
        data.put("data_type", "gift");
        data.put("number", number);
        JSONObject byUser = new JSONObject();
        byUser.put(String.valueOf(payerLog.getLongValue("uid")), payerLog);
        byUser.put(String.valueOf(to.getLongValue("uid")), toLog);
        data.put("coin_log", byUser);
        return data;
    }
}
