/*
 * Stands in for the app's backend's discovery answers for StandInBackend and UserInfos: the live
 * list's tabs and rooms, the rooms a user entered, the speed-dating cell, the nearby order by
 * distance from the caller's located point, the fields a user row carries (the room the user is
 * in, VIP, online time, distance), new visitors, the "me" page's icon grid and the announcements
 * the backend keeps.
 */
package com.pelvonor.stub.backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.stub.backend.StandInBackend.Call;
import com.pelvonor.stub.backend.StandInBackend.Store;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class Discovery {

    private static final int PAGE = 20;
    /** A user whose last heart beat is this recent (seconds) is online. */
    private static final long ONLINE_SECONDS = 60;

    /** The live list's tabs: the first is the hot one, which carries the speed-dating cell. */
    private static final String[] LIVE_TABS = {"hot", "new", "boy"};

    /** The nearby page's tabs, the first shown first (DisplayConfig.NearBean). */
    static final String NEAR_MENU = "{\"menu\":["
            + "{\"name\":\"distance\",\"label\":\"附近\",\"filter\":\"1\",\"mass\":\"1\"},"
            + "{\"name\":\"hot\",\"label\":\"活跃\",\"filter\":\"1\",\"mass\":\"1\"},"
            + "{\"name\":\"new\",\"label\":\"新人\",\"filter\":\"1\",\"mass\":\"1\"}]}";

    /** The nearby filter's rows: each sends "&name=value" of the chosen option; sex 0 is anyone. */
    static final String NEAR_CONFIG = "{\"show_level\":\"1\",\"select\":["
            + "{\"name\":\"sex\",\"index\":0,\"data\":[{\"value\":\"0\"},{\"value\":\"1\"},{\"value\":\"2\"}]}]}";

    /** The "me" page's icon grid: the entries MeFragment handles. */
    private static final String MY_ICON = "["
            + "{\"title\":\"动态\",\"icon\":\"my_icon/dynamic.png\",\"action\":\"dynamic/list\"},"
            + "{\"title\":\"相册\",\"icon\":\"my_icon/photo.png\",\"action\":\"photo/list\"},"
            + "{\"title\":\"视频\",\"icon\":\"my_icon/video.png\",\"action\":\"video/list\"},"
            + "{\"title\":\"商城\",\"icon\":\"my_icon/mall.png\",\"action\":\"mall\"},"
            + "{\"title\":\"任务\",\"icon\":\"my_icon/task.png\",\"action\":\"task/list\"},"
            + "{\"title\":\"帮助\",\"icon\":\"my_icon/help.png\",\"action\":\"url\",\"params\":{\"link\":\"%s/help/index\"}}]";

    /** The announcements the backend keeps: title and the custom action a tap runs (SystemNoticeAdapter). */
    private static final String[][] ANNS = {
            {"完善资料，让更多人认识你", "user/profile/edit"},
            {"发布一条动态，分享此刻心情", "dynamic/create"},
            {"完成实名认证，开启更多功能", "user/auth/card"},
    };

    private Discovery() {
    }

    static void seed(Store store) {
        long now = System.currentTimeMillis() / 1000;
        for (String[] a : ANNS) {
            JSONObject content = new JSONObject();
            content.put("action", a[1]);
            content.put("title", a[0]);
            content.put("params", new JSONObject());
            JSONObject ann = new JSONObject();
            ann.put("title", a[0]);
            ann.put("content", content.toJSONString());
            ann.put("type", "custom");
            ann.put("type_id", "");
            ann.put("created_at", String.valueOf(now));
            ann.put("updated_at", String.valueOf(now));
            store.insert("ann", ann);
        }
    }

    static Object anns(Call c, JSONObject target) {
        return Store.page(c.store.find("ann", a -> true), c.page(), PAGE);
    }

    static Object myIcon(Call c, JSONObject target) {
        return JSON.parseArray(String.format(MY_ICON, c.backend.baseUrl()));
    }

    static Object liveListConfig(Call c, JSONObject target) {
        JSONArray tabs = new JSONArray();
        for (String type : LIVE_TABS) {
            JSONObject tab = new JSONObject();
            tab.put("type", type);
            tabs.add(tab);
        }
        return tabs;
    }

    /** Open live rooms of the tab's type: hot by audience, new by newest owner, boy those of men. */
    static Object liveList(Call c, JSONObject target) {
        String type = c.str("type");
        List<JSONObject> rooms = c.store.find("room", r -> "live".equals(r.getString("state"))
                && !"voice".equals(r.getString("room_type")) && c.store.get("user", r.getLongValue("id")) != null
                && (!"boy".equals(type) || c.store.get("user", r.getLongValue("id")).getIntValue("gender") == 1));
        if ("new".equals(type)) {
            rooms.sort(Comparator.comparingLong((JSONObject r) ->
                    c.store.get("user", r.getLongValue("id")).getLongValue("created_at")).reversed());
        } else {
            rooms.sort(Comparator.comparingInt((JSONObject r) -> r.getJSONArray("users").size()).reversed());
        }
        List<Long> uids = new ArrayList<>();
        for (JSONObject room : rooms) {
            uids.add(room.getLongValue("id"));
        }
        int from = Math.min(uids.size(), (c.page() - 1) * PAGE);
        return rows(c, uids.subList(from, Math.min(uids.size(), from + PAGE)));
    }

    /** Keeps that the caller entered this room, the latest entry first in live_list_history. */
    static void entered(Call c, long roomId) {
        if (roomId == c.myUid()) {
            return;
        }
        c.store.removeWhere("room_history", h -> h.getLongValue("uid") == c.myUid() && h.getLongValue("room_id") == roomId);
        JSONObject entry = new JSONObject();
        entry.put("uid", c.myUid());
        entry.put("room_id", roomId);
        c.store.insert("room_history", entry);
    }

    static Object liveListHistory(Call c, JSONObject target) {
        List<Long> uids = new ArrayList<>();
        for (JSONObject h : Store.page(c.store.find("room_history", h -> h.getLongValue("uid") == c.myUid()),
                c.page(), PAGE)) {
            uids.add(h.getLongValue("room_id"));
        }
        return rows(c, uids);
    }

    /** The speed-dating cell: the women waiting to be dated, asked again after next_time seconds. */
    static Object indexDating(Call c, JSONObject target) {
        JSONArray list = new JSONArray();
        for (JSONObject d : c.store.find("dating", d -> d.getLongValue("id") != c.myUid())) {
            list.add(UserInfos.brief(c.store.get("user", d.getLongValue("id"))));
        }
        JSONObject dating = new JSONObject();
        dating.put("next_time", 30);
        dating.put("list", list);
        return dating;
    }

    /** Those who viewed the caller since the caller last looked at the list of them. */
    static Object viewNew(Call c, JSONObject target) {
        if (c.me == null) {
            return null;
        }
        long seen = c.me.getLongValue("view_seen_id");
        List<Long> uids = new ArrayList<>();
        for (JSONObject v : Store.page(c.store.find("view", v -> v.getLongValue("fuid") == c.myUid()
                && v.getLongValue("id") > seen), 1, PAGE)) {
            uids.add(v.getLongValue("uid"));
        }
        JSONObject viewNew = new JSONObject();
        viewNew.put("count", String.valueOf(uids.size()));
        viewNew.put("view_list", rows(c, uids));
        return viewNew;
    }

    /** Looking at who viewed the caller makes those visits no longer new. */
    static void viewsSeen(Call c) {
        for (JSONObject v : c.store.find("view", v -> v.getLongValue("fuid") == c.myUid())) {
            c.me.put("view_seen_id", Math.max(c.me.getLongValue("view_seen_id"), v.getLongValue("id")));
        }
    }

    /** The user's VIP as kept, or level "0" when none. */
    static JSONObject vip(JSONObject user) {
        JSONObject kept = user.getJSONObject("vip_data");
        if (kept != null && kept.getString("level") != null) {
            return kept;
        }
        JSONObject none = new JSONObject();
        none.put("level", "0");
        none.put("name", "");
        none.put("end_at", "");
        return none;
    }

    /** The room (its owner's uid) the user is in while it is open, or 0. */
    static long inRoom(Store store, long uid) {
        JSONObject own = store.get("room", uid);
        if (own != null && "live".equals(own.getString("state"))) {
            return uid;
        }
        JSONObject room = store.first("room", r -> "live".equals(r.getString("state")) && r.getJSONArray("users").contains(uid));
        return room == null ? 0 : room.getLongValue("id");
    }

    /** Metres between two users' located points (x latitude, y longitude), or -1 when one is not located. */
    static double distance(JSONObject a, JSONObject b) {
        if (a == null || b == null || a.getString("x") == null || b.getString("x") == null) {
            return -1;
        }
        double lat1 = Math.toRadians(a.getDoubleValue("x"));
        double lat2 = Math.toRadians(b.getDoubleValue("x"));
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.getDoubleValue("y") - a.getDoubleValue("y"));
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
    }

    /** The nearby order of a list type: distance nearest first, hot latest online first, new newest first. */
    static Comparator<JSONObject> order(Call c, String type) {
        if ("distance".equals(type)) {
            return Comparator.comparingDouble(u -> distance(c.me, u));
        }
        if ("hot".equals(type)) {
            return Comparator.comparingLong((JSONObject u) -> u.getLongValue("last_online_at")).reversed();
        }
        if ("new".equals(type)) {
            return Comparator.comparingLong((JSONObject u) -> u.getLongValue("created_at")).reversed()
                    .thenComparing(Comparator.comparingLong((JSONObject u) -> u.getLongValue("uid")).reversed());
        }
        return Comparator.comparingLong((JSONObject u) -> u.getLongValue("uid")).reversed();
    }

    /** A user as the user lists show one. */
    static JSONObject row(Call c, JSONObject user) {
        JSONObject row = UserInfos.brief(user);
        long uid = user.getLongValue("uid");
        long room = inRoom(c.store, uid);
        row.put("in_room", String.valueOf(room));
        row.put("in_room_text", room == 0 ? "" : room == uid ? "直播中" : "在房间");
        row.put("room_cover", user.getString("room_cover"));
        long ago = c.now / 1000 - user.getLongValue("last_online_at");
        row.put("is_online", ago < ONLINE_SECONDS ? "1" : "0");
        row.put("last_online_at_text", ago < ONLINE_SECONDS ? "在线" : ago < 3600 ? ago / 60 + "分钟前"
                : ago < 86400 ? ago / 3600 + "小时前" : ago / 86400 + "天前");
        double metres = distance(c.me, user);
        if (metres >= 0) {
            row.put("distance_text", metres < 1000 ? Math.round(metres) + "m" : String.format("%.1fkm", metres / 1000));
        }
        return row;
    }

    private static JSONArray rows(Call c, List<Long> uids) {
        JSONArray list = new JSONArray();
        for (long uid : uids) {
            JSONObject u = c.store.get("user", uid);
            if (u != null) {
                list.add(row(c, u));
            }
        }
        return list;
    }
}
