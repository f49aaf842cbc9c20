/*
 * Stands in for the app's backend "/user/info" endpoint for StandInBackend: one request names the
 * infos it wants ("infos=a|b|c", with further params such as uid, page, type beside it) and the
 * answer carries each as a top-level key, the form the callers parse with JSON.parseObject(...,
 * User.class) and similar models. An info with no entry in the table is the user's own stored
 * field of that name (the user is the "uid" param's, else the caller); one that nothing stores is
 * left out.
 */
package com.pelvonor.stub.backend;

import static com.pelvonor.stub.backend.ApiHandlers.related;
import static com.pelvonor.stub.backend.StandInBackend.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.stub.backend.StandInBackend.Call;
import com.pelvonor.stub.backend.StandInBackend.Store;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

final class UserInfos {

    /** The common params every API call carries (ApiUtils.COMMON_PARAMS) and the infos list. */
    static final Set<String> COMMON = new HashSet<>(Arrays.asList("p", "v", "c", "vs", "n", "token", "_uid",
            "_mtime", "_sign", "infos"));
    /** Fields only the backend sets. */
    static final Set<String> PROTECTED = new HashSet<>(Arrays.asList("id", "uid", "token", "account", "coins",
            "money", "rmb", "state", "phone", "auth", "is_auth", "vip_data", "wealth_level", "live_level",
            "user_setting", "created_at"));
    /** Fields shown only to the user they belong to. */
    private static final Set<String> OWN_ONLY = new HashSet<>(Arrays.asList("token", "account", "phone", "coins",
            "money", "rmb", "user_setting"));

    private static final int PAGE = 20;

    interface Info {
        /** The value of one info for the caller c about the user target (may be null); null leaves it out. */
        Object get(Call c, JSONObject target);
    }

    private static final Map<String, Info> TABLE = new HashMap<>();

    static {
        TABLE.put("domain", (c, t) -> c.backend.baseUrl());
        TABLE.put("file_domain", (c, t) -> c.backend.baseUrl() + "/");
        TABLE.put("imgthumb_domain", (c, t) -> c.backend.baseUrl() + "/");
        TABLE.put("chat_server", (c, t) -> c.backend.brokerAddress());
        TABLE.put("room_chat_server", (c, t) -> c.backend.brokerAddress());
        TABLE.put("chat_server_data", UserInfos::chatServerData);
        TABLE.put("sys_config", (c, t) -> json("{\"first_menu\":\"\",\"show_live_girl_level\":\"1\","
                + "\"show_dating_girl_level\":\"1\",\"show_chat_price\":\"1\",\"show_dating_price\":\"1\","
                + "\"show_girl_income\":\"1\",\"need_locate_permit\":0,\"copy_text\":\"\"}"));
        TABLE.put("display_config", (c, t) -> json("{\"nearby_mass_send\":0,\"recommend_mass_send\":0,"
                + "\"new_mass_send\":0,\"recommend_list\":0,\"near\":" + Discovery.NEAR_MENU + "}"));
        TABLE.put("show_captcha", (c, t) -> json("{\"phone\":\"0\",\"qq\":\"0\",\"wx\":\"0\"}"));
        for (String list : new String[]{"white_domain", "enable_click", "dating_loading_text", "last_pay_list",
                "default_room_background_list"}) {
            TABLE.put(list, (c, t) -> new JSONArray());
        }
        // lists that the stand-in fills
        TABLE.put("live_list_config", Discovery::liveListConfig);
        TABLE.put("live_list_history", Discovery::liveListHistory);
        TABLE.put("anns", Discovery::anns);
        TABLE.put("my_icon", Discovery::myIcon);
        TABLE.put("index_dating", Discovery::indexDating);
        TABLE.put("view_new", Discovery::viewNew);
        TABLE.put("vip_data", (c, t) -> t == null ? null : Discovery.vip(t));
        TABLE.put("province_list", (c, t) -> places(null));
        TABLE.put("city_list", (c, t) -> places(c.str("province_code")));
        TABLE.put("dating_time_display", (c, t) -> 0);
        // the beauty panel's stickers (icon, sticker name); the first, "meiyan_nothing", takes the sticker off
        TABLE.put("video_effect", (c, t) -> JSONArray.parseArray("[{\"url\":\"video_effect/meiyan_nothing.png\","
                + "\"filename\":\"meiyan_nothing\"},{\"url\":\"video_effect/cat_ears.png\",\"filename\":\"cat_ears\"},"
                + "{\"url\":\"video_effect/rabbit.png\",\"filename\":\"rabbit\"}]"));
        // where a woman publishes for speed dating; its last part is the stream id (see /room/start-dating)
        TABLE.put("dating_push_url", (c, t) -> c.me == null ? null : c.backend.baseUrl() + "/dating/dating-" + c.myUid());
        TABLE.put("tls_sign", (c, t) -> "");
        // what the invite page (InviteJS) shares: the inviter's invite link
        TABLE.put("inviter_share_info", (c, t) -> {
            JSONObject inviter = c.store.get("user", c.num("inviter"));
            if (inviter == null) {
                return null;
            }
            JSONObject share = new JSONObject();
            share.put("link", c.backend.baseUrl() + "/user/invite?inviter=" + inviter.getLongValue("uid"));
            share.put("image", c.backend.baseUrl() + "/" + inviter.getString("avatar"));
            share.put("title", inviter.getString("nickname") + "邀请你加入");
            share.put("intro", inviter.getString("sign") == null ? "" : inviter.getString("sign"));
            return share;
        });
        TABLE.put("download_data", Files::downloadData);
        TABLE.put("soft_version", Files::softVersion);
        TABLE.put("heart_beat", (c, t) -> {
            if (c.me != null) {
                c.me.put("last_online_at", c.now / 1000);
            }
            return null;
        });
        TABLE.put("is_fav", (c, t) -> t != null && related(c.store, "fav", c.myUid(), t.getLongValue("uid")) ? 1 : 0);
        TABLE.put("is_black", (c, t) -> t != null && related(c.store, "black", c.myUid(), t.getLongValue("uid")) ? 1 : 0);
        TABLE.put("in_black", (c, t) -> t != null && related(c.store, "black", t.getLongValue("uid"), c.myUid()) ? 1 : 0);
        TABLE.put("remark_name", (c, t) -> t == null || c.me == null ? null
                : c.me.getJSONObject("user_setting").getString("remark_" + t.getLongValue("uid")));
        TABLE.put("last_active_time", (c, t) -> t == null ? null : t.getLongValue("last_online_at"));
        // the user's own things
        TABLE.put("avatar_list", (c, t) -> owned(c, "avatar", t, 1, 100));
        TABLE.put("photo_list", (c, t) -> owned(c, "photo", t, c.page(), PAGE));
        TABLE.put("video_list", (c, t) -> owned(c, "video", t, c.page(), PAGE));
        TABLE.put("photo_count", (c, t) -> t == null ? 0 : owned(c, "photo", t, 1, Integer.MAX_VALUE).size());
        TABLE.put("video_count", (c, t) -> t == null ? 0 : owned(c, "video", t, 1, Integer.MAX_VALUE).size());
        TABLE.put("dynamic_list", UserInfos::dynamicList);
        TABLE.put("dynamic_count", (c, t) -> t == null ? 0
                : c.store.find("dynamic", d -> d.getLongValue("uid") == t.getLongValue("uid")).size());
        // follows: follow_list = who follows the user (fans), fav_list = whom the user follows, friend_list = both
        TABLE.put("follow_list", (c, t) -> users(c, follows(c.store, t, false), c.page()));
        TABLE.put("fav_list", (c, t) -> users(c, follows(c.store, t, true), c.page()));
        TABLE.put("friend_list", (c, t) -> users(c, friends(c.store, t), c.page()));
        TABLE.put("follow_count", (c, t) -> follows(c.store, t, false).size());
        TABLE.put("fav_count", (c, t) -> follows(c.store, t, true).size());
        TABLE.put("friend_count", (c, t) -> friends(c.store, t).size());
        TABLE.put("black_list", (c, t) -> {
            List<Long> uids = new ArrayList<>();
            for (JSONObject r : c.store.find("black", r -> r.getLongValue("uid") == c.myUid())) {
                uids.add(r.getLongValue("fuid"));
            }
            return users(c, uids, c.page());
        });
        // other users: nearby, search (param "search": part of a nickname, or a uid), live rooms
        TABLE.put("near", UserInfos::near);
        TABLE.put("near_config", (c, t) -> json(Discovery.NEAR_CONFIG.replace("\"index\":0", "\"index\":" + nearSex(c))));
        TABLE.put("live_list", Discovery::liveList);
        TABLE.put("voice_room_list", (c, t) -> {
            JSONArray rooms = new JSONArray();
            for (JSONObject room : c.store.find("room", r -> "live".equals(r.getString("state"))
                    && "voice".equals(r.getString("room_type")))) {
                JSONObject owner = c.store.get("user", room.getLongValue("id"));
                JSONObject item = brief(owner);
                item.put("room_title", owner.containsKey("room_title") ? owner.getString("room_title") : owner.getString("nickname"));
                item.put("room_lock", room.getString("room_lock"));
                item.put("online_count", String.valueOf(room.getJSONArray("users").size()));
                rooms.add(item);
            }
            return rooms;
        });
        TABLE.put("room_lock", (c, t) -> t == null ? "0" : ApiHandlers.room(c, t.getLongValue("uid")).getString("room_lock"));
        TABLE.put("room_password", (c, t) -> c.me == null ? null : ApiHandlers.room(c, c.myUid()).getString("room_password"));
        TABLE.put("view_list", (c, t) -> {
            // "viewed": who viewed the caller; "view": whom the caller viewed
            boolean mine = "view".equals(c.str("type"));
            if (!mine && c.me != null) {
                Discovery.viewsSeen(c);
            }
            List<Long> uids = new ArrayList<>();
            for (JSONObject v : c.store.find("view", v -> v.getLongValue(mine ? "uid" : "fuid") == c.myUid())) {
                uids.add(v.getLongValue(mine ? "fuid" : "uid"));
            }
            return users(c, uids, c.page());
        });
        // coins and gifts
        TABLE.put("gift_list", (c, t) -> c.store.find("gift", g -> true));
        TABLE.put("gift_log_list", (c, t) -> giftLogs(c, t, "to_uid"));
        TABLE.put("send_gift_log_list", (c, t) -> giftLogs(c, t, "uid"));
        // points to coins at 1:1, as /pay/exchange changes them
        TABLE.put("money_exchange_data", (c, t) -> json("{\"ratio\":\"1积分=1金币\",\"list\":["
                + "{\"coin\":\"100\",\"money\":\"100\"},{\"coin\":\"500\",\"money\":\"500\"},"
                + "{\"coin\":\"1000\",\"money\":\"1000\"}]}"));
        // the gift a user asks for a contact detail (set by /user/set key=phone_gift etc.); id "" when none
        for (String contact : new String[]{"phone_gift", "qq_gift", "wechat_gift"}) {
            TABLE.put(contact, (c, t) -> {
                JSONObject gift = t == null ? null : c.store.get("gift", StandInBackend.parseLong(t.getString(contact)));
                JSONObject answer = new JSONObject();
                answer.put("id", gift == null ? "" : String.valueOf(gift.getLongValue("id")));
                answer.put("name", gift == null ? "" : gift.getString("name"));
                answer.put("filename", gift == null ? "" : gift.getString("filename"));
                return answer;
            });
        }
        // the notice a screen shows, named by the "code" param (edit_contact, view_contact, video_chat_ann)
        TABLE.put("ann", (c, t) -> {
            if (c.str("code").isEmpty()) {
                return null;
            }
            JSONObject ann = new JSONObject();
            ann.put("title", "");
            ann.put("content", "video_chat_ann".equals(c.str("code")) ? "文明聊天，请勿发布违规内容"
                    : "联系方式只对送出所选礼物的用户可见");
            ann.put("type", "text");
            ann.put("type_id", "");
            return ann;
        });
        TABLE.put("pay_type_list", (c, t) -> {
            JSONObject type = new JSONObject();
            type.put("code", "alipay");
            type.put("client", "android");
            type.put("system", "android");
            type.put("url", c.backend.baseUrl() + "/pay/to?sys_pay_type=alipay");
            JSONArray types = new JSONArray();
            types.add(type);
            return types;
        });
        // chat
        TABLE.put("msg_list", UserInfos::msgList);
        TABLE.put("chat_list", UserInfos::chatList);
        ChatMedia.infos(TABLE);
        Staff.infos(TABLE);
        Rooms.infos(TABLE);
        Money.infos(TABLE);
        Gifts.infos(TABLE);
        Mall.infos(TABLE);
        Profiles.infos(TABLE);
        Wards.infos(TABLE);
    }

    /** The provinces the profile editor offers, each with its cities: code, name, then its cities' names. */
    private static final String[][] PROVINCES = {
            {"11", "北京", "北京"},
            {"31", "上海", "上海"},
            {"44", "广东", "广州", "深圳", "珠海", "佛山", "东莞"},
            {"33", "浙江", "杭州", "宁波", "温州", "绍兴"},
            {"32", "江苏", "南京", "苏州", "无锡", "常州"},
            {"51", "四川", "成都", "绵阳", "乐山"},
            {"42", "湖北", "武汉", "宜昌", "襄阳"},
    };

    /** The provinces (code null) or the cities of the province with that code, as {code, name} items. */
    private static JSONArray places(String provinceCode) {
        JSONArray list = new JSONArray();
        for (String[] p : PROVINCES) {
            if (provinceCode == null) {
                list.add(place(p[0], p[1]));
            } else if (p[0].equals(provinceCode)) {
                for (int i = 2; i < p.length; i++) {
                    list.add(place(p[0] + String.format("%02d", i - 1), p[i]));
                }
            }
        }
        return list;
    }

    private static JSONObject place(String code, String name) {
        JSONObject item = new JSONObject();
        item.put("code", code);
        item.put("name", name);
        return item;
    }

    static Object answer(Call c) {
        long uid = c.num("uid");
        JSONObject target = uid > 0 ? c.store.get("user", uid) : c.me;
        // the caller's own stored fields (infos the table does not answer) need a login
        if (c.me == null && uid == 0 && !TABLE.keySet().containsAll(Arrays.asList(c.str("infos").split("\\|")))) {
            return StandInBackend.err("uid_or_token_err", "请重新登录");
        }
        if (target != null && c.me != null && target != c.me) {
            JSONObject view = new JSONObject();
            view.put("uid", c.myUid());
            view.put("fuid", target.getLongValue("uid"));
            c.store.removeWhere("view", v -> v.getLongValue("uid") == c.myUid() && v.getLongValue("fuid") == uid);
            c.store.insert("view", view);
        }
        JSONObject answer = ok();
        for (String info : c.str("infos").split("\\|")) {
            if (info.isEmpty()) {
                continue;
            }
            Info fn = TABLE.get(info);
            Object value = null;
            if (fn != null) {
                value = fn.get(c, target);
            } else if (target != null && (target == c.me || !OWN_ONLY.contains(info))) {
                value = target.get(info);
            }
            if (value != null) {
                answer.put(info, value);
            }
        }
        return answer;
    }

    private static JSONObject json(String text) {
        return JSONObject.parseObject(text);
    }

    private static Object chatServerData(Call c, JSONObject target) {
        if (c.me == null) {
            return null;
        }
        JSONObject data = new JSONObject();
        data.put("server", c.backend.brokerAddress());
        data.put("username", String.valueOf(c.myUid()));
        data.put("password", c.me.getString("token"));
        data.put("client_id", "android_" + c.myUid() + "_" + c.store.nextId());
        JSONArray topics = new JSONArray();
        topics.add(StandInBackend.userTopic(c.myUid()));
        data.put("topic", topics);
        return data;
    }

    /** A user as lists show one. */
    static JSONObject brief(JSONObject user) {
        JSONObject b = new JSONObject();
        if (user == null) {
            return b;
        }
        for (String k : new String[]{"uid", "nickname", "avatar", "gender", "age", "sign", "city", "province",
                "wealth_level", "live_level", "last_online_at"}) {
            if (user.containsKey(k)) {
                b.put(k, user.get(k));
            }
        }
        b.put("vip_data", Discovery.vip(user));
        b.put("id", user.getLongValue("uid"));
        return b;
    }

    private static List<JSONObject> owned(Call c, String table, JSONObject target, int page, int size) {
        if (target == null) {
            return new ArrayList<>();
        }
        return Store.page(c.store.find(table, r -> r.getLongValue("uid") == target.getLongValue("uid")), page, size);
    }

    private static JSONArray users(Call c, List<Long> uids, int page) {
        JSONArray list = new JSONArray();
        int from = (page - 1) * PAGE;
        for (int i = from; i < uids.size() && i < from + PAGE; i++) {
            JSONObject u = c.store.get("user", uids.get(i));
            if (u != null) {
                list.add(Discovery.row(c, u));
            }
        }
        return list;
    }

    private static List<Long> follows(Store store, JSONObject target, boolean following) {
        List<Long> uids = new ArrayList<>();
        if (target == null) {
            return uids;
        }
        long uid = target.getLongValue("uid");
        for (JSONObject r : store.find("fav", r -> r.getLongValue(following ? "uid" : "fuid") == uid)) {
            uids.add(r.getLongValue(following ? "fuid" : "uid"));
        }
        return uids;
    }

    private static List<Long> friends(Store store, JSONObject target) {
        List<Long> both = follows(store, target, true);
        both.retainAll(follows(store, target, false));
        return both;
    }

    /** The nearby filter's sex: the app sends it once when chosen, and it holds for later pages and reloads. */
    private static long nearSex(Call c) {
        if (c.me != null && c.params.containsKey("sex")) {
            c.me.put("near_sex", c.num("sex"));
        }
        return c.me != null ? c.me.getLongValue("near_sex") : c.num("sex");
    }

    /** Other users: of the list type (distance: located ones, nearest first; hot; new), the filter's sex, a search. */
    private static Object near(Call c, JSONObject target) {
        String search = c.str("search").trim();
        String type = c.str("type");
        long sex = search.isEmpty() ? nearSex(c) : c.num("sex");
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject u : c.store.find("user", u -> u.getLongValue("uid") != c.myUid())) {
            long uid = u.getLongValue("uid");
            if (related(c.store, "black", c.myUid(), uid) || related(c.store, "black", uid, c.myUid())) {
                continue;
            }
            if ((sex > 0 && u.getLongValue("gender") != sex) || ("distance".equals(type) && Discovery.distance(c.me, u) < 0)) {
                continue;
            }
            if (search.isEmpty() || String.valueOf(uid).equals(search) || u.getString("nickname").contains(search)) {
                found.add(u);
            }
        }
        found.sort(Discovery.order(c, type));
        List<Long> uids = new ArrayList<>();
        for (JSONObject u : found) {
            uids.add(u.getLongValue("uid"));
        }
        return users(c, uids, c.page());
    }

    // ---- dynamics ----

    static JSONObject dynamicView(Call c, JSONObject d, int commentPage) {
        JSONObject view = new JSONObject();
        view.put("id", d.getLongValue("id"));
        view.put("uid", d.getLongValue("uid"));
        view.put("content", d.getString("content"));
        view.put("url", d.getString("url"));
        view.put("cover", d.getString("cover"));
        view.put("length", d.getString("length"));
        JSONArray photos = new JSONArray();
        for (String p : d.getString("photos").split("\\|")) {
            if (!p.isEmpty()) {
                JSONObject photo = new JSONObject();
                photo.put("filename", p);
                photos.add(photo);
            }
        }
        view.put("photo_list", photos);
        view.put("created_by_user", brief(c.store.get("user", d.getLongValue("uid"))));
        JSONArray likes = d.getJSONArray("likes");
        view.put("like_count", likes.size());
        view.put("like_at", likes.contains(c.myUid()) ? c.now / 1000 : 0);
        List<JSONObject> comments = c.store.find("comment", r -> r.getLongValue("dynamic_id") == d.getLongValue("id"));
        view.put("comment_count", comments.size());
        JSONArray commentList = new JSONArray();
        for (JSONObject comment : Store.page(comments, commentPage, PAGE)) {
            commentList.add(commentView(c, comment));
        }
        view.put("comment_list", commentList);
        return view;
    }

    static JSONObject commentView(Call c, JSONObject comment) {
        JSONObject view = new JSONObject();
        view.put("id", comment.getLongValue("id"));
        view.put("content", comment.getString("content"));
        view.put("created_by_user", brief(c.store.get("user", comment.getLongValue("uid"))));
        if (comment.getLongValue("to_uid") > 0) {
            view.put("to_user", brief(c.store.get("user", comment.getLongValue("to_uid"))));
        }
        return view;
    }

    /**
     * type "my" (or "default" with a uid) gives one user's dynamics, "fav" those of whom the caller
     * follows, "follow" those of the caller's fans (as in follow_list), else all.
     */
    private static Object dynamicList(Call c, JSONObject target) {
        String type = c.str("type");
        long uid = c.num("uid");
        List<Long> followed = follows(c.store, c.me, true);
        List<Long> fans = follows(c.store, c.me, false);
        List<JSONObject> rows = c.store.find("dynamic", d -> {
            long author = d.getLongValue("uid");
            // the feeds "all", "fav" and "follow" (of those who follow the caller) are sent with the caller's uid
            if ("follow".equals(type)) {
                return fans.contains(author);
            }
            if (uid > 0 && !"all".equals(type) && !"fav".equals(type)) {
                return author == uid;
            }
            if ("my".equals(type)) {
                return author == c.myUid();
            }
            if ("fav".equals(type)) {
                return followed.contains(author);
            }
            return !related(c.store, "black", c.myUid(), author);
        });
        JSONArray list = new JSONArray();
        for (JSONObject d : Store.page(rows, c.page(), PAGE)) {
            list.add(dynamicView(c, d, 1));
        }
        return list;
    }

    private static Object giftLogs(Call c, JSONObject target, String side) {
        if (target == null) {
            return new JSONArray();
        }
        JSONArray list = new JSONArray();
        for (JSONObject log : Store.page(c.store.find("gift_log", l -> l.getLongValue(side) == target.getLongValue("uid")),
                c.page(), PAGE)) {
            // a row names the gift and the other user of it: the receiver of a sent one, the sender of a received one
            long other = log.getLongValue("uid".equals(side) ? "to_uid" : "uid");
            JSONObject gift = c.store.get("gift", log.getLongValue("gift_id"));
            JSONObject item = brief(c.store.get("user", other));
            item.put("uid", other);
            item.put("name", gift.getString("name"));
            item.put("filename", gift.getString("filename"));
            item.put("number", log.getLongValue("number"));
            item.put("created_at", log.getLongValue("created_at"));
            list.add(item);
        }
        return list;
    }

    // ---- chat ----

    static boolean between(JSONObject m, long me, long other) {
        long from = m.getLongValue("uid");
        long to = m.getLongValue("to_uid");
        return (from == me && (other == 0 || to == other)) || (to == me && (other == 0 || from == other));
    }

    private static boolean visible(JSONObject m, long me) {
        return !m.containsKey("hidden_" + me);
    }

    /**
     * One page of the conversation with the "uid" param's user: all=0 gives the messages after
     * chat_text_id (the newest first page when none), all=1 those before it; over is "1" when more remain.
     */
    private static Object msgList(Call c, JSONObject target) {
        long other = c.num("uid");
        long after = c.num("chat_text_id");
        boolean older = "1".equals(c.str("all"));
        List<JSONObject> rows = c.store.find("chat_text", m -> between(m, c.myUid(), other) && visible(m, c.myUid())
                && (after == 0 || (older ? m.getLongValue("id") < after : m.getLongValue("id") > after)));
        rows.sort(Comparator.comparingLong(m -> m.getLongValue("id")));
        boolean over = rows.size() > PAGE;
        List<JSONObject> page = older || after == 0
                ? rows.subList(Math.max(0, rows.size() - PAGE), rows.size())
                : rows.subList(0, Math.min(PAGE, rows.size()));
        JSONObject list = new JSONObject();
        list.put("over", over ? "1" : "0");
        list.put("list", new ArrayList<>(page));
        return list;
    }

    /** The caller's conversations changed after last_time (ms), one per other user, with its last message. */
    private static Object chatList(Call c, JSONObject target) {
        long since = c.num("last_time");
        Map<Long, JSONObject> last = new LinkedHashMap<>();
        Map<Long, Integer> unread = new HashMap<>();
        List<JSONObject> rows = c.store.find("chat_text", m -> between(m, c.myUid(), 0) && visible(m, c.myUid()));
        rows.sort(Comparator.comparingLong(m -> m.getLongValue("id")));
        for (JSONObject m : rows) {
            long other = m.getLongValue("uid") == c.myUid() ? m.getLongValue("to_uid") : m.getLongValue("uid");
            last.put(other, m);
            if (m.getLongValue("to_uid") == c.myUid() && !m.containsKey("read")) {
                unread.merge(other, 1, Integer::sum);
            }
        }
        JSONArray list = new JSONArray();
        long lastTime = since;
        for (Map.Entry<Long, JSONObject> e : last.entrySet()) {
            JSONObject m = e.getValue();
            long at = m.getLongValue("created_at_ms");
            if (at <= since) {
                continue;
            }
            JSONObject other = c.store.get("user", e.getKey());
            JSONObject item = new JSONObject();
            item.put("uid", e.getKey());
            item.put("nickname", other == null ? "" : other.getString("nickname"));
            item.put("avatar", other == null ? "" : other.getString("avatar"));
            JSONObject lastMsg = new JSONObject();
            lastMsg.put("content", m.getJSONObject("data").getString("content"));
            lastMsg.put("data_type", m.getJSONObject("data").getString("data_type"));
            if (m.getJSONObject("data").containsKey("custom")) {
                // a notice: LKMessageSend.updateChatMessage shows its content with the actions' titles in place
                lastMsg.put("custom", m.getJSONObject("data").get("custom"));
            }
            item.put("last_msg", lastMsg);
            item.put("last_time", at);
            item.put("updated_at", at);
            item.put("unreads", unread.getOrDefault(e.getKey(), 0));
            item.put("sort", c.me.getJSONObject("user_setting").getIntValue("sort_" + e.getKey()));
            item.put("can_sort", true);
            item.put("chat_type", "user");
            item.put("chat_list_id", String.valueOf(e.getKey()));
            list.add(item);
            lastTime = Math.max(lastTime, at);
        }
        JSONObject chatList = new JSONObject();
        chatList.put("last_time", lastTime);
        chatList.put("list", list);
        return chatList;
    }
}
