/*
 * Stands in for the app's backend room rules for StandInBackend, beside the entering and mic-seat
 * endpoints of ApiHandlers: who may enter (password, kicks, black list, a stopped room), room
 * admins, muting, stopping, likes and motions, each kept on the room's row and told to the room
 * over the broker in the message forms the room screens parse; and the room infos of /user/info
 * (room_admin, room_msg_history, share_info, motion_list and what the caller may do to a user
 * in a room).
 */
package com.pelvonor.stub.backend;

import static com.pelvonor.stub.backend.StandInBackend.err;
import static com.pelvonor.stub.backend.StandInBackend.ok;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.stub.backend.StandInBackend.Call;

import java.util.Map;

final class Rooms {

    /** Room messages kept for those who enter later. */
    private static final int HISTORY = 20;

    /** The activity icons a room shows: the diamond rank. */
    static final JSONArray ICONS = JSON.parseArray(
            "[{\"icon\":\"room_icon/diamond.png\",\"title\":\"钻石榜\",\"url\":\"\",\"custom\":{\"action\":\"rank/diamond\"}}]");

    /** Coins a room flying message, one flying in every open room, and the horn cost. */
    static final long BULLET_PRICE = 10;
    static final long BROADCAST_BULLET_PRICE = 100;
    static final long SPEAKER_PRICE = 50;

    /** The motions offered on a voice-room seat: id, picture path, play time in ms. */
    private static final String[][] MOTIONS = {
            {"1", "motion/heart", "2000"}, {"2", "motion/dice", "3000"}, {"3", "motion/guess", "3000"},
            {"4", "motion/ernie", "3000"},
    };

    private static final String[] GUESS = {"剪刀", "石头", "布"};

    static void table(Map<String, ApiHandlers.Handler> t) {
        t.put("/room/voice-check-pwd", c -> {
            JSONObject room = c.store.get("room", c.num("id"));
            return room == null || !locked(room) || c.str("password").equals(room.getString("room_password"))
                    ? ok() : err("password_error", "密码错误");
        });
        t.put("/room/remove-password", c -> {
            JSONObject room = ApiHandlers.room(c, c.myUid());
            room.put("room_lock", "0");
            room.put("room_password", "");
            JSONObject info = new JSONObject();
            info.put("key", "remove_room_pwd");
            info.put("value", "0");
            publish(c, room, "info", info);
            return ok();
        });
        t.put("/room/set-admin", c -> toggle(c, "admins", "room_set_admin", "room_unset_admin", "被设为管理员", "被取消管理员"));
        t.put("/room/shut-up", c -> toggle(c, "shut_up", "room_set_shut_up", "room_unset_shut_up", "被禁言", "被解除禁言"));
        t.put("/room/stop", Rooms::stop);
        t.put("/room/like", c -> {
            JSONObject room = c.store.get("room", c.num("id"));
            if (room == null) {
                return err("room_404", "房间不存在");
            }
            room.put("like_count", room.getLongValue("like_count") + 1);
            JSONObject data = new JSONObject();
            data.put("count", 1);
            data.put("like_count", room.getLongValue("like_count"));
            publish(c, room, "room_user_praise", data);
            return ApiHandlers.merge(ok(), data);
        });
        t.put("/room/motion", Rooms::motion);
    }

    static void infos(Map<String, UserInfos.Info> table) {
        table.put("bullet_price", (c, t) -> BULLET_PRICE);
        table.put("broadcast_bullet_price", (c, t) -> BROADCAST_BULLET_PRICE);
        table.put("speaker_price", (c, t) -> SPEAKER_PRICE);
        table.put("room_admin", (c, t) -> {
            JSONArray admins = new JSONArray();
            JSONObject room = c.store.get("room", c.num("id"));
            for (Object uid : room == null ? new JSONArray() : list(room, "admins")) {
                admins.add(UserInfos.brief(c.store.get("user", ((Number) uid).longValue())));
            }
            return admins;
        });
        table.put("room_msg_history", (c, t) -> {
            JSONObject room = t == null ? null : c.store.get("room", t.getLongValue("uid"));
            return room == null ? new JSONArray() : list(room, "history");
        });
        table.put("share_info", (c, t) -> {
            if (t == null) {
                return null;
            }
            JSONObject share = new JSONObject();
            share.put("title", t.containsKey("room_title") ? t.getString("room_title") : t.getString("nickname"));
            share.put("intro", t.getString("sign") == null ? "" : t.getString("sign"));
            share.put("link", c.backend.baseUrl() + "/user/invite?inviter=" + t.getLongValue("uid"));
            share.put("image", c.backend.baseUrl() + "/" + t.getString("avatar"));
            return share;
        });
        table.put("motion_list", (c, t) -> {
            JSONArray motions = new JSONArray();
            for (String[] m : MOTIONS) {
                motions.add(motionItem(m));
            }
            return motions;
        });
        // what the caller may do to user t in the room created_in_id (or in t's own room), and t's state there
        table.put("is_admin", (c, t) -> t == null ? 0 : flag(list(room(c, t), "admins").contains(t.getLongValue("uid"))));
        table.put("shut_up_state", (c, t) -> t == null ? 0 : flag(list(room(c, t), "shut_up").contains(t.getLongValue("uid"))));
        table.put("room_in_talk", (c, t) -> t == null ? 0 : flag(onSeat(room(c, t), t.getLongValue("uid"))));
        table.put("can_stop_live", (c, t) -> t == null ? 0
                : flag(canManage(ApiHandlers.room(c, t.getLongValue("uid")), c.myUid(), t.getLongValue("uid"))));
        for (String can : new String[]{"can_kick", "can_shut_up"}) {
            table.put(can, (c, t) -> t == null ? 0 : flag(canManage(room(c, t), c.myUid(), t.getLongValue("uid"))));
        }
        for (String can : new String[]{"can_invite_talk", "can_close_seat", "can_mute_seat"}) {
            table.put(can, (c, t) -> flag(isAdmin(room(c, t), c.myUid())));
        }
    }

    /** Why the caller may not enter the room (the codes BaseRoomHelper and RoomController read), or null. */
    static Object refuseEntry(Call c, JSONObject room) {
        long owner = room.getLongValue("id");
        if (owner == c.myUid()) {
            return room.getLongValue("stop_until") > c.now ? err("kicked", "房间已被停播") : null;
        }
        if (list(room, "kicked").contains(c.myUid())) {
            return err("kicked", "你已被踢出该房间");
        }
        if (ApiHandlers.related(c.store, "black", owner, c.myUid())) {
            return err("in_blacklist", "你已被房主拉黑");
        }
        if (locked(room) && c.str("password").isEmpty()) {
            return err("need_password", "需要密码");
        }
        if (locked(room) && !c.str("password").equals(room.getString("room_password"))) {
            return err("password_error", "密码错误");
        }
        return null;
    }

    /** A list kept on the room's row, made on first use. */
    static JSONArray list(JSONObject room, String key) {
        if (!room.containsKey(key)) {
            room.put(key, new JSONArray());
        }
        return room.getJSONArray(key);
    }

    /** Keeps a room text message, as the history a later member is shown (type and data with user). */
    static void remember(JSONObject room, JSONObject msg) {
        JSONArray history = list(room, "history");
        history.add(msg);
        while (history.size() > HISTORY) {
            history.remove(0);
        }
    }

    /** True when actor may mute, kick or stop target in the room: the owner or an admin, on anyone but the owner. */
    static boolean canManage(JSONObject room, long actor, long target) {
        return isAdmin(room, actor) && target != actor && target != room.getLongValue("id");
    }

    private static boolean isAdmin(JSONObject room, long uid) {
        return uid == room.getLongValue("id") || list(room, "admins").contains(uid);
    }

    private static boolean onSeat(JSONObject room, long uid) {
        for (Object seat : room.containsKey("seats") ? room.getJSONArray("seats") : new JSONArray()) {
            if (((JSONObject) seat).getLongValue("uid") == uid) {
                return true;
            }
        }
        return false;
    }

    private static boolean locked(JSONObject room) {
        return "1".equals(room.getString("room_lock"));
    }

    private static int flag(boolean on) {
        return on ? 1 : 0;
    }

    /** The room an info asks about: created_in_id, else the user's own. */
    private static JSONObject room(Call c, JSONObject t) {
        long id = c.num("created_in_id");
        return ApiHandlers.room(c, id > 0 ? id : t == null ? c.myUid() : t.getLongValue("uid"));
    }

    private static JSONObject motionItem(String[] m) {
        JSONObject item = new JSONObject();
        item.put("id", m[0]);
        item.put("cover", m[1] + ".png");
        item.put("length", m[2]);
        return item;
    }

    private static void publish(Call c, JSONObject room, String type, Object data) {
        JSONObject msg = new JSONObject();
        msg.put("type", type);
        msg.put("room_id", String.valueOf(room.getLongValue("id")));
        msg.put("msg_id", "r" + c.store.nextId());
        msg.put("data", data);
        c.backend.publish(StandInBackend.roomTopic(room.getLongValue("id")), msg);
    }

    /** A message about a user ("user" and "text"), as the room's operation rows read it. */
    private static JSONObject about(Call c, long uid, String text) {
        JSONObject data = new JSONObject();
        data.put("user", UserInfos.brief(c.store.get("user", uid)));
        data.put("text", text);
        return data;
    }

    /** Adds the user "uid" to one of the room's lists, or takes them off it, and tells the room which. */
    private static Object toggle(Call c, String key, String setType, String unsetType, String setText, String unsetText) {
        long uid = c.num("uid");
        JSONObject owner = c.store.get("user", c.num("id"));
        if (owner == null || c.store.get("user", uid) == null) {
            return err("room_404", "房间不存在");
        }
        JSONObject room = ApiHandlers.room(c, c.num("id"));
        // only the owner names admins; the owner and admins mute
        boolean allowed = "admins".equals(key) ? c.myUid() == c.num("id") && uid != c.myUid() : canManage(room, c.myUid(), uid);
        if (!allowed) {
            return err("no_right", "没有权限");
        }
        JSONArray members = list(room, key);
        boolean set = !members.contains(uid);
        if (set) {
            members.add(uid);
        } else {
            members.remove(uid);
        }
        publish(c, room, set ? setType : unsetType, about(c, uid, set ? setText : unsetText));
        return ok();
    }

    /**
     * Stops the room of the user "uid" (by its owner or an admin) for "day" days: everyone in it is
     * put out, as a kick tells each one, and its owner cannot open it again until then.
     */
    private static Object stop(Call c) {
        long owner = c.num("uid");
        if (c.store.get("user", owner) == null) {
            return err("room_404", "房间不存在");
        }
        JSONObject room = ApiHandlers.room(c, owner);
        if (!isAdmin(room, c.myUid())) {
            return err("no_right", "没有权限");
        }
        room.put("state", "closed");
        room.put("stop_until", c.now + c.num("day") * 24 * 3600 * 1000);
        for (Object uid : room.getJSONArray("users").toArray()) {
            publish(c, room, "room_kick", about(c, ((Number) uid).longValue(), "房间已被停播"));
        }
        room.getJSONArray("users").clear();
        if (room.containsKey("seats")) {
            for (Object seat : room.getJSONArray("seats")) {
                ((JSONObject) seat).put("uid", 0L);
            }
            room.getJSONArray("want").clear();
        }
        JSONObject answer = ok();
        answer.put("msg", "已停播");
        return answer;
    }

    /** Plays a motion on the caller's seat: games draw their result here, and the room is told. */
    private static Object motion(Call c) {
        JSONObject room = c.store.get("room", c.num("id"));
        String[] m = null;
        for (String[] each : MOTIONS) {
            if (each[0].equals(c.str("motion_id"))) {
                m = each;
            }
        }
        if (room == null || m == null) {
            return err("param_err", "参数错误");
        }
        JSONObject data = motionItem(m);
        data.put("created_by", String.valueOf(c.myUid()));
        data.put("pic", m[1] + ".webp");
        JSONArray point = new JSONArray();
        String name = c.me.getString("nickname");
        String text = "";
        if ("2".equals(m[0])) {
            point.add(1 + c.backend.random.nextInt(6));
            text = name + "掷出了" + point.get(0) + "点";
        } else if ("3".equals(m[0])) {
            point.add(1 + c.backend.random.nextInt(3));
            text = name + "出了" + GUESS[(Integer) point.get(0) - 1];
        } else if ("4".equals(m[0])) {
            for (int i = 0; i < 3; i++) {
                point.add(c.backend.random.nextInt(10));
            }
            text = name + "摇出了" + point.get(0) + point.get(1) + point.get(2);
        }
        data.put("point", point);
        data.put("text", text);
        publish(c, room, "motion", data);
        return ok();
    }
}
