/*
 * Stands in for the app's backend API: the table of its endpoints (one per path that
 * utils/ApiUtils builds) for StandInBackend. Each answers in the form its caller in the app parses;
 * an endpoint whose answer no caller reads gets a plain {"status":"ok"}.
 */
package com.pelvonor.stub.backend;

import static com.pelvonor.stub.backend.StandInBackend.err;
import static com.pelvonor.stub.backend.StandInBackend.ok;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.stub.backend.StandInBackend.Call;
import com.pelvonor.stub.backend.StandInBackend.Store;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class ApiHandlers {

    interface Handler {
        Object handle(Call c);

        /** True when the endpoint answers without a login. */
        default boolean isPublic() {
            return false;
        }
    }

    private static Handler open(Handler h) {
        return new Handler() {
            @Override
            public Object handle(Call c) {
                return h.handle(c);
            }

            @Override
            public boolean isPublic() {
                return true;
            }
        };
    }

    private static final Handler PLAIN_OK = c -> ok();

    /** Endpoints whose answer no caller reads beyond "status"/"err_code". */
    private static final String[] PLAIN = {
            "/room/shared",
    };

    static Map<String, Handler> table() {
        Map<String, Handler> t = new HashMap<>();
        for (String path : PLAIN) {
            t.put(path, PLAIN_OK);
        }
        // pages shown in a web view
        for (String path : new String[]{"/user/agreement", "/user/agreement-girl", "/help/index", "/user/invite"}) {
            t.put(path, open(c -> "<html><body><p>" + c.path + "</p></body></html>"));
        }
        t.put("/user/click", open(c -> ok()));
        t.put("/user/is-true-captcha", open(c -> ok()));
        t.put("/user/sms", open(ApiHandlers::sms));
        t.put("/user/login", open(ApiHandlers::login));
        t.put("/user/info", open(UserInfos::answer));
        t.put("/user/update", ApiHandlers::update);
        t.put("/user/set", ApiHandlers::set);
        t.put("/user/locate", ApiHandlers::update);
        t.put("/user-setting/create", c -> {
            c.me.getJSONObject("user_setting").put(c.str("key"), c.num("value"));
            return ok();
        });
        t.put("/avatar/create", ApiHandlers::avatarCreate);
        t.put("/file/sign", ApiHandlers::fileSign);
        t.put("/file/online", c -> {
            JSONObject file = new JSONObject();
            file.put("uid", c.myUid());
            file.put("filename", c.str("filename"));
            c.store.insert("file", file);
            return ok();
        });
        // photos and videos
        t.put("/photo/create", c -> mediaCreate(c, "photo", "photos"));
        t.put("/video/create", c -> mediaCreate(c, "video", "videos"));
        t.put("/photo/delete", c -> mediaDelete(c, "photo"));
        t.put("/video/delete", c -> mediaDelete(c, "video"));
        t.put("/photo/view", c -> mediaView(c, "photo", false));
        t.put("/video/view", c -> mediaView(c, "video", false));
        t.put("/photo/pay", c -> mediaView(c, "photo", true));
        t.put("/video/pay", c -> mediaView(c, "video", true));
        // dynamics and comments
        t.put("/dynamic/create", ApiHandlers::dynamicCreate);
        t.put("/dynamic/view", c -> {
            JSONObject d = c.store.get("dynamic", c.num("id"));
            return d == null ? err("not_found", "动态不存在") : merge(ok(), UserInfos.dynamicView(c, d, c.page()));
        });
        t.put("/dynamic/delete", c -> {
            c.store.removeWhere("dynamic", d -> d.getLongValue("id") == c.num("id") && d.getLongValue("uid") == c.myUid());
            c.store.removeWhere("comment", d -> d.getLongValue("dynamic_id") == c.num("id"));
            return ok();
        });
        t.put("/dynamic/like", ApiHandlers::dynamicLike);
        t.put("/comment/create", ApiHandlers::commentCreate);
        t.put("/dynamic/delete-comment", c -> {
            c.store.removeWhere("comment", d -> d.getLongValue("id") == c.num("id") && d.getLongValue("uid") == c.myUid());
            return ok();
        });
        // follows and black list
        t.put("/user-fav/create", c -> relation(c, "fav", c.num("fuid"), true));
        t.put("/user-fav/delete", c -> relation(c, "fav", c.num("fuid"), false));
        t.put("/user-blacklist/create", c -> relation(c, "black", c.num("uid"), true));
        t.put("/user-blacklist/delete", c -> relation(c, "black", c.num("uid"), false));
        // chat
        t.put("/coin/text", ApiHandlers::chatText);
        t.put("/user/send", ApiHandlers::userSend);
        t.put("/coin/group", ApiHandlers::coinGroup);
        t.put("/chat/read", c -> markRead(c, c.num("to_uid")));
        t.put("/chat/text", c -> markRead(c, c.num("to_uid")));
        t.put("/chat/read-all", c -> markRead(c, 0));
        t.put("/chat/del", c -> hideChat(c, c.num("to_uid") > 0 ? c.num("to_uid") : c.num("uid")));
        t.put("/chat/del-all", c -> hideChat(c, 0));
        t.put("/chat/del-all-text", c -> hideChat(c, c.num("to_uid")));
        t.put("/chat/sort", ApiHandlers::chatSort);
        // gifts and coins
        t.put("/gift-log/create", c -> Profiles.afterGift(c, giftCreate(c)));
        t.put("/gift-log/group", c -> {
            JSONObject answer = ok();
            answer.put("user", coinsOf(c.me));
            JSONObject log = new JSONObject();
            log.put("at", c.now / 1000);
            answer.put("gift_log", log);
            return answer;
        });
        t.put("/user-bag/use", c -> {
            JSONObject answer = ok();
            answer.put("user", coinsOf(c.me));
            return answer;
        });
        t.put("/pay/exchange", ApiHandlers::exchange);
        t.put("/withdraw/create", Money::withdraw);
        t.put("/rank/last-days-money", Money::lastDaysMoney);
        t.put("/task-log/create", Mall::taskLogCreate);
        t.put("/user/get-vip-prize", Mall::vipPrize);
        // payments: orders are kept and stay unpaid
        t.put("/pay/start", c -> {
            JSONObject order = new JSONObject();
            order.put("uid", c.myUid());
            order.putAll(c.params);
            order.put("state", "unpaid");
            c.store.insert("order", order);
            return ok();
        });
        for (String path : new String[]{"/pay/to", "/pay/to-aibei", "/pay/to-qf", "/pay/to-sheng", "/pay/to-tongle"}) {
            t.put(path, c -> err("unpaid", "未支付"));
        }
        // history lists that nothing here fills
        t.put("/game/chat-history", c -> {
            JSONObject answer = ok();
            answer.put("data", new JSONArray());
            return answer;
        });
        Calls.register(t);
        ChatMedia.register(t);
        Staff.register(t);
        // rooms
        t.put("/room/start-live", c -> roomState(c, true));
        t.put("/room/end-live", c -> roomState(c, false));
        t.put("/room/in", ApiHandlers::roomIn);
        t.put("/room/out", c -> {
            JSONObject room = c.store.get("room", c.num("id"));
            if (room != null) {
                room.getJSONArray("users").remove(c.myUid());
                if (room.getLongValue("id") == c.myUid()) {
                    room.put("state", "closed");
                }
                if (room.containsKey("seats")) {
                    seatChange(c, (r, seats) -> {
                        r.getJSONArray("want").remove(c.myUid());
                        seatFlag(seats, seatOf(seats, c.myUid()), "uid", 0);
                    });
                }
            }
            return ok();
        });
        t.put("/room/user-list", ApiHandlers::roomUserList);
        t.put("/room/talk-user-list", ApiHandlers::roomTalkUserList);
        // mic seats and the mic queue
        t.put("/room/want-talk", ApiHandlers::wantTalk);
        t.put("/room/end-want-talk", c -> seatChange(c, (room, seats) -> room.getJSONArray("want").remove(c.num("uid"))));
        t.put("/room/start-talk", ApiHandlers::startTalk);
        t.put("/room/end-talk", c -> seatChange(c, (room, seats) -> endTalk(c, c.num("uid"))));
        t.put("/room/invite-talk", ApiHandlers::inviteTalk);
        t.put("/room/open-seat", c -> seatChange(c, (room, seats) -> seatFlag(seats, c.num("seat"), "close", 0)));
        t.put("/room/close-seat", c -> seatChange(c, (room, seats) -> {
            JSONObject seat = seatFlag(seats, c.num("seat"), "close", 1);
            if (seat != null && seat.getLongValue("uid") != 0) {
                endTalk(c, seat.getLongValue("uid"));
            }
        }));
        t.put("/room/open-mic", c -> seatChange(c, (room, seats) -> seatFlag(seats, c.num("seat"), "mute", 0)));
        t.put("/room/close-mic", c -> seatChange(c, (room, seats) -> seatFlag(seats, c.num("seat"), "mute", 1)));
        t.put("/room/on-talk", c -> seatChange(c, (room, seats) -> seatFlag(seats, seatOf(seats, c.myUid()), "mute", 0)));
        t.put("/room/off-talk", c -> seatChange(c, (room, seats) -> seatFlag(seats, seatOf(seats, c.myUid()), "mute", 1)));
        t.put("/room/open-queue", c -> queue(c, 1));
        t.put("/room/close-queue", c -> queue(c, 0));
        t.put("/room/kick", ApiHandlers::kick);
        t.put("/room/start-video", c -> seatChange(c, (room, seats) -> video(c, room, seats, 1)));
        t.put("/room/end-video", c -> seatChange(c, (room, seats) -> video(c, room, seats, 0)));
        Rooms.table(t);
        t.put("/room/send", c -> roomSend(c, "room_text"));
        t.put("/room/send-bullet", c -> roomSend(c, "bullet"));
        t.put("/room/send-speaker", c -> roomSend(c, "room_speaker"));
        // speed dating: a woman waits to be dated while publishing; a man is shown one who waits
        t.put("/room/start-dating", ApiHandlers::startDating);
        t.put("/room/end-dating", c -> {
            c.store.remove("dating", c.myUid());
            return ok();
        });
        t.put("/room/join-dating", ApiHandlers::joinDating);
        t.put("/room/refuse-dating", c -> {
            JSONObject refused = new JSONObject();
            refused.put("uid", c.myUid());
            refused.put("fuid", c.num("uid"));
            c.store.insert("dating_refused", refused);
            return ok();
        });
        t.put("/room/set-password", c -> {
            JSONObject room = room(c, c.myUid());
            room.put("room_password", c.str("password"));
            room.put("room_lock", "1");
            return ok();
        });
        // drift bottles
        t.put("/bottle/send", ApiHandlers::bottleSend);
        t.put("/bottle/find", ApiHandlers::bottleFind);
        t.put("/bottle/reply", c -> ok());
        t.put("/bottle/index", c -> {
            // DriftBottleActivity reads the counts left today and the scene pictures under "data"
            JSONObject data = new JSONObject();
            data.put("send", bottlesLeft(c, "send"));
            data.put("fishing", bottlesLeft(c, "fishing"));
            for (String scene : new String[]{"white", "night", "fishing_white", "fishing_night", "white_send", "night_send"}) {
                data.put(scene + "_webp", "bottle/" + scene + ".webp");
            }
            JSONObject answer = ok();
            answer.put("data", data);
            return answer;
        });
        t.put("/bottle/list", c -> {
            JSONObject answer = ok();
            answer.put("data", Store.page(c.store.find("bottle", b -> b.getLongValue("uid") == c.myUid()), c.page(), 20));
            return answer;
        });
        t.put("/bottle/delete", c -> {
            c.store.removeWhere("bottle", b -> b.getLongValue("id") == c.num("id") && b.getLongValue("uid") == c.myUid());
            return ok();
        });
        t.put("/bottle/clear", c -> {
            c.store.removeWhere("bottle", b -> b.getLongValue("uid") == c.myUid());
            return ok();
        });
        Profiles.register(t);
        Ranks.register(t);
        Wards.register(t);
        return t;
    }

    /** The gift catalogue the shop offers, and the announcements. */
    static void seed(Store store) {
        String[][] gifts = {{"1", "rose", "10"}, {"2", "heart", "66"}, {"3", "car", "520"}, {"4", "castle", "1314"}};
        for (String[] g : gifts) {
            JSONObject gift = new JSONObject();
            gift.put("id", Long.parseLong(g[0]));
            gift.put("name", g[1]);
            gift.put("filename", "gift/" + g[1] + ".png");
            gift.put("intro", "");
            gift.put("price", Long.parseLong(g[2]));
            gift.put("pack", "0");
            gift.put("combo", true);
            gift.put("send_number", JSON.parseArray("[1,10,99]"));
            store.insert("gift", gift);
        }
        Staff.seed(store);
        Discovery.seed(store);
    }

    // ---- login ----

    static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Sends (keeps) a 4-digit code for the phone; the request is signed with its type's salt (Profiles.smsSalt). */
    private static Object sms(Call c) {
        String phone = c.str("phone");
        if (phone.length() != 11) {
            return err("phone_err", "手机号码不正确");
        }
        if (c.params.containsKey("key") && !md5(Profiles.smsSalt(c.str("type")) + phone + c.str("time")).equalsIgnoreCase(c.str("key"))) {
            return err("sign_err", "请求无效");
        }
        String code = String.format("%04d", c.backend.random.nextInt(10000));
        c.backend.smsCodes.put(phone, code);
        return ok();
    }

    /** Logs in by phone and SMS code (or binds the phone when already logged in), or by a QQ / WeChat token. */
    private static Object login(Call c) {
        String type = c.str("type");
        String key;
        if ("phone".equals(type)) {
            String phone = c.str("phone");
            String sent = c.backend.smsCodes.get(phone);
            if (sent == null || !sent.equals(c.str("ext_token"))) {
                return err("code_err", "验证码错误");
            }
            c.backend.smsCodes.remove(phone);
            if (c.me != null) {
                c.me.put("phone", phone);
                return merge(ok(), c.me);
            }
            key = "phone:" + phone;
        } else if ("qq".equals(type) || "wx".equals(type)) {
            if (c.str("ext_token").isEmpty()) {
                return err("login_err", "登录失败");
            }
            key = type + ":" + c.str("ext_token");
        } else {
            return err("login_err", "登录方式不支持");
        }
        JSONObject user = c.store.first("user", u -> key.equals(u.getString("account")));
        if (user != null && "wx".equals(type)) {
            // a WeChat code signs in once, as WeChat exchanges it once (the account is named by it)
            return err("code_used", "微信授权已失效，请重试");
        }
        if (user == null) {
            long uid = c.store.nextId();
            user = new JSONObject();
            user.put("id", uid);
            user.put("uid", uid);
            user.put("account", key);
            user.put("phone", "phone".equals(type) ? c.str("phone") : "");
            user.put("nickname", "user" + uid);
            user.put("now_nickname", "");
            long gender = c.num("gender");
            user.put("gender", gender == 2 ? 2 : 1);
            user.put("age", 18);
            user.put("avatar", Files.DEFAULT_AVATAR);
            user.put("now_avatar", "");
            user.put("sign", "");
            user.put("introduction", "");
            // the profile fields an account has from the start (screens read them as set); "秘密" is
            // what the profile shows for a height or weight not given
            for (String k : new String[]{"province", "city", "job", "constellation", "background", "room_cover",
                    "room_background", "chat_background", "detail_qq", "detail_wechat", "detail_phone", "detail_love",
                    "detail_sex", "detail_mate", "detail_mate_require"}) {
                user.put(k, "");
            }
            for (String k : new String[]{"detail_height", "detail_weight"}) {
                user.put(k, "秘密");
            }
            user.put("coins", 0);
            user.put("money", 0);
            user.put("rmb", 0);
            user.put("state", 0);
            user.put("is_new", 1);
            user.put("roomid", String.valueOf(uid));
            // per-minute call prices: coins the caller pays, points the one called earns
            user.put("video_chat_price", 60);
            user.put("video_chat_money", 30);
            user.put("voice_chat_price", 30);
            user.put("voice_chat_money", 15);
            user.put("auth", JSON.parseObject("{\"time\":0}"));
            JSONObject setting = new JSONObject();
            for (String s : new String[]{"voice_notice", "vibration_notice", "show_location", "show_inviter",
                    "get_mass_msg", "show_gift_log", "show_send_gift_log", "show_income", "video_online", "voice_online"}) {
                setting.put(s, 1);
            }
            user.put("user_setting", setting);
            user.put("created_at", c.now / 1000);
            c.store.insert("user", user);
        } else {
            user.put("is_new", 0);
        }
        Staff.state(user, c.now);
        String token = md5(user.getLongValue("uid") + ":" + c.backend.random.nextLong());
        user.put("token", token);
        user.put("last_online_at", c.now / 1000);
        c.backend.tokens.put(user.getLongValue("uid"), token);
        JSONObject answer = ok();
        for (String k : new String[]{"uid", "token", "nickname", "avatar", "now_avatar", "state", "gender", "auth",
                "is_new"}) {
            answer.put(k, user.get(k));
        }
        answer.put("salary_at", 0);
        return answer;
    }

    // ---- user info and updates ----

    /** Sets each posted field on the user (EditInformationActivity sends key/value or named fields). */
    private static Object update(Call c) {
        for (Map.Entry<String, String> e : c.params.entrySet()) {
            if (!UserInfos.COMMON.contains(e.getKey()) && !UserInfos.PROTECTED.contains(e.getKey())
                    && !"key".equals(e.getKey()) && !"value".equals(e.getKey())) {
                c.me.put(e.getKey(), e.getValue());
            }
        }
        if (c.params.containsKey("key") && !UserInfos.PROTECTED.contains(c.str("key"))) {
            c.me.put(c.str("key"), c.str("value"));
        }
        return ok();
    }

    /** key/value on a user: the caller's own, or a remark name kept per viewer for another user. */
    private static Object set(Call c) {
        String key = c.str("key");
        long uid = c.num("uid");
        if ("phone".equals(key)) {
            return Profiles.setPhone(c);
        }
        if (key.isEmpty() || UserInfos.PROTECTED.contains(key)) {
            return err("param_err", "参数错误");
        }
        if ("remark_name".equals(key) && uid != c.myUid()) {
            c.me.getJSONObject("user_setting").put("remark_" + uid, c.str("value"));
        } else if (uid > 0 && uid != c.myUid()) {
            // room settings (room_title, ...) are set by the room's owner only
            return err("no_right", "没有权限");
        } else {
            c.me.put(Profiles.field(key), c.str("value"));
        }
        return ok();
    }

    private static Object avatarCreate(Call c) {
        for (String file : c.str("avatars").split("\\|")) {
            if (!file.isEmpty()) {
                JSONObject avatar = new JSONObject();
                avatar.put("uid", c.myUid());
                avatar.put("filename", file);
                c.store.insert("avatar", avatar);
                // no one reviews avatars here: the new one is the user's avatar at once
                c.me.put("now_avatar", file);
                c.me.put("avatar", file);
            }
        }
        return ok();
    }

    /**
     * Upload signing: "fileinfos" names files (joined by '|'); "data" tells per name 1 when the file
     * was reported online (/file/online) and 0 when it is still to be uploaded. With "content" (what
     * AliOSS signs) "data" is the Authorization value that signs that content (Files.sign).
     */
    private static Object fileSign(Call c) {
        JSONObject answer = ok();
        if (c.params.containsKey("content")) {
            answer.put("data", c.backend.files.sign(c.str("content")));
            return answer;
        }
        JSONObject data = new JSONObject();
        for (String file : c.str("fileinfos").split("\\|")) {
            if (!file.isEmpty()) {
                data.put(file, c.store.first("file", f -> file.equals(f.getString("filename"))) != null ? 1 : 0);
            }
        }
        answer.put("data", data);
        return answer;
    }

    // ---- photos, videos ----

    private static Object mediaCreate(Call c, String table, String listParam) {
        String files = c.params.containsKey(listParam) ? c.str(listParam) : c.str("filename");
        for (String file : files.split("\\|")) {
            if (file.isEmpty()) {
                continue;
            }
            JSONObject row = new JSONObject();
            row.put("uid", c.myUid());
            row.put("filename", file);
            row.put("cover", c.params.containsKey("cover_filename") ? c.str("cover_filename") : file);
            row.put("cover_filename", c.str("cover_filename"));
            row.put("length", c.num("length"));
            row.put("price", c.num("price"));
            row.put("public_at", c.now / 1000);
            c.store.insert(table, row);
        }
        return ok();
    }

    private static Object mediaDelete(Call c, String table) {
        int n = c.store.removeWhere(table, r -> r.getLongValue("id") == c.num("id") && r.getLongValue("uid") == c.myUid());
        return n > 0 ? ok() : err("not_found", "不存在");
    }

    /** Viewing one's own or a free item costs nothing; otherwise pay (or paid before) from the viewer's coins. */
    private static Object mediaView(Call c, String table, boolean pay) {
        JSONObject item = c.store.get(table, c.num("id"));
        if (item == null) {
            return err("not_found", "不存在");
        }
        long price = item.getLongValue("price");
        long owner = item.getLongValue("uid");
        boolean paid = owner == c.myUid() || price == 0
                || c.store.first("paid_" + table, r -> r.getLongValue("uid") == c.myUid() && r.getLongValue("item") == item.getLongValue("id")) != null;
        JSONObject coinLog = coinLog(c.me, 0, 0);
        if (!paid && pay) {
            JSONObject transfer = transfer(c, owner, price);
            if (transfer == null) {
                return err("no_coin", "金币不足");
            }
            JSONObject row = new JSONObject();
            row.put("uid", c.myUid());
            row.put("item", item.getLongValue("id"));
            c.store.insert("paid_" + table, row);
            coinLog = transfer;
            paid = true;
        }
        JSONObject answer = ok();
        JSONObject shown = item.clone();
        if (!paid) {
            shown.remove("filename");
        }
        answer.put(table, shown);
        answer.put("coin_log", coinLog);
        return answer;
    }

    // ---- dynamics ----

    private static Object dynamicCreate(Call c) {
        if (c.str("content").isEmpty() && c.str("photos").isEmpty() && c.str("video_url").isEmpty()) {
            return err("param_err", "内容不能为空");
        }
        JSONObject d = new JSONObject();
        d.put("uid", c.myUid());
        d.put("content", c.str("content"));
        d.put("photos", c.str("photos"));
        d.put("url", c.str("video_url"));
        d.put("cover", c.str("video_cover"));
        d.put("length", c.str("video_length"));
        d.put("created_at", c.now / 1000);
        d.put("likes", new JSONArray());
        c.store.insert("dynamic", d);
        return ok();
    }

    private static Object dynamicLike(Call c) {
        JSONObject d = c.store.get("dynamic", c.num("id"));
        if (d == null) {
            return err("not_found", "动态不存在");
        }
        JSONArray likes = d.getJSONArray("likes");
        if (likes.contains(c.myUid())) {
            likes.remove(c.myUid());
        } else {
            likes.add(c.myUid());
        }
        return merge(ok(), UserInfos.dynamicView(c, d, 1));
    }

    private static Object commentCreate(Call c) {
        JSONObject d = c.store.get("dynamic", c.num("created_in_id"));
        if (d == null || c.str("content").isEmpty()) {
            return err("param_err", "评论失败");
        }
        JSONObject comment = new JSONObject();
        comment.put("dynamic_id", d.getLongValue("id"));
        comment.put("uid", c.myUid());
        comment.put("to_uid", c.num("to_uid"));
        comment.put("content", c.str("content"));
        comment.put("created_at", c.now / 1000);
        c.store.insert("comment", comment);
        return merge(ok(), UserInfos.commentView(c, comment));
    }

    // ---- follows, black list ----

    private static Object relation(Call c, String table, long other, boolean add) {
        if (other <= 0 || other == c.myUid() || c.store.get("user", other) == null) {
            return err("param_err", "用户不存在");
        }
        c.store.removeWhere(table, r -> r.getLongValue("uid") == c.myUid() && r.getLongValue("fuid") == other);
        if (add) {
            JSONObject row = new JSONObject();
            row.put("uid", c.myUid());
            row.put("fuid", other);
            row.put("created_at", c.now / 1000);
            c.store.insert(table, row);
        }
        return ok();
    }

    static boolean related(Store store, String table, long uid, long fuid) {
        return store.first(table, r -> r.getLongValue("uid") == uid && r.getLongValue("fuid") == fuid) != null;
    }

    // ---- chat ----

    /** A private message: kept, answered as "msg", and delivered through the broker to both users' topics. */
    private static Object chatText(Call c) {
        long to = c.num("to_uid");
        JSONObject other = c.store.get("user", to);
        if (other == null || to == c.myUid()) {
            return err("param_err", "用户不存在");
        }
        if (related(c.store, "black", to, c.myUid())) {
            return err("in_black", "对方已将你拉黑");
        }
        JSONObject data = new JSONObject();
        String content = c.str("content");
        JSONObject parsed = content.startsWith("{") ? JSON.parseObject(content) : null;
        if (parsed != null && parsed.containsKey("type")) {
            // a voice message: {"type":"audio","url":..,"duration":..}
            data.putAll(parsed);
            data.put("data_type", parsed.getString("type"));
        } else {
            data.put("data_type", "text");
            data.put("content", content);
        }
        JSONObject msg = message(c, other, "text", data);
        c.store.insert("chat_text", msg);
        c.backend.publish(StandInBackend.userTopic(to), msg);
        c.backend.publish(StandInBackend.userTopic(c.myUid()), msg);
        JSONObject answer = ok();
        answer.put("msg", msg);
        return answer;
    }

    static JSONObject message(Call c, JSONObject other, String type, JSONObject data) {
        JSONObject msg = new JSONObject(true);
        long id = c.store.nextId();
        msg.put("id", id);
        msg.put("type", type);
        msg.put("msg_id", "m" + id);
        msg.put("chat_text_id", String.valueOf(id));
        msg.put("uid", String.valueOf(c.myUid()));
        msg.put("to_uid", String.valueOf(other.getLongValue("uid")));
        msg.put("nickname", c.me.getString("nickname"));
        msg.put("avatar", c.me.getString("avatar"));
        msg.put("to_nickname", other.getString("nickname"));
        msg.put("to_avatar", other.getString("avatar"));
        msg.put("created_at_ms", String.valueOf(c.now));
        msg.put("data", data);
        return msg;
    }

    /** Signals such as "typing" go to the other user only and are not kept. */
    private static Object userSend(Call c) {
        JSONObject other = c.store.get("user", c.num("to_uid"));
        if (other == null) {
            return err("param_err", "用户不存在");
        }
        JSONObject data = new JSONObject();
        data.put("content", c.str("content"));
        JSONObject msg = message(c, other, c.str("type"), data);
        c.backend.publish(StandInBackend.userTopic(other.getLongValue("uid")), msg);
        return ok();
    }

    /** A mass message: sent to every other user who has not black-listed the sender. */
    private static Object coinGroup(Call c) {
        JSONArray to = new JSONArray();
        for (JSONObject other : c.store.find("user", u -> u.getLongValue("uid") != c.myUid()
                && !related(c.store, "black", u.getLongValue("uid"), c.myUid()))) {
            JSONObject data = new JSONObject();
            data.put("data_type", "text");
            data.put("content", c.str("content"));
            JSONObject msg = message(c, other, "text", data);
            c.store.insert("chat_text", msg);
            c.backend.publish(StandInBackend.userTopic(other.getLongValue("uid")), msg);
            to.add(other.getString("uid"));
        }
        JSONObject answer = ok();
        answer.put("to_uid", to);
        answer.put("content", c.str("content"));
        return answer;
    }

    private static Object markRead(Call c, long other) {
        for (JSONObject m : c.store.find("chat_text", m -> m.getLongValue("to_uid") == c.myUid()
                && (other == 0 || m.getLongValue("uid") == other))) {
            m.put("read", 1);
        }
        return ok();
    }

    /** Deleting a conversation hides its messages from the caller only. */
    private static Object hideChat(Call c, long other) {
        for (JSONObject m : c.store.find("chat_text", m -> UserInfos.between(m, c.myUid(), other))) {
            m.put("hidden_" + c.myUid(), 1);
        }
        return ok();
    }

    private static Object chatSort(Call c) {
        JSONObject setting = c.me.getJSONObject("user_setting");
        int sort = c.num("is_top") > 0 ? (int) (c.now / 1000) : 0;
        setting.put("sort_" + c.num("to_uid"), sort);
        JSONObject answer = ok();
        answer.put("sort", sort);
        answer.put("updated_at", c.now / 1000);
        return answer;
    }

    // ---- coins and gifts ----

    static JSONObject coinsOf(JSONObject user) {
        JSONObject coins = new JSONObject();
        coins.put("coins", user.getLongValue("coins"));
        coins.put("income", user.getLongValue("money"));
        coins.put("money", user.getLongValue("money"));
        return coins;
    }

    static JSONObject coinLog(JSONObject user, long coins, long money) {
        JSONObject log = new JSONObject();
        log.put("uid", user.getLongValue("uid"));
        log.put("coins", coins);
        log.put("money", money);
        log.put("has_coins", user.getLongValue("coins"));
        log.put("has_money", user.getLongValue("money"));
        return log;
    }

    /** Moves price coins from the caller to the other user's money; null when the caller has too few. */
    static JSONObject transfer(Call c, long to, long price) {
        if (c.me.getLongValue("coins") < price) {
            return null;
        }
        c.me.put("coins", c.me.getLongValue("coins") - price);
        JSONObject other = c.store.get("user", to);
        if (other != null) {
            other.put("money", other.getLongValue("money") + price);
            Money.earned(c, other, price);
        }
        JSONObject log = coinLog(c.me, -price, 0);
        log.put("to_uid", to);
        log.put("created_at", c.now / 1000);
        log.put("type_text", Money.label(c.path) + "，付给");
        c.store.insert("coin_log", log.clone());
        return log;
    }

    /**
     * Sends a gift, paid with coins or, with created_from=bag, taken from the bag (then nothing is
     * earned); to_uid 0 with a car's id buys the car. A gift in a room (roomid) is told to the room,
     * another is a chat message to its receiver.
     */
    private static Object giftCreate(Call c) {
        String[] car = c.num("to_uid") == 0 ? Mall.car(c.num("gift_id")) : null;
        if (car != null) {
            return Mall.buyCar(c, car, Math.max(1, c.num("number")));
        }
        JSONObject gift = c.store.get("gift", c.num("gift_id"));
        long number = Math.max(1, c.num("number"));
        if (gift == null) {
            return err("param_err", "礼物不存在");
        }
        boolean fromBag = "bag".equals(c.str("created_from"));
        long paid = fromBag ? 0 : gift.getLongValue("price") * number;
        JSONObject log = fromBag ? Gifts.takeFromBag(c, gift, number) : transfer(c, c.num("to_uid"), paid);
        if (log == null) {
            return fromBag ? err("no_gift", "背包礼物不足") : err("no_coin", "金币不足，请充值");
        }
        log.put("updated_at", c.now / 1000);
        log.put("msg", "");
        JSONObject row = new JSONObject();
        row.put("uid", c.myUid());
        row.put("to_uid", c.num("to_uid"));
        row.put("gift_id", gift.getLongValue("id"));
        row.put("number", number);
        row.put("coins", paid);
        row.put("roomid", c.num("roomid"));
        row.put("created_at", c.now / 1000);
        c.store.insert("gift_log", row);
        JSONObject answer = ok();
        answer.put("coin_log", log);
        answer.put("gift_log", Gifts.roomGiftLog(c, row, gift));
        JSONObject other = c.store.get("user", c.num("to_uid"));
        if (other != null) {
            log.put("to_uid_income", other.getLongValue("money"));
            log.put("to_uid_has_coins", other.getLongValue("coins"));
        }
        if (c.num("roomid") > 0) {
            Gifts.publishRoom(c, c.num("roomid"), answer);
        } else if (other != null) {
            JSONObject data = Gifts.chatData(gift, number, log, other, coinLog(other, 0, paid));
            JSONObject msg = message(c, other, "text", data);
            c.store.insert("chat_text", msg);
            c.backend.publish(StandInBackend.userTopic(other.getLongValue("uid")), msg);
            answer.put("msg", msg);
        }
        return answer;
    }

    /** Money earned turns into coins one for one. */
    private static Object exchange(Call c) {
        long money = c.num("money");
        if (money <= 0 || money > c.me.getLongValue("money")) {
            return err("no_money", "余额不足");
        }
        c.me.put("money", c.me.getLongValue("money") - money);
        c.me.put("coins", c.me.getLongValue("coins") + money);
        JSONObject answer = ok();
        answer.put("msg", "兑换成功");
        answer.put("coins", c.me.getLongValue("coins"));
        answer.put("money", c.me.getLongValue("money"));
        return answer;
    }

    // ---- rooms ----

    static JSONObject room(Call c, long owner) {
        JSONObject room = c.store.get("room", owner);
        if (room == null) {
            room = new JSONObject();
            room.put("id", owner);
            room.put("state", "closed");
            room.put("room_type", "voice");
            room.put("room_lock", "0");
            room.put("room_password", "");
            room.put("users", new JSONArray());
            c.store.insert("room", room);
        }
        return room;
    }

    private static Object roomState(Call c, boolean live) {
        JSONObject room = room(c, c.myUid());
        room.put("state", live ? "live" : "closed");
        if (c.params.containsKey("room_type")) {
            room.put("room_type", c.str("room_type"));
        }
        JSONObject msg = new JSONObject();
        msg.put("type", live ? "start_live" : "room_end_live");
        msg.put("room_id", String.valueOf(c.myUid()));
        msg.put("msg_id", "r" + c.store.nextId());
        JSONObject data = new JSONObject();
        data.put("user", UserInfos.brief(c.me));
        msg.put("data", data);
        c.backend.publish(StandInBackend.roomTopic(c.myUid()), msg);
        JSONObject answer = ok();
        answer.put("msg", msg);
        return answer;
    }

    private static Object roomIn(Call c) {
        long id = c.num("id");
        JSONObject owner = c.store.get("user", id);
        if (owner == null) {
            return err("room_404", "房间不存在");
        }
        JSONObject room = room(c, id);
        Object refused = Rooms.refuseEntry(c, room);
        if (refused != null) {
            return refused;
        }
        if (id == c.myUid()) {
            // the owner opens the room: a live room when entering to go live, else a voice room, open at once
            room.put("room_type", c.params.containsKey("room_type") ? c.str("room_type") : "voice");
            if ("voice".equals(room.getString("room_type"))) {
                room.put("state", "live");
            }
        }
        if (!room.getJSONArray("users").contains(c.myUid())) {
            room.getJSONArray("users").add(c.myUid());
        }
        Discovery.entered(c, id);
        JSONObject answer = merge(ok(), UserInfos.brief(owner));
        answer.put("id", id);
        answer.put("in_room", room.getJSONArray("users").size());
        answer.put("room_type", room.getString("room_type"));
        answer.put("room_lock", room.getString("room_lock"));
        // the room's settings are the owner's (set with /user/set); a title defaults to the nickname
        answer.put("room_title", owner.containsKey("room_title") ? owner.getString("room_title") : owner.getString("nickname"));
        for (String k : new String[]{"room_notice", "room_background", "room_cover"}) {
            answer.put(k, owner.containsKey(k) ? owner.getString(k) : "");
        }
        answer.put("is_fav", related(c.store, "fav", c.myUid(), id));
        JSONArray topics = new JSONArray();
        topics.add(StandInBackend.roomTopic(id));
        answer.put("room_chat_topic", topics);
        // what each member publishes as, and the owner's stream the audience plays
        answer.put("stream_id", streamId(id, c.myUid()));
        answer.put("room_stream_id", streamId(id, id));
        answer.put("like_count", String.valueOf(room.getLongValue("like_count")));
        answer.put("room_msg_history", Rooms.list(room, "history"));
        answer.put("room_icon_list", Rooms.ICONS);
        return answer;
    }

    /** Number of mic seats in a voice room. */
    private static final int SEAT_COUNT = 8;

    /** The room's seats (1..8, each with its uid, or 0, and its mute, close and video flags), made on first use. */
    private static JSONArray seats(JSONObject room) {
        if (!room.containsKey("seats")) {
            JSONArray seats = new JSONArray();
            for (int i = 1; i <= SEAT_COUNT; i++) {
                JSONObject seat = new JSONObject();
                seat.put("seat", i);
                seat.put("uid", 0L);
                seat.put("mute", 0);
                seat.put("close", 0);
                seat.put("video", 0);
                seats.add(seat);
            }
            room.put("seats", seats);
            room.put("want", new JSONArray());
            room.put("queue", 0);
        }
        return room.getJSONArray("seats");
    }

    /** The seat a user is on, or 0. */
    private static long seatOf(JSONArray seats, long uid) {
        for (int i = 0; i < seats.size(); i++) {
            if (seats.getJSONObject(i).getLongValue("uid") == uid) {
                return seats.getJSONObject(i).getIntValue("seat");
            }
        }
        return 0;
    }

    /** Sets one flag of a seat; answers the seat, or null when there is no such seat. */
    private static JSONObject seatFlag(JSONArray seats, long seat, String key, long value) {
        if (seat < 1 || seat > seats.size()) {
            return null;
        }
        JSONObject s = seats.getJSONObject((int) seat - 1);
        s.put(key, value);
        if ("uid".equals(key)) {
            s.put("mute", 0);
            s.put("video", 0);
        }
        return s;
    }

    private static String streamId(long roomId, long uid) {
        return "room-" + roomId + "-" + uid;
    }

    /** A user as the seat list shows one (the app matches talk users to seats by "id"). */
    private static JSONObject talkUser(Call c, long uid) {
        JSONObject u = UserInfos.brief(c.store.get("user", uid));
        u.put("id", uid);
        u.put("uid", uid);
        for (String k : new String[]{"nickname", "avatar"}) {
            if (u.getString(k) == null) {
                u.put(k, "");
            }
        }
        // the guard the user holds over the room's owner
        u.put("ward_data", Wards.wardData(c, uid, c.num("id")));
        return u;
    }

    /** The room's seats, the users on them, the mic queue and whether its owner is live, as TalkUserList reads them. */
    private static JSONObject talkUserList(Call c, long roomId) {
        JSONObject room = c.store.get("room", roomId);
        JSONObject data = new JSONObject();
        JSONArray seatList = new JSONArray();
        JSONArray talk = new JSONArray();
        JSONArray want = new JSONArray();
        if (room != null) {
            for (Object o : seats(room)) {
                JSONObject seat = ((JSONObject) o).clone();
                long uid = seat.getLongValue("uid");
                seat.put("stream_id", uid == 0 ? "" : streamId(roomId, uid));
                // the seat's own "user" is left out: the app's parser cannot build SeatData.User
                // (an inner class of an inner class); it finds the seat's user in talk_user by id
                if (uid != 0) {
                    talk.add(talkUser(c, uid));
                }
                seatList.add(seat);
            }
            for (Object uid : room.getJSONArray("want")) {
                want.add(talkUser(c, ((Number) uid).longValue()));
            }
        }
        data.put("queue", room == null ? 0 : room.getIntValue("queue"));
        data.put("seat_list_data", seatList);
        data.put("talk_user", talk);
        data.put("talk_user_count", talk.size());
        data.put("want_talk_user", want);
        data.put("want_talk_user_count", want.size());
        data.put("master_online", room != null && "live".equals(room.getString("state")) ? 1 : 0);
        data.put("master_video", room != null && room.getIntValue("master_video") == 1 ? "1" : "0");
        return data;
    }

    private static Object roomTalkUserList(Call c) {
        JSONObject answer = ok();
        answer.put("data", talkUserList(c, c.num("id")));
        return answer;
    }

    /** Sends a room message of this type to everyone in the room, the way the other room events go. */
    private static JSONObject publishRoom(Call c, long roomId, String type, Object data) {
        JSONObject msg = new JSONObject();
        msg.put("type", type);
        msg.put("room_id", String.valueOf(roomId));
        msg.put("msg_id", "r" + c.store.nextId());
        msg.put("data", data);
        c.backend.publish(StandInBackend.roomTopic(roomId), msg);
        return msg;
    }

    interface SeatEdit {
        void edit(JSONObject room, JSONArray seats);
    }

    /**
     * Applies a change to the seats of the room "id", tells the room the new seat list, and answers
     * it (the start/end talk callers read it from the top of the answer).
     */
    private static Object seatChange(Call c, SeatEdit edit) {
        long roomId = c.num("id");
        if (c.store.get("user", roomId) == null) {
            return err("room_closed", "房间不存在");
        }
        JSONObject room = room(c, roomId);
        edit.edit(room, seats(room));
        JSONObject list = talkUserList(c, roomId);
        publishRoom(c, roomId, "room_talk_user_list", list);
        return merge(ok(), list);
    }

    /** Takes a user off their seat; when someone else does it, the room hears that they were taken off. */
    private static void endTalk(Call c, long uid) {
        long roomId = c.num("id");
        JSONArray seats = seats(room(c, roomId));
        long seat = seatOf(seats, uid);
        if (seat == 0) {
            return;
        }
        seatFlag(seats, seat, "uid", 0);
        if (uid != c.myUid()) {
            JSONObject data = new JSONObject();
            data.put("to_user", talkUser(c, uid));
            data.put("msg", "已被抱下麦");
            data.put("to_user_msg", "你已被" + c.me.getString("nickname") + "抱下麦");
            JSONObject detail = new JSONObject();
            detail.put("title", "下麦通知");
            detail.put("confirm", "确定");
            data.put("msg_detail", detail);
            publishRoom(c, roomId, "end_talk", data);
        }
    }

    /** Turns the caller's video on a seat on or off; the owner's is the room's master video. */
    private static void video(Call c, JSONObject room, JSONArray seats, int on) {
        if (room.getLongValue("id") == c.myUid()) {
            room.put("master_video", on);
        } else {
            seatFlag(seats, seatOf(seats, c.myUid()), "video", on);
        }
    }

    /** Joins the room's mic queue. */
    private static Object wantTalk(Call c) {
        long roomId = c.num("id");
        if (c.store.get("user", roomId) == null) {
            return err("room_closed", "房间不存在");
        }
        long uid = c.params.containsKey("uid") ? c.num("uid") : c.myUid();
        JSONObject room = room(c, roomId);
        JSONArray seats = seats(room);
        if (seatOf(seats, uid) != 0) {
            return err("in_talk", "你已经在麦上");
        }
        JSONArray want = room.getJSONArray("want");
        if (want.contains(uid)) {
            return err("wait", "你已在排麦中");
        }
        want.add(uid);
        publishRoom(c, roomId, "room_talk_user_list", talkUserList(c, roomId));
        JSONObject answer = ok();
        answer.put("msg", "");
        return answer;
    }

    /** Puts a user on the seat asked for, or on the first open one, and off the mic queue. */
    private static Object startTalk(Call c) {
        long roomId = c.num("id");
        long uid = c.params.containsKey("uid") ? c.num("uid") : c.myUid();
        if (c.store.get("user", roomId) == null) {
            return err("room_closed", "房间不存在");
        }
        JSONArray seats = seats(room(c, roomId));
        long seat = c.num("seat");
        if (seat == 0) {
            seat = seatOf(seats, uid);
            for (int i = 0; seat == 0 && i < seats.size(); i++) {
                JSONObject s = seats.getJSONObject(i);
                if (s.getLongValue("uid") == 0 && s.getIntValue("close") == 0) {
                    seat = s.getIntValue("seat");
                }
            }
            if (seat == 0) {
                return err("seat_full", "麦位已满");
            }
        } else if (seat < 1 || seat > seats.size()) {
            return err("param_err", "麦位不存在");
        } else {
            JSONObject s = seats.getJSONObject((int) seat - 1);
            if (s.getIntValue("close") == 1) {
                return err("seat_closed", "该麦位已封闭");
            }
            if (s.getLongValue("uid") != 0 && s.getLongValue("uid") != uid) {
                return err("seat_used", "该麦位已有人");
            }
        }
        final long to = seat;
        Object answer = seatChange(c, (room, s) -> {
            room.getJSONArray("want").remove(uid);
            if (seatOf(s, uid) != to) {
                seatFlag(s, seatOf(s, uid), "uid", 0);
                seatFlag(s, to, "uid", uid);
                s.getJSONObject((int) to - 1).put("video", "1".equals(c.str("video")) ? 1 : 0);
            }
        });
        ((JSONObject) answer).put("stream_id", streamId(roomId, uid));
        return answer;
    }

    /** Tells the room that a user is invited onto a seat; the invited user takes it with start-talk. */
    private static Object inviteTalk(Call c) {
        long roomId = c.num("id");
        if (c.store.get("user", roomId) == null) {
            return err("room_closed", "房间不存在");
        }
        JSONObject data = new JSONObject();
        data.put("uid", c.num("uid"));
        data.put("seat", c.num("seat"));
        data.put("user", talkUser(c, c.myUid()));
        publishRoom(c, roomId, "room_invite_mic", data);
        return ok();
    }

    private static Object queue(Call c, int open) {
        long roomId = c.num("id");
        if (c.store.get("user", roomId) == null) {
            return err("room_closed", "房间不存在");
        }
        room(c, roomId);
        seats(c.store.get("room", roomId));
        c.store.get("room", roomId).put("queue", open);
        publishRoom(c, roomId, open == 1 ? "open_queue" : "close_queue", new JSONObject());
        return ok();
    }

    /** Puts a user out of the room: off their seat and the mic queue, and the room hears it. */
    private static Object kick(Call c) {
        long roomId = c.num("id");
        long uid = c.num("uid");
        if (c.store.get("user", roomId) == null) {
            return err("room_closed", "房间不存在");
        }
        JSONObject room = room(c, roomId);
        if (!Rooms.canManage(room, c.myUid(), uid)) {
            return err("no_right", "没有权限");
        }
        Rooms.list(room, "kicked").add(uid);
        room.getJSONArray("users").remove(uid);
        Object answer = seatChange(c, (r, seats) -> {
            r.getJSONArray("want").remove(uid);
            endTalk(c, uid);
        });
        JSONObject data = new JSONObject();
        data.put("user", talkUser(c, uid));
        data.put("text", "被踢出房间");
        publishRoom(c, roomId, "room_kick", data);
        return answer;
    }

    private static JSONArray datingTopics(long uid) {
        JSONArray topics = new JSONArray();
        topics.add("dating/" + uid);
        return topics;
    }

    private static Object startDating(Call c) {
        JSONObject dating = new JSONObject();
        dating.put("id", c.myUid());
        dating.put("stream_id", "dating-" + c.myUid());
        c.store.insert("dating", dating);
        JSONObject answer = ok();
        answer.put("stream_id", dating.getString("stream_id"));
        answer.put("mic", "1");
        answer.put("room_chat_server", c.backend.brokerAddress());
        answer.put("dating_server_topic", datingTopics(c.myUid()));
        answer.put("dating_ann", "");
        JSONObject home = new JSONObject();
        Calls.putDatingStats(c, home);
        home.put("data", new JSONArray());
        answer.put("home_user_list", home);
        return answer;
    }

    /** One of the women waiting (none the caller refused), or no-dating with the rooms that are live. */
    private static Object joinDating(Call c) {
        List<JSONObject> waiting = c.store.find("dating", d -> d.getLongValue("id") != c.myUid()
                && c.store.first("dating_refused", r -> r.getLongValue("uid") == c.myUid()
                && r.getLongValue("fuid") == d.getLongValue("id")) == null);
        JSONObject answer = ok();
        if (waiting.isEmpty()) {
            answer.put("action", "room/no-dating");
            answer.put("msg", "");
            answer.put("intro", "");
            JSONArray live = new JSONArray();
            for (JSONObject room : c.store.find("room", r -> "live".equals(r.getString("state")))) {
                JSONObject owner = c.store.get("user", room.getLongValue("id"));
                if (owner != null) {
                    JSONObject item = UserInfos.brief(owner);
                    item.put("room_cover", owner.containsKey("room_cover") ? owner.getString("room_cover") : "");
                    live.add(item);
                }
            }
            answer.put("live_list", live);
            return answer;
        }
        JSONObject dating = waiting.get(c.backend.random.nextInt(waiting.size()));
        JSONObject girl = c.store.get("user", dating.getLongValue("id"));
        Calls.datingViewed(c, girl.getLongValue("uid"));
        merge(answer, UserInfos.brief(girl));
        answer.put("id", String.valueOf(girl.getLongValue("uid")));
        answer.put("home_id", girl.getLongValue("uid"));
        answer.put("is_fav", related(c.store, "fav", c.myUid(), girl.getLongValue("uid")) ? 1 : 0);
        answer.put("video_chat_price", girl.getLongValue("video_chat_price"));
        answer.put("dating_cover", girl.getString("avatar"));
        answer.put("room_enter_cover", "");
        answer.put("dating_play_url", c.backend.baseUrl() + "/dating/" + dating.getString("stream_id"));
        answer.put("mic", "1");
        answer.put("room_chat_server", c.backend.brokerAddress());
        answer.put("dating_server_topic", datingTopics(girl.getLongValue("uid")));
        answer.put("dating_loading_time", 1000);
        answer.put("dating_next_time", 30);
        return answer;
    }

    private static Object roomUserList(Call c) {
        JSONObject room = c.store.get("room", c.num("id"));
        JSONArray list = new JSONArray();
        if (room != null) {
            for (Object uid : room.getJSONArray("users")) {
                JSONObject u = c.store.get("user", ((Number) uid).longValue());
                if (u != null) {
                    list.add(UserInfos.brief(u));
                }
            }
        }
        JSONObject answer = ok();
        answer.put("count", list.size());
        answer.put("data", list);
        return answer;
    }

    private static Object roomSend(Call c, String type) {
        // the horn (send-speaker) names the room "roomid"
        long id = c.params.containsKey("roomid") ? c.num("roomid") : c.num("id");
        JSONObject room = c.store.get("room", id);
        if (room != null && Rooms.list(room, "shut_up").contains(c.myUid())) {
            return err("shut_up", "你已被禁言");
        }
        boolean broadcast = "bullet".equals(type) && "broadcast".equals(c.str("type"));
        long price = "room_speaker".equals(type) ? Rooms.SPEAKER_PRICE
                : broadcast ? Rooms.BROADCAST_BULLET_PRICE : "bullet".equals(type) ? Rooms.BULLET_PRICE : 0;
        if (c.me.getLongValue("coins") < price) {
            return err("no_coin", "金币不足，请充值");
        }
        if (price > 0) {
            c.me.put("coins", c.me.getLongValue("coins") - price);
            JSONObject log = coinLog(c.me, -price, 0);
            log.put("created_at", c.now / 1000);
            log.put("type_text", "room_speaker".equals(type) ? "喇叭" : "飞屏");
            c.store.insert("coin_log", log);
        }
        JSONObject msg = new JSONObject();
        msg.put("type", type);
        msg.put("room_id", String.valueOf(id));
        msg.put("msg_id", "r" + c.store.nextId());
        // text rows read the sender from "user", bullets and the horn also the text from "msg"
        JSONObject user = UserInfos.brief(c.me);
        user.put("in_room", String.valueOf(id));
        JSONObject text = new JSONObject();
        text.put("content", c.str("content"));
        JSONObject data = new JSONObject();
        data.put("user", user);
        data.put("msg", text);
        data.put("content", c.str("content"));
        data.put("to_uid", c.num("to_uid"));
        data.put("created_at", c.now / 1000);
        msg.put("data", data);
        if (room != null && "room_text".equals(type)) {
            Rooms.remember(room, msg);
        }
        if (broadcast) {
            for (JSONObject open : c.store.find("room", r -> r.getLongValue("id") == id || "live".equals(r.getString("state")))) {
                c.backend.publish(StandInBackend.roomTopic(open.getLongValue("id")), msg);
            }
        } else {
            c.backend.publish(StandInBackend.roomTopic(id), msg);
        }
        JSONObject answer = ok();
        answer.put("data", data);
        answer.put("has_coins", c.me.getLongValue("coins"));
        return answer;
    }

    // ---- bottles ----

    /** The bottles a user may throw, and fish, each day. */
    private static final int BOTTLES_A_DAY = 10;

    /** What is left today of the user's throws ("send") or fishings ("fishing"). */
    private static long bottlesLeft(Call c, String kind) {
        long today = Ranks.dayStart(c.now);
        return BOTTLES_A_DAY - c.store.find("bottle_use", u -> u.getLongValue("uid") == c.myUid()
                && kind.equals(u.getString("kind")) && u.getLongValue("created_at") >= today).size();
    }

    /** Takes one of today's throws or fishings; false when none is left. */
    private static boolean useBottle(Call c, String kind) {
        if (bottlesLeft(c, kind) <= 0) {
            return false;
        }
        JSONObject use = new JSONObject();
        use.put("uid", c.myUid());
        use.put("kind", kind);
        use.put("created_at", c.now);
        c.store.insert("bottle_use", use);
        return true;
    }

    private static Object bottleSend(Call c) {
        if (c.str("content").isEmpty()) {
            return err("param_err", "内容不能为空");
        }
        if (!useBottle(c, "send")) {
            return err("no_chance", "今天的机会已经用完了，明天再来吧");
        }
        JSONObject bottle = new JSONObject();
        bottle.put("uid", c.myUid());
        bottle.put("content", c.str("content"));
        // MyBottle reads the time in milliseconds
        bottle.put("created_at", c.now);
        c.store.insert("bottle", bottle);
        return ok();
    }

    /** Fishes a bottle thrown by someone else, or answers that the sea is empty. */
    private static Object bottleFind(Call c) {
        if (!useBottle(c, "fishing")) {
            return err("no_chance", "今天的机会已经用完了，明天再来吧");
        }
        List<JSONObject> bottles = c.store.find("bottle", b -> b.getLongValue("uid") != c.myUid()
                && !related(c.store, "black", b.getLongValue("uid"), c.myUid()));
        if (bottles.isEmpty()) {
            return err("no_bottle", "什么也没捞到");
        }
        JSONObject bottle = bottles.get(c.backend.random.nextInt(bottles.size()));
        JSONObject answer = ok();
        answer.put("id", String.valueOf(bottle.getLongValue("id")));
        answer.put("content", bottle.getString("content"));
        answer.put("user", UserInfos.brief(c.store.get("user", bottle.getLongValue("uid"))));
        return answer;
    }

    static JSONObject merge(JSONObject into, JSONObject from) {
        for (Map.Entry<String, Object> e : from.entrySet()) {
            if (!"status".equals(e.getKey())) {
                into.put(e.getKey(), e.getValue());
            }
        }
        return into;
    }
}
