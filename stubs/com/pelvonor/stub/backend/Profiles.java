/*
 * Stands in for the app's backend profile parts for StandInBackend and UserInfos: contact details
 * (detail_qq, detail_wechat, detail_phone) shown to their owner and to a viewer who sent the gift
 * their owner asks for them, and display_contact; the phone contact set with its SMS code;
 * reports; covers (backgrounds); the jobs and tags the profile editor offers, and the user's tags;
 * real-name auth. The job and tag lists and the recommended covers are small plain data.
 */
package com.pelvonor.stub.backend;

import static com.pelvonor.stub.backend.StandInBackend.err;
import static com.pelvonor.stub.backend.StandInBackend.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.stub.backend.StandInBackend.Call;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

final class Profiles {

    /** The contacts a gift unlocks, as SendGiftDialog names them (created_from) and as the user's detail_ and _gift fields. */
    private static final List<String> CONTACTS = Arrays.asList("qq", "wechat", "phone");
    /** The profile editor's keys stored under other names (EditInformationActivity's EDIT_KEY_*). */
    private static final List<String> DETAIL_KEYS = Arrays.asList("height", "weight", "sex", "love", "mate", "mate_require");
    private static final String[] JOBS = {"学生", "教师", "医生", "护士", "工程师", "设计师", "销售", "公务员", "自由职业", "其他"};
    /** Tag categories, each with its tags (ImageRes colours the four categories). */
    private static final String[][] TAGS = {
            {"性格", "开朗", "温柔", "幽默", "安静"},
            {"外形", "高挑", "可爱", "阳光", "文艺"},
            {"爱好", "旅行", "音乐", "电影", "美食"},
            {"技能", "唱歌", "跳舞", "厨艺", "摄影"},
    };
    private static final String[] COVERS = {"background/cover_1.png", "background/cover_2.png", "background/cover_3.png"};

    private Profiles() {
    }

    static void register(Map<String, ApiHandlers.Handler> t) {
        t.put("/user-report/create", c -> {
            if (c.str("content").trim().isEmpty()) {
                return err("param_err", "请填写一个举报原因");
            }
            JSONObject report = new JSONObject();
            report.put("uid", c.myUid());
            for (String k : new String[]{"type", "type_id", "content", "to_uid", "pics"}) {
                report.put(k, c.str(k));
            }
            report.put("created_at", c.now / 1000);
            c.store.insert("user_report", report);
            return ok();
        });
        t.put("/background/create", c -> {
            if (c.str("filename").isEmpty()) {
                return err("param_err", "请选择封面");
            }
            c.me.put("background", c.str("filename"));
            return ok();
        });
        t.put("/auth/create", c -> {
            String sent = c.backend.smsCodes.get(c.str("phone"));
            if (c.str("name").trim().isEmpty() || c.str("id_card").length() != 18) {
                return err("param_err", "请完整填写认证信息");
            }
            if (sent == null || !sent.equals(c.str("ext_token"))) {
                return err("code_err", "验证码错误");
            }
            c.backend.smsCodes.remove(c.str("phone"));
            return keepAuth(c, "card", true);
        });
        t.put("/auth/upload-pic", c -> keepAuth(c, "pic", false));
        t.put("/auth/create2", c -> keepAuth(c, "create2", true));
    }

    static void infos(Map<String, UserInfos.Info> table) {
        for (String contact : CONTACTS) {
            table.put("detail_" + contact, (c, t) -> t == null ? null
                    : canSee(c, t, contact) ? t.getString("detail_" + contact) : "");
        }
        // the contacts the user gave; to others only those they can be unlocked with (a gift is set)
        table.put("display_contact", (c, t) -> {
            JSONArray shown = new JSONArray();
            for (String contact : CONTACTS) {
                if (t != null && !t.getString("detail_" + contact).isEmpty()
                        && (t == c.me || c.store.get("gift", StandInBackend.parseLong(t.getString(contact + "_gift"))) != null)) {
                    shown.add("detail_" + contact);
                }
            }
            return shown;
        });
        table.put("job_list", (c, t) -> {
            JSONArray jobs = new JSONArray();
            for (String name : JOBS) {
                JSONObject job = new JSONObject();
                job.put("name", name);
                jobs.add(job);
            }
            return jobs;
        });
        table.put("tag_system_data", (c, t) -> {
            JSONArray categories = new JSONArray();
            for (String[] category : TAGS) {
                JSONArray list = new JSONArray();
                for (int i = 1; i < category.length; i++) {
                    list.add(tag(category[0], category[i]));
                }
                JSONObject item = new JSONObject();
                item.put("category", category[0]);
                item.put("list", list);
                categories.add(item);
            }
            return categories;
        });
        // the user's tags, saved as names joined by ',' (key "tag"); a name not offered is the user's own
        table.put("tag_list", (c, t) -> {
            JSONArray tags = new JSONArray();
            String saved = t == null ? null : t.getString("tag");
            for (String name : saved == null ? new String[0] : saved.split(",")) {
                if (!name.trim().isEmpty()) {
                    tags.add(tag(categoryOf(name.trim()), name.trim()));
                }
            }
            return tags;
        });
        table.put("default_background_list", (c, t) -> {
            JSONArray covers = new JSONArray();
            for (String file : COVERS) {
                JSONObject cover = new JSONObject();
                cover.put("filename", file);
                covers.add(cover);
            }
            return covers;
        });
    }

    private static JSONObject tag(String category, String name) {
        JSONObject tag = new JSONObject();
        int id = 0;
        for (int i = 0; i < TAGS.length; i++) {
            int at = Arrays.asList(TAGS[i]).indexOf(name);
            id = at > 0 ? (i + 1) * 100 + at : id;
        }
        tag.put("id", String.valueOf(id));
        tag.put("name", name);
        tag.put("category", category);
        return tag;
    }

    private static String categoryOf(String name) {
        for (String[] category : TAGS) {
            if (Arrays.asList(category).indexOf(name) > 0) {
                return category[0];
            }
        }
        return "";
    }

    /** The name a /user/set key is stored under. */
    static String field(String key) {
        return DETAIL_KEYS.contains(key) ? "detail_" + key : key;
    }

    /** The salt of an SMS request's key: bind-phone and real-name auth sign with their own. */
    static String smsSalt(String type) {
        return "bind".equals(type) || "auth".equals(type) ? "SMS_KEY_SALT_PLACEHOLDER" : "SMS_SIGN_SALT";
    }

    /** /user/set key=phone: the phone contact, with the SMS code sent to that phone (none when it stays the same). */
    static Object setPhone(Call c) {
        String phone = c.str("value");
        if (phone.length() != 11) {
            return err("phone_err", "手机号码不正确");
        }
        String sent = c.backend.smsCodes.get(phone);
        if (!phone.equals(c.me.getString("detail_phone")) && (sent == null || !sent.equals(c.str("code")))) {
            return err("code_err", "验证码错误");
        }
        c.backend.smsCodes.remove(phone);
        c.me.put("detail_phone", phone);
        return ok();
    }

    private static boolean canSee(Call c, JSONObject owner, String contact) {
        return owner == c.me || c.store.first("contact_unlock", u -> u.getLongValue("uid") == c.myUid()
                && u.getLongValue("fuid") == owner.getLongValue("uid") && contact.equals(u.getString("contact"))) != null;
    }

    /** After /gift-log/create: the gift a user asks for a contact (created_from) unlocks it for the sender. */
    static Object afterGift(Call c, Object answer) {
        String contact = c.str("created_from");
        JSONObject owner = c.store.get("user", c.num("to_uid"));
        if ("ok".equals(((JSONObject) answer).getString("status")) && CONTACTS.contains(contact) && owner != null
                && c.num("gift_id") == StandInBackend.parseLong(owner.getString(contact + "_gift")) && !canSee(c, owner, contact)) {
            JSONObject unlock = new JSONObject();
            unlock.put("uid", c.myUid());
            unlock.put("fuid", owner.getLongValue("uid"));
            unlock.put("contact", contact);
            c.store.insert("contact_unlock", unlock);
        }
        return answer;
    }

    /**
     * Keeps what an auth request sends as an "auth" row of this kind; a request that makes the
     * auth sets the user's auth time and is_auth, which the login, the Me tab and AuthNameActivity read.
     */
    private static Object keepAuth(Call c, String kind, boolean authed) {
        JSONObject sent = new JSONObject();
        for (Map.Entry<String, String> e : c.params.entrySet()) {
            if (!UserInfos.COMMON.contains(e.getKey())) {
                sent.put(e.getKey(), e.getValue());
            }
        }
        JSONObject row = new JSONObject();
        row.put("params", sent);
        row.put("uid", c.myUid());
        row.put("kind", kind);
        row.put("created_at", c.now / 1000);
        c.store.insert("auth", row);
        if (authed) {
            c.me.getJSONObject("auth").put("time", c.now / 1000);
            c.me.put("is_auth", 1);
        }
        return ok();
    }
}
