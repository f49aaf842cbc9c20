/*
 * Stands in for the app's backend rank lists for StandInBackend, all computed from the gift log
 * (the rows /gift-log/create keeps: sender uid, receiver to_uid, gift_id, number, created_at):
 * the rich rank (senders by coins given) and the anchor rank (receivers by coins received) of
 * today, this month and the last hour ("wind clouds"), last month's rich rank, a user's fans (who
 * gave that user most) and this week's diamond rank (senders); and the prizes of the top places,
 * each given once a period to the user who holds the place. Answers have the forms
 * RankReceiveVip, DiamondRankList and User_Vip_Gift read.
 */
package com.pelvonor.stub.backend;

import static com.pelvonor.stub.backend.StandInBackend.err;
import static com.pelvonor.stub.backend.StandInBackend.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.stub.backend.StandInBackend.Call;

import java.time.DayOfWeek;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Ranks {

    /** The prize of each place, 1 to 5: {gift id, number}. Wind-cloud and month ranks give places 1-3, the diamond rank 1-5. */
    private static final long[][] PRIZES = {{4, 1}, {3, 1}, {2, 1}, {1, 5}, {1, 3}};
    private static final int LIST_SIZE = 50;
    private static final long NOW = Long.MAX_VALUE;

    private Ranks() {
    }

    static void register(Map<String, ApiHandlers.Handler> t) {
        t.put("/rank", c -> {
            long from = "month".equals(c.str("time_type")) ? monthStart(c.now, 0) : dayStart(c.now);
            String kind = "month".equals(c.str("time_type")) ? "month" : null;
            return rankAnswer(c, "boy".equals(c.str("type")), from, NOW, 0, kind, period(c, kind));
        });
        t.put("/rank/last", c -> {
            if (c.num("uid") > 0) {
                // a user's fans: who gave that user most
                return rankAnswer(c, true, 0, NOW, c.num("uid"), null, null);
            }
            if ("month".equals(c.str("type"))) {
                return rankAnswer(c, true, monthStart(c.now, 1), monthStart(c.now, 0), 0, null, null);
            }
            boolean rich = !"income".equals(c.str("type"));
            String kind = rich ? "fengyun" : "xingguang";
            return rankAnswer(c, rich, c.now - 3600_000L, NOW, 0, kind, period(c, kind));
        });
        t.put("/rank/diamond", Ranks::diamond);
        t.put("/rank/get-fengyun-prize", c -> prize(c, "fengyun", ranking(c, true, c.now - 3600_000L, NOW, 0), 3));
        t.put("/rank/get-xingguang-prize", c -> prize(c, "xingguang", ranking(c, false, c.now - 3600_000L, NOW, 0), 3));
        t.put("/rank/get-month-prize", c -> {
            // the month prize of either month rank: the one in which the caller holds the place asked for
            List<long[]> rich = ranking(c, true, monthStart(c.now, 0), NOW, 0);
            return prize(c, "month", place(rich, c.myUid()) == c.num("rank") ? rich
                    : ranking(c, false, monthStart(c.now, 0), NOW, 0), 3);
        });
        t.put("/rank/get-diamond-prize", c -> prize(c, "diamond", ranking(c, true, weekStart(c.now), NOW, 0), 5));
    }

    static long dayStart(long now) {
        return LocalDate.ofInstant(Instant.ofEpochMilli(now), ZoneId.systemDefault())
                .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** The start of this month (back 0) or of an earlier one, in milliseconds. */
    private static long monthStart(long now, int back) {
        return LocalDate.ofInstant(Instant.ofEpochMilli(now), ZoneId.systemDefault()).withDayOfMonth(1)
                .minusMonths(back).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static long weekStart(long now) {
        return LocalDate.ofInstant(Instant.ofEpochMilli(now), ZoneId.systemDefault())
                .with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY))
                .atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /** The period a prize of this kind is given once in: the hour, the month or the week. */
    private static String period(Call c, String kind) {
        if (kind == null) {
            return null;
        }
        ZonedDateTime at = Instant.ofEpochMilli(c.now).atZone(ZoneId.systemDefault());
        switch (kind) {
            case "month":
                return at.getYear() + "-" + at.getMonthValue();
            case "diamond":
                return String.valueOf(weekStart(c.now));
            default:
                return at.toLocalDate() + " " + at.getHour();
        }
    }

    /**
     * {uid, coins} of the senders (rich) or receivers of the gifts given in [from, to) ms (to NOW:
     * up to now), the most first; toUid, when given, keeps only the gifts to that user.
     */
    private static List<long[]> ranking(Call c, boolean rich, long from, long to, long toUid) {
        Map<Long, Long> totals = new HashMap<>();
        for (JSONObject log : c.store.find("gift_log", l -> l.getLongValue("created_at") * 1000 >= from
                && l.getLongValue("created_at") * 1000 < to && (toUid == 0 || l.getLongValue("to_uid") == toUid))) {
            JSONObject gift = c.store.get("gift", log.getLongValue("gift_id"));
            long coins = (gift == null ? 0 : gift.getLongValue("price")) * Math.max(1, log.getLongValue("number"));
            totals.merge(log.getLongValue(rich ? "uid" : "to_uid"), coins, Long::sum);
        }
        List<long[]> list = new ArrayList<>();
        for (Map.Entry<Long, Long> e : totals.entrySet()) {
            if (e.getValue() > 0 && c.store.get("user", e.getKey()) != null) {
                list.add(new long[]{e.getKey(), e.getValue()});
            }
        }
        list.sort((a, b) -> a[1] != b[1] ? Long.compare(b[1], a[1]) : Long.compare(a[0], b[0]));
        return list;
    }

    /** The place (from 1) of the user in the ranking, or 0. */
    private static int place(List<long[]> ranking, long uid) {
        for (int i = 0; i < ranking.size(); i++) {
            if (ranking.get(i)[0] == uid) {
                return i + 1;
            }
        }
        return 0;
    }

    private static boolean claimed(Call c, String kind, String period) {
        return c.store.first("prize", p -> p.getLongValue("uid") == c.myUid() && kind.equals(p.getString("kind"))
                && period.equals(p.getString("period"))) != null;
    }

    /** A RankReceiveVip answer: the list, the caller's place and, when the place has a prize of this kind, its button. */
    private static Object rankAnswer(Call c, boolean rich, long from, long to, long toUid, String kind, String period) {
        List<long[]> ranking = ranking(c, rich, from, to, toUid);
        int limit = c.num("limit") > 0 ? (int) c.num("limit") : LIST_SIZE;
        JSONArray list = new JSONArray();
        for (int i = 0; i < ranking.size() && i < limit; i++) {
            JSONObject row = UserInfos.brief(c.store.get("user", ranking.get(i)[0]));
            row.put(rich ? "coins" : "money", ranking.get(i)[1]);
            row.put("is_fav", ApiHandlers.related(c.store, "fav", c.myUid(), ranking.get(i)[0]) ? 1 : 0);
            list.add(row);
        }
        int place = place(ranking, c.myUid());
        JSONObject answer = ok();
        answer.put("list", list);
        answer.put("rank", place);
        if (kind != null) {
            answer.put("intro", "按礼物金币数排名，前三名每期可领取一次奖励");
            if (place >= 1 && place <= 3) {
                boolean got = claimed(c, kind, period);
                answer.put("button_text", got ? "已领取" : "领取");
                answer.put("button_click", got ? "0" : "1");
                JSONObject mine = list.getJSONObject(place - 1);
                mine.put("button_text", answer.getString("button_text"));
                mine.put("button_click", answer.getString("button_click"));
            }
        }
        return answer;
    }

    /** This week's diamond rank (senders), as DiamondRankList reads it; places 1-5 show their prize. */
    private static Object diamond(Call c) {
        List<long[]> ranking = ranking(c, true, weekStart(c.now), NOW, 0);
        boolean got = claimed(c, "diamond", period(c, "diamond"));
        JSONArray list = new JSONArray();
        for (int i = 0; i < ranking.size() && i < LIST_SIZE; i++) {
            JSONObject user = c.store.get("user", ranking.get(i)[0]);
            JSONObject row = new JSONObject();
            row.put("uid", String.valueOf(ranking.get(i)[0]));
            row.put("rank_number", String.valueOf(i + 1));
            row.put("avatar", user.getString("avatar"));
            row.put("nickname", user.getString("nickname"));
            row.put("score", String.valueOf(ranking.get(i)[1]));
            boolean mine = ranking.get(i)[0] == c.myUid();
            if (i < PRIZES.length) {
                JSONObject gift = c.store.get("gift", PRIZES[i][0]);
                row.put("prize_money", String.valueOf(gift.getLongValue("price") * PRIZES[i][1]));
                row.put("button_text", mine && got ? "已领取" : "领取");
                row.put("button_click", mine && !got ? "1" : "0");
            } else {
                row.put("button_text", "暂无奖励");
                row.put("button_click", "0");
            }
            list.add(row);
        }
        JSONObject answer = ok();
        answer.put("list", list);
        return answer;
    }

    /**
     * Gives the caller the prize of their place in the ranking (the "rank" param, when sent, must
     * be that place), once a period of this kind; the prize is kept as a "prize" row and its gifts
     * go into the caller's bag.
     */
    private static Object prize(Call c, String kind, List<long[]> ranking, int places) {
        int place = place(ranking, c.myUid());
        if (place == 0 || place > places || (c.params.containsKey("rank") && c.num("rank") != place)) {
            return err("no_rank", "未上榜，暂无奖励");
        }
        String period = period(c, kind);
        if (claimed(c, kind, period)) {
            return err("prize_got", "奖励已领取");
        }
        long[] prize = PRIZES[place - 1];
        JSONObject gift = c.store.get("gift", prize[0]);
        JSONObject row = new JSONObject();
        row.put("uid", c.myUid());
        row.put("kind", kind);
        row.put("period", period);
        row.put("rank", place);
        row.put("gift_id", prize[0]);
        row.put("number", prize[1]);
        row.put("created_at", c.now / 1000);
        c.store.insert("prize", row);
        Gifts.addToBag(c, prize[0], prize[1]);
        JSONObject item = new JSONObject();
        item.put("pic", gift.getString("filename"));
        item.put("name", gift.getString("name"));
        item.put("number", prize[1]);
        JSONArray prizes = new JSONArray();
        prizes.add(item);
        JSONObject answer = ok();
        answer.put("prize", prizes);
        return answer;
    }
}
