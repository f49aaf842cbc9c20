/*
 * Stands in for the app's backend guards ("ward") for StandInBackend and UserInfos: the guard
 * pages shown in ProtectOpenWebView (/ward/create without a level: choose whom to guard;
 * /ward/index: guard the to_uid user), which offer the levels and call the app's "APPJs" bridge
 * (LKJSObject.createAction: "ward/user" to choose a friend, "ward/create" to open a guard);
 * /ward/create with a level, which opens or extends a guard for its coins; and ward_list (who
 * guards the user), to_ward_list (whom the user guards) and their counts. The levels are small
 * plain data.
 */
package com.pelvonor.stub.backend;

import static com.pelvonor.stub.backend.StandInBackend.err;
import static com.pelvonor.stub.backend.StandInBackend.ok;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.stub.backend.StandInBackend.Call;
import com.pelvonor.stub.backend.StandInBackend.Store;

import java.util.List;
import java.util.Map;

final class Wards {

    /** The levels: {level, name, coins for each 30 days}. */
    private static final String[][] LEVELS = {{"1", "白银守护", "300"}, {"2", "黄金守护", "1000"}, {"3", "王者守护", "3000"}};
    private static final long DAYS = 30;

    private Wards() {
    }

    static void register(Map<String, ApiHandlers.Handler> t) {
        t.put("/ward/create", c -> c.params.containsKey("level") ? create(c) : page(c, c.store.get("user", c.num("to_uid"))));
        t.put("/ward/index", c -> page(c, c.store.get("user", c.num("to_uid"))));
    }

    static void infos(Map<String, UserInfos.Info> table) {
        table.put("ward_list", (c, t) -> list(c, t, false));
        table.put("to_ward_list", (c, t) -> list(c, t, true));
        table.put("ward_count", (c, t) -> String.valueOf(guards(c, t, false).size()));
        table.put("to_ward_count", (c, t) -> String.valueOf(guards(c, t, true).size()));
    }

    /** The guards in force: those of the user (guarding) or those guarding the user. */
    private static List<JSONObject> guards(Call c, JSONObject user, boolean guarding) {
        long uid = user == null ? 0 : user.getLongValue("uid");
        return c.store.find("ward", w -> w.getLongValue(guarding ? "uid" : "to_uid") == uid
                && w.getLongValue("end_at") > c.now / 1000);
    }

    private static JSONArray list(Call c, JSONObject user, boolean guarding) {
        JSONArray list = new JSONArray();
        for (JSONObject ward : Store.page(guards(c, user, guarding), c.page(), 20)) {
            JSONObject row = UserInfos.brief(c.store.get("user", ward.getLongValue(guarding ? "to_uid" : "uid")));
            row.put("ward_data", wardData(ward, c.now));
            list.add(row);
        }
        return list;
    }

    /** The guard's level, name and days left, as Ward_data reads them. */
    private static JSONObject wardData(JSONObject ward, long now) {
        JSONObject data = new JSONObject();
        String level = ward == null ? "0" : ward.getString("level");
        data.put("level", level);
        data.put("name", ward == null ? "" : LEVELS[Integer.parseInt(level) - 1][1]);
        data.put("end_day", ward == null ? "" : String.valueOf((ward.getLongValue("end_at") - now / 1000 + 86399) / 86400));
        return data;
    }

    /** The guard uid holds over the user toUid (level "0" when none). */
    static JSONObject wardData(Call c, long uid, long toUid) {
        return wardData(c.store.first("ward", w -> w.getLongValue("uid") == uid && w.getLongValue("to_uid") == toUid
                && w.getLongValue("end_at") > c.now / 1000), c.now);
    }

    /** Opens (or extends, at the level now chosen) the caller's guard over to_uid for number times 30 days. */
    private static Object create(Call c) {
        JSONObject to = c.store.get("user", c.num("to_uid"));
        int level = (int) c.num("level");
        long number = c.num("number");
        if (to == null || to == c.me) {
            return err("param_err", "请选择守护对象");
        }
        if (level < 1 || level > LEVELS.length || number < 1) {
            return err("param_err", "请选择守护等级");
        }
        JSONObject log = ApiHandlers.transfer(c, to.getLongValue("uid"), Long.parseLong(LEVELS[level - 1][2]) * number);
        if (log == null) {
            return err("no_coin", "金币不足，请充值");
        }
        JSONObject ward = c.store.first("ward", w -> w.getLongValue("uid") == c.myUid() && w.getLongValue("to_uid") == to.getLongValue("uid"));
        if (ward == null) {
            ward = new JSONObject();
            ward.put("uid", c.myUid());
            ward.put("to_uid", to.getLongValue("uid"));
            c.store.insert("ward", ward);
        }
        ward.put("level", String.valueOf(level));
        ward.put("end_at", Math.max(ward.getLongValue("end_at"), c.now / 1000) + number * DAYS * 86400);
        JSONObject answer = ok();
        answer.put("coin_log", log);
        answer.put("ward_data", wardData(ward, c.now));
        return answer;
    }

    /** The guard page: whom it is for (chosen through the app when none), and a button per level. */
    private static String page(Call c, JSONObject to) {
        JSONObject user = new JSONObject();
        user.put("to_uid", to == null || to == c.me ? "" : String.valueOf(to.getLongValue("uid")));
        user.put("nickname", to == null || to == c.me ? "" : to.getString("nickname"));
        StringBuilder levels = new StringBuilder();
        for (String[] level : LEVELS) {
            levels.append("<li><button onclick=\"guard(").append(level[0]).append(")\">").append(level[1]).append(' ')
                    .append(level[2]).append("金币/").append(DAYS).append("天</button></li>");
        }
        return "<html><head><meta charset=\"utf-8\"><title>守护</title></head><body>"
                + "<p>守护对象：<span id=\"who\"></span> <button onclick=\"choose()\">选择守护对象</button></p>"
                + "<ul>" + levels + "</ul><p>我的金币：" + c.me.getLongValue("coins") + "</p>"
                + "<script>var user = " + JSON.toJSONString(user) + ";"
                + "function show() { document.getElementById('who').textContent = user.nickname || '未选择'; }"
                + "function setUser(id, name, avatar) { user.to_uid = id; user.nickname = name; show(); }"
                + "function choose() { APPJs.createAction(JSON.stringify({action: 'ward/user', title: '', params: {}})); }"
                + "function guard(level) { if (!user.to_uid) { choose(); return; }"
                + " APPJs.createAction(JSON.stringify({action: 'ward/create', title: '', params: {to_uid: user.to_uid,"
                + " level: String(level), number: '1', nickname: user.nickname}})); }"
                + "show();</script></body></html>";
    }
}
