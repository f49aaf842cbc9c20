/*
 * Serializable holder of the server's reply to a host starting speed dating. Beside the stream and
 * chat settings, it nests the room's daily figures and visitors as a HomeUserListBean, so one
 * reply carries both.
 */
package com.pelvonor.chat.modules.speeddating.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The answer to a host starting speed dating: the stream to push, the chat server and topics.
 * mic is "1" when the host starts on the mic.
 */
public class StartDating implements Serializable {
    private String stream_id;
    private String mic;
    private String room_chat_server;
    /**
     * The getter returns this list itself, not a copy.
     */
    private ArrayList<String> dating_server_topic;
    /**
     * A plain string, null when the reply has none.
     */
    private String dating_ann;
    /**
     * Null when the reply has no such object, so check it before reading its figures or visitors.
     */
    private HomeUserListBean home_user_list;

    public String getStream_id() {
        return stream_id;
    }

    public void setStream_id(String stream_id) {
        this.stream_id = stream_id;
    }

    public String getMic() {
        return mic;
    }

    public void setMic(String mic) {
        this.mic = mic;
    }

    public String getRoom_chat_server() {
        return room_chat_server;
    }

    public void setRoom_chat_server(String room_chat_server) {
        this.room_chat_server = room_chat_server;
    }

    public ArrayList<String> getDating_server_topic() {
        return dating_server_topic;
    }

    public void setDating_server_topic(ArrayList<String> dating_server_topic) {
        this.dating_server_topic = dating_server_topic;
    }

    public String getDating_ann() {
        return dating_ann;
    }

    public void setDating_ann(String dating_ann) {
        this.dating_ann = dating_ann;
    }

    public HomeUserListBean getHome_user_list() {
        return home_user_list;
    }

    public void setHome_user_list(HomeUserListBean home_user_list) {
        this.home_user_list = home_user_list;
    }
}
