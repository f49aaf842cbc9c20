/*
 * Stands in for the app's backend, for StandInBackend: what a private chat sends besides text (a
 * private photo or video from the user's album, /photo/send and /video/send), the gif faces it
 * offers (/gif), the chat backgrounds it offers (default_chat_background_list) and the invitation
 * to upload photos or videos that an empty album of another user sends (/user/send-msg). Messages
 * are kept and delivered through the broker in the form /coin/text gives them.
 */
package com.pelvonor.stub.backend;

import static com.pelvonor.stub.backend.ApiHandlers.related;
import static com.pelvonor.stub.backend.StandInBackend.err;
import static com.pelvonor.stub.backend.StandInBackend.ok;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.pelvonor.stub.backend.StandInBackend.Call;

import java.util.Map;

final class ChatMedia {

    /** The gif faces a chat offers (id = place + 1). */
    private static final String[] GIFS = {"gif/smile.gif", "gif/laugh.gif", "gif/shy.gif", "gif/cry.gif",
            "gif/angry.gif", "gif/kiss.gif", "gif/love.gif", "gif/bye.gif"};
    /** The chat backgrounds offered, all on the first page. */
    private static final String[] CHAT_BACKGROUNDS = {"chat_background/1.png", "chat_background/2.png",
            "chat_background/3.png", "chat_background/4.png", "chat_background/5.png", "chat_background/6.png"};

    private ChatMedia() {
    }

    static void register(Map<String, ApiHandlers.Handler> t) {
        t.put("/gif", c -> {
            JSONArray list = new JSONArray();
            for (int i = 0; i < GIFS.length; i++) {
                JSONObject gif = new JSONObject();
                gif.put("id", i + 1);
                gif.put("filename", GIFS[i]);
                list.add(gif);
            }
            JSONObject answer = ok();
            answer.put("list", list);
            return answer;
        });
        t.put("/photo/send", c -> sendOwn(c, "photo", "private_photo"));
        t.put("/video/send", c -> sendOwn(c, "video", "private_video"));
        t.put("/user/send-msg", ChatMedia::invite);
    }

    static void infos(Map<String, UserInfos.Info> table) {
        table.put("default_chat_background_list", (c, t) -> {
            JSONArray list = new JSONArray();
            for (int i = 0; c.page() == 1 && i < CHAT_BACKGROUNDS.length; i++) {
                JSONObject image = new JSONObject();
                image.put("filename", CHAT_BACKGROUNDS[i]);
                list.add(image);
            }
            return list;
        });
    }

    /** One of the caller's own photos or videos ("id") as a chat message to "to_uid". */
    private static Object sendOwn(Call c, String table, String dataType) {
        JSONObject item = c.store.get(table, c.num("id"));
        if (item == null || item.getLongValue("uid") != c.myUid()) {
            return err("not_found", "不存在");
        }
        JSONObject data = item.clone();
        data.put("data_type", dataType);
        return send(c, c.num("to_uid"), data, true);
    }

    /** Asks another user to upload photos (invite_create_photo) or videos (invite_create_video): a notice in their chat. */
    private static Object invite(Call c) {
        String type = c.str("type");
        String what = "invite_create_photo".equals(type) ? "私照" : "invite_create_video".equals(type) ? "视频" : null;
        if (what == null) {
            return err("param_err", "参数错误");
        }
        JSONObject action = new JSONObject();
        action.put("action", "私照".equals(what) ? "photo/create" : "video/create");
        action.put("title", "去上传");
        JSONArray custom = new JSONArray();
        custom.add(action);
        JSONObject data = new JSONObject();
        data.put("data_type", "custom");
        data.put("content", c.me.getString("nickname") + "邀请你上传" + what + "，[##]");
        data.put("custom", custom);
        Object answer = send(c, c.num("to_uid"), data, false);
        if (answer instanceof JSONObject && "ok".equals(((JSONObject) answer).getString("status"))) {
            ((JSONObject) answer).put("msg", "邀请已发送");
        }
        return answer;
    }

    /**
     * Keeps a message to another user and delivers it on their topic, and on the sender's too
     * when it is shown in the sender's own chat (a notice is the receiver's only).
     */
    static Object send(Call c, long to, JSONObject data, boolean senderSees) {
        JSONObject other = c.store.get("user", to);
        if (other == null || to == c.myUid()) {
            return err("param_err", "用户不存在");
        }
        if (related(c.store, "black", to, c.myUid())) {
            return err("in_black", "对方已将你拉黑");
        }
        JSONObject msg = ApiHandlers.message(c, other, "text", data);
        if (!senderSees) {
            msg.put("hidden_" + c.myUid(), 1);
        }
        c.store.insert("chat_text", msg);
        c.backend.publish(StandInBackend.userTopic(to), msg);
        if (senderSees) {
            c.backend.publish(StandInBackend.userTopic(c.myUid()), msg);
        }
        JSONObject answer = ok();
        answer.put("msg", msg);
        return answer;
    }
}
