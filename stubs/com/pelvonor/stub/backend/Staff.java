/*
 * Stands in for the app's backend, for StandInBackend: the staff account (the official customer
 * service a help chat opens, user info "staff_uid" and /staff/index), the bug reports it is sent
 * (/help/bug), and locking and unlocking accounts by staff (/user/lock, /user/unlock, offered where
 * user info "can_lock" is 1). A lock sets the account's "state" to -1, the state the app and the
 * login read, until its time runs out; the user hears it as a notice in the chat with the staff.
 */
package com.pelvonor.stub.backend;

import static com.pelvonor.stub.backend.StandInBackend.err;
import static com.pelvonor.stub.backend.StandInBackend.ok;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.stub.backend.StandInBackend.Call;
import com.pelvonor.stub.backend.StandInBackend.Store;

import java.security.SecureRandom;
import java.util.Map;

final class Staff {

    /** The staff account: its uid (short, so the app opens its in-app chat) and the phone it logs in with. */
    static final long STAFF_UID = 1000;
    static final String STAFF_PHONE = "19900000000";

    private Staff() {
    }

    static void seed(Store store) {
        JSONObject staff = new JSONObject();
        staff.put("id", STAFF_UID);
        staff.put("uid", STAFF_UID);
        staff.put("account", "phone:" + STAFF_PHONE);
        staff.put("phone", STAFF_PHONE);
        staff.put("nickname", "官方客服");
        staff.put("gender", 1);
        staff.put("age", 18);
        for (String k : new String[]{"now_nickname", "avatar", "now_avatar", "sign", "introduction", "province", "city",
                "job", "constellation", "background", "room_cover", "room_background", "chat_background"}) {
            staff.put(k, "");
        }
        for (String k : new String[]{"coins", "money", "rmb", "state", "is_new", "video_chat_price", "video_chat_money",
                "voice_chat_price", "voice_chat_money"}) {
            staff.put(k, 0);
        }
        staff.put("is_staff", 1);
        staff.put("roomid", String.valueOf(STAFF_UID));
        staff.put("auth", JSON.parseObject("{\"time\":0}"));
        staff.put("user_setting", new JSONObject());
        // no request carries this token: the staff's requests carry the one its login gives
        staff.put("token", ApiHandlers.md5("staff:" + new SecureRandom().nextLong()));
        store.insert("user", staff);
    }

    static void register(Map<String, ApiHandlers.Handler> t) {
        t.put("/staff/index", c -> {
            JSONObject answer = ok();
            answer.put("staff_uid", String.valueOf(STAFF_UID));
            answer.put("user", UserInfos.brief(c.store.get("user", STAFF_UID)));
            return answer;
        });
        t.put("/help/bug", c -> {
            JSONObject bug = new JSONObject();
            for (Map.Entry<String, String> e : c.params.entrySet()) {
                if (!UserInfos.COMMON.contains(e.getKey())) {
                    bug.put(e.getKey(), e.getValue());
                }
            }
            bug.put("uid", c.myUid());
            bug.put("created_at", c.now / 1000);
            c.store.insert("bug", bug);
            return ok();
        });
        t.put("/user/lock", c -> lock(c, true));
        t.put("/user/unlock", c -> lock(c, false));
    }

    static void infos(Map<String, UserInfos.Info> table) {
        table.put("staff_uid", (c, t) -> String.valueOf(STAFF_UID));
        table.put("can_lock", (c, t) -> c.me != null && c.me.getIntValue("is_staff") == 1 && t != null && t != c.me ? 1 : 0);
        table.put("state", (c, t) -> t == null ? null : state(t, c.now));
    }

    /** The account's state, a lock whose time has run out lifted first. */
    static int state(JSONObject user, long now) {
        long until = user.getLongValue("lock_until");
        if (user.getIntValue("state") == -1 && until > 0 && now / 1000 >= until) {
            user.put("state", 0);
            user.put("state_at", String.valueOf(until));
        }
        return user.getIntValue("state");
    }

    /** Staff locks the "uid" user for "time" seconds (0: for good) for the reason "content", or unlocks it. */
    private static Object lock(Call c, boolean lock) {
        if (c.me.getIntValue("is_staff") != 1) {
            return err("no_right", "没有权限");
        }
        JSONObject user = c.store.get("user", c.num("uid"));
        if (user == null || user == c.me) {
            return err("param_err", "用户不存在");
        }
        long time = c.num("time");
        user.put("state", lock ? -1 : 0);
        user.put("state_at", String.valueOf(c.now / 1000));
        user.put("lock_until", lock && time > 0 ? c.now / 1000 + time : 0);
        JSONObject data = new JSONObject();
        data.put("data_type", "custom");
        data.put("content", !lock ? "你的账号已解封"
                : "你的账号已被封停" + (time > 0 ? (time + 86399) / 86400 + "天" : "") + "，原因：" + c.str("content"));
        data.put("custom", new JSONArray());
        ChatMedia.send(c, user.getLongValue("uid"), data, false);
        JSONObject answer = ok();
        answer.put("msg", lock ? "已封停" : "已解封");
        return answer;
    }
}
