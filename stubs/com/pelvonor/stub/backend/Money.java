/*
 * Stands in for the money part of the app's backend for StandInBackend: the recharge tiers and VIP
 * tiers on offer (they stay unpaid), the coin and points logs with their day totals, and
 * withdrawal requests, which are checked against the points held and kept.
 */
package com.pelvonor.stub.backend;

import static com.pelvonor.stub.backend.StandInBackend.err;
import static com.pelvonor.stub.backend.StandInBackend.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.stub.backend.StandInBackend.Call;
import com.pelvonor.stub.backend.StandInBackend.Store;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.List;
import java.util.Map;

final class Money {

    /** Points to one yuan when withdrawing. */
    static final long RMB_RATE = 10;
    private static final int PAGE = 20;
    private static final int LAST_DAYS = 7;

    private Money() {
    }

    static void infos(Map<String, UserInfos.Info> table) {
        // recharge tiers (checked_id is the position of the one chosen at first) and VIP periods in months
        table.put("pay_config", (c, t) -> JSONObject.parseObject("{\"id\":1,\"checked_id\":1,\"list\":["
                + "{\"rmb\":6,\"coin\":60,\"intro\":\"\"},{\"rmb\":30,\"coin\":300,\"intro\":\"\"},"
                + "{\"rmb\":98,\"coin\":980,\"intro\":\"\"}],\"vip\":[\"1\",\"3\",\"6\",\"12\"]}"));
        table.put("vip_level_data", (c, t) -> {
            JSONArray tiers = new JSONArray();
            for (int level = 1; level <= 3; level++) {
                JSONObject day = new JSONObject();
                day.put("coins", 10 * level);
                day.put("coins_rmb", String.valueOf(level));
                for (String k : new String[]{"diamond", "room_bullet", "broadcast_bullet", "speaker"}) {
                    day.put(k, level);
                    day.put(k + "_rmb", String.valueOf(level));
                }
                day.put("free_photo", level);
                JSONObject tier = new JSONObject();
                tier.put("price", String.valueOf(30 * level));
                tier.put("day", day);
                tiers.add(tier);
            }
            return tiers;
        });
        table.put("coin_log_list", Money::coinLogList);
        table.put("rmb", (c, t) -> t == null || t != c.me ? null : t.getLongValue("money") / RMB_RATE);
        table.put("rmb_rate", (c, t) -> RMB_RATE);
        table.put("withdraw_info", (c, t) -> JSONObject.parseObject("{\"info\":\"" + RMB_RATE
                + "积分可提现1元，提交后人工审核\"}"));
    }

    static boolean isVip(JSONObject user, long now) {
        JSONObject vip = user.getJSONObject("vip_data");
        return vip != null && StandInBackend.parseLong(vip.getString("level")) > 0
                && StandInBackend.parseLong(vip.getString("end_at")) * 1000 > now;
    }

    static String day(long seconds) {
        return Instant.ofEpochSecond(seconds).atZone(ZoneId.systemDefault()).toLocalDate().toString();
    }

    /** Keeps in another user's log the points the caller's coins gave them. */
    static void earned(Call c, JSONObject to, long money) {
        JSONObject log = new JSONObject();
        log.put("uid", to.getLongValue("uid"));
        log.put("from_uid", c.myUid());
        log.put("coins", 0);
        log.put("money", money);
        log.put("has_coins", to.getLongValue("coins"));
        log.put("has_money", to.getLongValue("money"));
        log.put("created_at", c.now / 1000);
        log.put("type_text", label(c.path) + "收入，来自");
        c.store.insert("coin_log", log);
    }

    /** What a payment was for, from the path it was made on. */
    static String label(String path) {
        switch (path) {
            case "/gift-log/create":
                return "礼物";
            case "/photo/pay":
                return "私密照片";
            case "/video/pay":
                return "私密视频";
            default:
                return "消费";
        }
    }

    /**
     * One page of the caller's log: type "coins" lists coin changes, otherwise points; flow "in"
     * or "out" keeps gains or spendings, and day (yyyy-MM-dd) the rows of that day. Each row tells
     * what it was, naming the other user as custom_text.
     */
    private static Object coinLogList(Call c, JSONObject target) {
        String field = "coins".equals(c.str("type")) ? "coins" : "money";
        String flow = c.str("flow");
        String day = c.str("day");
        List<JSONObject> rows = c.store.find("coin_log", l -> {
            long value = l.getLongValue(field);
            return l.getLongValue("uid") == c.myUid() && ("in".equals(flow) ? value > 0 : "out".equals(flow) ? value < 0 : value != 0)
                    && (day.isEmpty() || day.equals(day(l.getLongValue("created_at"))));
        });
        JSONArray list = new JSONArray();
        for (JSONObject row : Store.page(rows, c.page(), PAGE)) {
            JSONObject item = row.clone();
            long other = row.getLongValue(row.containsKey("from_uid") ? "from_uid" : "to_uid");
            JSONObject user = c.store.get("user", other);
            JSONArray custom = new JSONArray();
            String text = row.getString("type_text") == null ? "" : row.getString("type_text");
            if (user != null) {
                JSONObject params = new JSONObject();
                params.put("id", String.valueOf(other));
                JSONObject name = new JSONObject();
                name.put("title", user.getString("nickname"));
                name.put("params", params);
                custom.add(name);
                text += "([##])";
            }
            JSONObject customText = new JSONObject();
            customText.put("text", text);
            customText.put("custom", custom);
            item.put("custom_text", customText);
            list.add(item);
        }
        return list;
    }

    /** The caller's points and what was earned on each of the last days, today first. */
    static Object lastDaysMoney(Call c) {
        JSONArray days = new JSONArray();
        LocalDate today = LocalDate.now(ZoneId.systemDefault());
        for (int i = 0; i < LAST_DAYS; i++) {
            String date = today.minusDays(i).toString();
            long money = 0;
            for (JSONObject l : c.store.find("coin_log", l -> l.getLongValue("uid") == c.myUid()
                    && l.getLongValue("money") > 0 && date.equals(day(l.getLongValue("created_at"))))) {
                money += l.getLongValue("money");
            }
            JSONObject row = new JSONObject();
            row.put("date", date);
            row.put("money", money);
            days.add(row);
        }
        JSONObject answer = ok();
        answer.put("money", c.me.getLongValue("money"));
        answer.put("coin_log_list", days);
        return answer;
    }

    /** Asks to withdraw all the whole yuan the caller's points make; the points are held and the request kept. */
    static Object withdraw(Call c) {
        long rmb = c.me.getLongValue("money") / RMB_RATE;
        if (rmb < 1) {
            return err("no_money", "积分不足，满" + RMB_RATE + "积分可提现");
        }
        c.me.put("money", c.me.getLongValue("money") - rmb * RMB_RATE);
        JSONObject request = new JSONObject();
        request.put("uid", c.myUid());
        request.put("rmb", rmb);
        request.put("money", rmb * RMB_RATE);
        request.put("state", "pending");
        request.put("created_at", c.now / 1000);
        c.store.insert("withdraw", request);
        JSONObject log = new JSONObject();
        log.put("uid", c.myUid());
        log.put("coins", 0);
        log.put("money", -rmb * RMB_RATE);
        log.put("has_coins", c.me.getLongValue("coins"));
        log.put("has_money", c.me.getLongValue("money"));
        log.put("created_at", c.now / 1000);
        log.put("type_text", "提现" + rmb + "元");
        c.store.insert("coin_log", log);
        JSONObject answer = ok();
        answer.put("msg", "已提交提现" + rmb + "元，等待审核");
        return answer;
    }
}
