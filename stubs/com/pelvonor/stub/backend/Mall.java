/*
 * Stands in for the store and task part of the app's backend for StandInBackend: the store's tabs
 * and cars, the cars each user bought (kept), the day's tasks with their state per user, the
 * rewards collected for them (once a day, into the bag) and the VIP gift, which only a VIP gets.
 */
package com.pelvonor.stub.backend;

import static com.pelvonor.stub.backend.StandInBackend.err;
import static com.pelvonor.stub.backend.StandInBackend.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.stub.backend.StandInBackend.Call;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

final class Mall {

    /** The cars on sale: id, name, picture, price in coins, intro. */
    private static final String[][] CARS = {{"101", "跑车", "gift/car.png", "1000", "进入房间时显示座驾"}};
    /** The day's tasks: id, title, intro; each rewards one of REWARD_GIFT into the bag. */
    private static final String[][] TASKS = {{"1", "每日签到", "每天签到一次"}, {"2", "送出礼物", "今天送出一个礼物"}};
    private static final long REWARD_GIFT = 1;
    private static final int TODO = 0;
    private static final int DONE = 1;
    private static final int COLLECTED = 2;

    private Mall() {
    }

    static void infos(Map<String, UserInfos.Info> table) {
        table.put("mall_data", (c, t) -> JSONObject.parseArray("[{\"title\":\"座驾\",\"action\":\"car/list\"},"
                + "{\"title\":\"VIP\",\"action\":\"pay/vip\"}]"));
        table.put("car_list", (c, t) -> {
            JSONArray list = new JSONArray();
            for (String[] car : CARS) {
                list.add(carItem(car));
            }
            return list;
        });
        table.put("my_car_list", (c, t) -> {
            Set<String> ids = new LinkedHashSet<>();
            for (JSONObject row : c.store.find("car_log", r -> r.getLongValue("uid") == c.myUid())) {
                ids.add(row.getString("car_id"));
            }
            JSONArray list = new JSONArray();
            for (String id : ids) {
                list.add(carItem(car(StandInBackend.parseLong(id))));
            }
            return list;
        });
        table.put("task_list", (c, t) -> {
            JSONObject reward = c.store.get("gift", REWARD_GIFT);
            JSONArray list = new JSONArray();
            for (String[] task : TASKS) {
                int state = state(c, task[0]);
                JSONObject item = new JSONObject();
                item.put("id", Integer.parseInt(task[0]));
                item.put("title", task[1]);
                item.put("intro", task[2]);
                item.put("prize", reward.getString("name") + "x1");
                item.put("state", state);
                item.put("button_text", state == TODO ? "去完成" : state == COLLECTED ? "已领取" : "1".equals(task[0]) ? "签到" : "领取");
                list.add(item);
            }
            return list;
        });
    }

    /** The car on sale with this id, or null. */
    static String[] car(long id) {
        for (String[] car : CARS) {
            if (Long.parseLong(car[0]) == id) {
                return car;
            }
        }
        return null;
    }

    /** A car as the store's grid and its buy dialog read it; buying sends params to /gift-log/create. */
    private static JSONObject carItem(String[] car) {
        JSONObject data = new JSONObject();
        data.put("name", car[1]);
        data.put("filename", car[2]);
        data.put("price", car[3]);
        data.put("intro", car[4]);
        JSONObject params = new JSONObject();
        params.put("id", car[0]);
        params.put("number", "1");
        JSONObject item = new JSONObject();
        item.put("action", "gift-log/create");
        item.put("data", data);
        item.put("params", params);
        return item;
    }

    /** Buys a car with the caller's coins and keeps it as theirs. */
    static Object buyCar(Call c, String[] car, long number) {
        long price = Long.parseLong(car[3]) * number;
        if (c.me.getLongValue("coins") < price) {
            return err("no_coin", "金币不足，请充值");
        }
        c.me.put("coins", c.me.getLongValue("coins") - price);
        JSONObject row = new JSONObject();
        row.put("uid", c.myUid());
        row.put("car_id", car[0]);
        row.put("created_at", c.now / 1000);
        c.store.insert("car_log", row);
        JSONObject log = ApiHandlers.coinLog(c.me, -price, 0);
        log.put("created_at", c.now / 1000);
        log.put("type_text", "购买座驾" + car[1]);
        c.store.insert("coin_log", log.clone());
        log.put("updated_at", c.now / 1000);
        log.put("msg", "购买成功");
        JSONObject answer = ok();
        answer.put("coin_log", log);
        return answer;
    }

    private static String today() {
        return LocalDate.now(ZoneId.systemDefault()).toString();
    }

    /** Collected today, done (signing in always is; a gift sent today), or still to do. */
    private static int state(Call c, String taskId) {
        if (c.store.first("task_log", l -> l.getLongValue("uid") == c.myUid() && taskId.equals(l.getString("task_id"))
                && today().equals(l.getString("day"))) != null) {
            return COLLECTED;
        }
        if ("1".equals(taskId) || c.store.first("gift_log", g -> g.getLongValue("uid") == c.myUid()
                && today().equals(Money.day(g.getLongValue("created_at")))) != null) {
            return DONE;
        }
        return TODO;
    }

    /** Collects a done task's reward into the bag, once a day. */
    static Object taskLogCreate(Call c) {
        String taskId = String.valueOf(c.num("task_id"));
        boolean known = false;
        for (String[] task : TASKS) {
            known |= task[0].equals(taskId);
        }
        if (!known) {
            return err("param_err", "任务不存在");
        }
        int state = state(c, taskId);
        if (state != DONE) {
            return state == COLLECTED ? err("task_collected", "今天已经领取过了") : err("task_todo", "任务还没有完成");
        }
        JSONObject log = new JSONObject();
        log.put("uid", c.myUid());
        log.put("task_id", taskId);
        log.put("day", today());
        log.put("gift_id", REWARD_GIFT);
        log.put("created_at", c.now / 1000);
        c.store.insert("task_log", log);
        Gifts.addToBag(c, REWARD_GIFT, 1);
        return ok();
    }

    /** The VIP's daily gift: a user without VIP is sent to open it. */
    static Object vipPrize(Call c) {
        if (!Money.isVip(c.me, c.now)) {
            return err("to_vip", "开通VIP后每天可领取VIP礼物");
        }
        return ok();
    }
}
