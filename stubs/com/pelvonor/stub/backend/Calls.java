/*
 * Stands in for the app's backend, for StandInBackend: one-to-one video and voice calls
 * (modules/avchat/manager/AVChatController) with their billing per minute, the call records the
 * chat keeps (/chat/report), the server's video-call invitation (modules/FakeAVChat) and a woman's
 * speed-dating figures, computed from her dating calls.
 *
 * A call is a row of table "call" whose id is the coin_chat_id: the caller's uid, the callee's
 * to_uid, its type, created_from and state (calling, talking, ended). The caller pays the callee's
 * <type>_chat_price coins and the callee earns <type>_chat_money points for every minute begun,
 * the first when the callee answers. Each side hears the other's steps over the broker on its own
 * topic as the types MqttReceiver hands to AVChatController (chat_to, chat_start, chat_end,
 * chat_cancel, chat_refuse).
 */
package com.pelvonor.stub.backend;

import static com.pelvonor.stub.backend.ApiHandlers.related;
import static com.pelvonor.stub.backend.StandInBackend.err;
import static com.pelvonor.stub.backend.StandInBackend.ok;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.stub.backend.StandInBackend.Call;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class Calls {

    private static final long MINUTE_MS = 60 * 1000;
    /** A call not answered within this long is over (the app cancels it then too). */
    private static final long RING_MS = 60 * 1000;
    /** A call whose keep-alive (/coin/chat-in, once a minute) stops for this long is over. */
    private static final long SILENT_MS = 3 * MINUTE_MS;

    private Calls() {
    }

    static void register(Map<String, ApiHandlers.Handler> t) {
        t.put("/coin/chat-to", Calls::chatTo);
        t.put("/coin/chat-start", Calls::chatStart);
        t.put("/coin/chat-in", Calls::chatIn);
        t.put("/coin/chat-end", c -> end(c, "chat_end"));
        t.put("/coin/chat-cancel", c -> end(c, "chat_cancel"));
        t.put("/coin/chat-refuse", c -> end(c, "chat_refuse"));
        t.put("/chat/report", Calls::report);
        t.put("/ad/sys-video-chat", Calls::invitation);
    }

    private static boolean active(JSONObject call, long now) {
        String state = call.getString("state");
        return "calling".equals(state) ? now - call.getLongValue("created_at_ms") < RING_MS
                : "talking".equals(state) && now - call.getLongValue("last_in_ms") < SILENT_MS;
    }

    /** The call a user is in now (ringing or talking), or null. */
    private static JSONObject callOf(Call c, long uid) {
        return c.store.first("call", k -> active(k, c.now)
                && (k.getLongValue("uid") == uid || k.getLongValue("to_uid") == uid));
    }

    /** The caller's call with the "uid" param's user (or the one "coin_chat_id" names), while it lasts. */
    private static JSONObject find(Call c) {
        JSONObject call = callOf(c, c.myUid());
        long id = c.num("coin_chat_id");
        return call != null && (id == 0 ? peerOf(call, c.myUid()) == c.num("uid") : call.getLongValue("id") == id) ? call : null;
    }

    private static long peerOf(JSONObject call, long uid) {
        return call.getLongValue(call.getLongValue("uid") == uid ? "to_uid" : "uid");
    }

    private static String streamId(long callId, long uid) {
        return "call-" + callId + "-" + uid;
    }

    /** Tells a user a step of the call, on the user's own topic. */
    private static void tell(Call c, long uid, String type, JSONObject data) {
        JSONObject msg = new JSONObject();
        msg.put("type", type);
        msg.put("msg_id", "c" + c.store.nextId());
        msg.put("data", data);
        c.backend.publish(StandInBackend.userTopic(uid), msg);
    }

    private static JSONObject step(Call c, JSONObject call) {
        JSONObject data = new JSONObject();
        data.put("uid", String.valueOf(c.myUid()));
        data.put("coin_chat_id", String.valueOf(call.getLongValue("id")));
        return data;
    }

    /** Places a call when the caller has a minute's coins and neither side is in a call; rings the callee. */
    private static Object chatTo(Call c) {
        long to = c.num("uid");
        JSONObject callee = c.store.get("user", to);
        if (callee == null || to == c.myUid()) {
            return err("param_err", "用户不存在");
        }
        if (related(c.store, "black", to, c.myUid())) {
            return err("in_black", "对方已将你拉黑");
        }
        String type = "voice".equals(c.str("type")) ? "voice" : "video";
        long price = callee.getLongValue(type + "_chat_price");
        if (c.me.getLongValue("coins") < price) {
            return err("no_coin", "金币不足，请充值");
        }
        if (callOf(c, c.myUid()) != null || callOf(c, to) != null) {
            return err("user_busy", "对方正在通话中");
        }
        JSONObject call = new JSONObject();
        call.put("uid", c.myUid());
        call.put("to_uid", to);
        call.put("type", type);
        call.put("created_from", c.str("created_from"));
        call.put("price", price);
        call.put("money", callee.getLongValue(type + "_chat_money"));
        call.put("state", "calling");
        call.put("created_at_ms", c.now);
        call.put("minutes", 0);
        call.put("paid_money", 0);
        c.store.insert("call", call);
        long id = call.getLongValue("id");

        JSONObject data = step(c, call);
        data.put("nickname", c.me.getString("nickname"));
        data.put("avatar", c.me.getString("avatar"));
        data.put("chat_type", type);
        data.put("stream_id", streamId(id, to));
        tell(c, to, "chat_to", data);

        JSONObject answer = ok();
        JSONObject user = UserInfos.brief(callee);
        user.put(type + "_chat_price", price);
        answer.put("user", user);
        answer.put("coin_chat_id", String.valueOf(id));
        answer.put("stream_id", streamId(id, c.myUid()));
        return answer;
    }

    /** The callee answers: the first minute is charged and the caller hears that the call is on. */
    private static Object chatStart(Call c) {
        JSONObject call = find(c);
        if (call == null || !"calling".equals(call.getString("state")) || call.getLongValue("to_uid") != c.myUid()) {
            return err("chat_end", "通话已结束");
        }
        call.put("state", "talking");
        call.put("start_at_ms", c.now);
        call.put("last_in_ms", c.now);
        if (!bill(c, call)) {
            over(c, call, "chat_end");
            return err("chat_end", "对方金币不足");
        }
        tell(c, call.getLongValue("uid"), "chat_start", step(c, call));
        JSONObject answer = ok();
        answer.put("coin_chat_id", String.valueOf(call.getLongValue("id")));
        return answer;
    }

    /** Once a minute from each side: every minute begun is charged; a caller out of coins ends the call. */
    private static Object chatIn(Call c) {
        JSONObject call = find(c);
        if (call == null || !"talking".equals(call.getString("state"))) {
            return err("chat_end", "通话已结束");
        }
        call.put("last_in_ms", c.now);
        if (!bill(c, call)) {
            over(c, call, "chat_end");
            boolean caller = call.getLongValue("uid") == c.myUid();
            return caller ? err("no_coin", "金币不足，通话已结束") : err("chat_end", "对方金币不足，通话已结束");
        }
        JSONObject answer = ok();
        answer.put("coins", c.me.getLongValue("coins"));
        answer.put("minutes", call.getIntValue("minutes"));
        return answer;
    }

    /** Hang-up, cancel or refusal: the call is over (the minute begun is charged) and the other side hears it. */
    private static Object end(Call c, String type) {
        JSONObject call = find(c);
        if (call != null) {
            if ("talking".equals(call.getString("state"))) {
                bill(c, call);
            }
            over(c, call, type);
        }
        return ok();
    }

    private static void over(Call c, JSONObject call, String type) {
        call.put("state", "ended");
        call.put("end_at_ms", c.now);
        tell(c, peerOf(call, c.myUid()), type, step(c, call));
    }

    /** Charges the caller and pays the callee for each minute begun not yet paid; false when the caller cannot pay one. */
    private static boolean bill(Call c, JSONObject call) {
        JSONObject caller = c.store.get("user", call.getLongValue("uid"));
        JSONObject callee = c.store.get("user", call.getLongValue("to_uid"));
        long due = (c.now - call.getLongValue("start_at_ms")) / MINUTE_MS + 1;
        long price = call.getLongValue("price");
        long money = call.getLongValue("money");
        for (long m = call.getLongValue("minutes"); m < due; m++) {
            if (caller.getLongValue("coins") < price) {
                return false;
            }
            caller.put("coins", caller.getLongValue("coins") - price);
            callee.put("money", callee.getLongValue("money") + money);
            call.put("minutes", m + 1);
            call.put("paid_money", call.getLongValue("paid_money") + money);
            log(c, call, caller, "caller_log", -price, 0);
            log(c, call, callee, "callee_log", 0, money);
        }
        return true;
    }

    /** One coin-log row per side and call, its amounts growing each minute. */
    private static void log(Call c, JSONObject call, JSONObject user, String key, long coins, long money) {
        JSONObject row = c.store.get("coin_log", call.getLongValue(key));
        if (row == null) {
            row = new JSONObject();
            row.put("uid", user.getLongValue("uid"));
            row.put("to_uid", peerOf(call, user.getLongValue("uid")));
            row.put("created_at", c.now / 1000);
            row.put("type_text", "video".equals(call.getString("type")) ? "视频通话" : "语音通话");
            c.store.insert("coin_log", row);
            call.put(key, row.getLongValue("id"));
        }
        row.put("coins", row.getLongValue("coins") + coins);
        row.put("money", row.getLongValue("money") + money);
        row.put("has_coins", user.getLongValue("coins"));
        row.put("has_money", user.getLongValue("money"));
    }

    /**
     * The record of a call that one side leaves in its chat with the other ("data": chat_type,
     * status, content, isAnswer); kept for the side that reports it, as each side reports its own.
     */
    private static Object report(Call c) {
        JSONObject other = c.store.get("user", c.num("to_uid"));
        JSONObject data;
        try {
            data = JSON.parseObject(c.str("data"));
        } catch (JSONException e) {
            data = null;
        }
        if (other == null || data == null) {
            return err("param_err", "参数错误");
        }
        JSONObject msg = ApiHandlers.message(c, other, "text", data);
        msg.put("hidden_" + other.getLongValue("uid"), 1);
        c.store.insert("chat_text", msg);
        JSONObject answer = ok();
        answer.put("chat_text_id", msg.getString("chat_text_id"));
        answer.put("created_at_ms", msg.getString("created_at_ms"));
        answer.put("msg", msg);
        return answer;
    }

    /** The server's video-call invitation: a user of the other gender who is online (connected to the chat) and free. */
    private static Object invitation(Call c) {
        int gender = c.me.getIntValue("gender") == 2 ? 1 : 2;
        List<JSONObject> online = c.store.find("user", u -> {
            long uid = u.getLongValue("uid");
            return u.getIntValue("gender") == gender && uid != c.myUid() && c.backend.chatConnected(uid)
                    && !related(c.store, "black", uid, c.myUid()) && !related(c.store, "black", c.myUid(), uid);
        });
        online.removeIf(u -> callOf(c, u.getLongValue("uid")) != null);
        if (online.isEmpty()) {
            return err("no_ad", "");
        }
        JSONObject u = online.get(c.backend.random.nextInt(online.size()));
        JSONObject user = new JSONObject();
        user.put("uid", u.getLongValue("uid"));
        user.put("nickname", u.getString("nickname"));
        user.put("avatar", u.getString("avatar"));
        user.put("live_level", u.getIntValue("live_level"));
        user.put("video_chat_price", u.getLongValue("video_chat_price"));
        // shown 20 s after it is fetched; the next is asked for refresh_time + 20 s after that
        JSONObject ad = new JSONObject();
        ad.put("content", "想和你视频聊天");
        ad.put("first_at", 20);
        ad.put("refresh_time", 300);
        JSONObject answer = ok();
        answer.put("ad", ad);
        answer.put("user", user);
        return answer;
    }

    // ---- speed dating ----

    /** A man was shown this woman by /room/join-dating. */
    static void datingViewed(Call c, long girl) {
        JSONObject view = new JSONObject();
        view.put("uid", c.myUid());
        view.put("fuid", girl);
        view.put("at_ms", c.now);
        c.store.insert("dating_view", view);
    }

    /** The caller's figures of today: points earned in dating calls, men who were shown her, men who talked with her. */
    static void putDatingStats(Call c, JSONObject home) {
        long today = LocalDate.now().atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
        long money = 0;
        Set<Long> talked = new HashSet<>();
        for (JSONObject call : c.store.find("call", k -> k.getLongValue("to_uid") == c.myUid()
                && "dating".equals(k.getString("created_from")) && k.getLongValue("created_at_ms") >= today)) {
            money += call.getLongValue("paid_money");
            if (call.getIntValue("minutes") > 0) {
                talked.add(call.getLongValue("uid"));
            }
        }
        Set<Long> viewed = new HashSet<>();
        for (JSONObject v : c.store.find("dating_view", v -> v.getLongValue("fuid") == c.myUid() && v.getLongValue("at_ms") >= today)) {
            viewed.add(v.getLongValue("uid"));
        }
        home.put("today_money", String.valueOf(money));
        home.put("today_view_count", String.valueOf(viewed.size()));
        home.put("today_chat_count", String.valueOf(talked.size()));
    }
}
