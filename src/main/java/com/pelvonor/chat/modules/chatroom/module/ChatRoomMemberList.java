package com.pelvonor.chat.modules.chatroom.module;

import com.pelvonor.chat.model.Vip_data;
import com.pelvonor.chat.model.Ward_data;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One page of a room's online members, as the room user list request and the room_userlist
 * message carry it: the members in data and the number online in count.
 */
public class ChatRoomMemberList implements Serializable {

    private int count;
    private ArrayList<ChatRoomMember> data;

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public ArrayList<ChatRoomMember> getData() {
        return data;
    }

    public void setData(ArrayList<ChatRoomMember> data) {
        this.data = data;
    }

    /**
     * A member online in the room. Two entries for the same user id are the same member.
     */
    public static class ChatRoomMember implements Serializable {

        private long id;
        private String nickname;
        private String avatar;
        private int live_level;
        private int wealth_level;
        private Vip_data vip_data;
        private Ward_data ward_data;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public int getLive_level() {
            return live_level;
        }

        public void setLive_level(int live_level) {
            this.live_level = live_level;
        }

        public int getWealth_level() {
            return wealth_level;
        }

        public void setWealth_level(int wealth_level) {
            this.wealth_level = wealth_level;
        }

        public Vip_data getVip_data() {
            return vip_data;
        }

        public void setVip_data(Vip_data vip_data) {
            this.vip_data = vip_data;
        }

        public Ward_data getWard_data() {
            return ward_data;
        }

        public void setWard_data(Ward_data ward_data) {
            this.ward_data = ward_data;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof ChatRoomMember && ((ChatRoomMember) o).id == id;
        }

        @Override
        public int hashCode() {
            return (int) (id ^ (id >>> 32));
        }
    }
}
