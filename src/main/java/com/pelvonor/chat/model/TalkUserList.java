/*
 * Holds one snapshot of a talk room's seats and user queues: scalar values such as queue,
 * stream_id, the two counts and the master fields sit beside three lists of SeatData and TalkUser
 * objects. SeatData and TalkUser, and User inside SeatData, are inner classes, so each instance is
 * tied to an enclosing object of its outer class. Both user classes define equality by id alone,
 * which List methods such as contains, indexOf and remove use when matching entries.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TalkUserList {

    /**
     * Fields here have package-private access, unlike the private fields of the inner classes, so
     * other classes in this package can read and write them without the accessors.
     */
    int queue ;
    String stream_id  ;
    /**
     * The three lists start empty rather than null, so a fresh object can be iterated straight
     * away; a setter call with null replaces that empty list.
     */
    List<SeatData> seat_list_data = new ArrayList<>() ;
    List<TalkUser> talk_user = new ArrayList<>() ;
    /**
     * talk_user_count is stored on its own, and no code here keeps it equal to talk_user.size();
     * the same holds for want_talk_user_count and want_talk_user.
     */
    int talk_user_count ;
    List<TalkUser> want_talk_user = new ArrayList<>() ;
    int want_talk_user_count ;
    int master_online ;
    String master_video ;

    public int getQueue() {
        return queue;
    }

    public void setQueue(int queue) {
        this.queue = queue;
    }

    public String getStream_id() {
        return stream_id;
    }

    public void setStream_id(String stream_id) {
        this.stream_id = stream_id;
    }

    /**
     * Returns the live list, not a copy, so adding or removing through the result changes this
     * object's seat list.
     */
    public List<SeatData> getSeat_list_data() {
        return seat_list_data;
    }

    public void setSeat_list_data(List<SeatData> seat_list_data) {
        this.seat_list_data = seat_list_data;
    }

    public List<TalkUser> getTalk_user() {
        return talk_user;
    }

    public void setTalk_user(List<TalkUser> talk_user) {
        this.talk_user = talk_user;
    }

    public int getTalk_user_count() {
        return talk_user_count;
    }

    public void setTalk_user_count(int talk_user_count) {
        this.talk_user_count = talk_user_count;
    }

    public List<TalkUser> getWant_talk_user() {
        return want_talk_user;
    }

    public void setWant_talk_user(List<TalkUser> want_talk_user) {
        this.want_talk_user = want_talk_user;
    }

    public int getWant_talk_user_count() {
        return want_talk_user_count;
    }

    public void setWant_talk_user_count(int want_talk_user_count) {
        this.want_talk_user_count = want_talk_user_count;
    }

    public int getMaster_online() {
        return master_online;
    }

    public void setMaster_online(int master_online) {
        this.master_online = master_online;
    }

    public String getMaster_video() {
        return master_video;
    }

    public void setMaster_video(String master_video) {
        this.master_video = master_video;
    }

    /**
     * Because this is a non-static inner class, creating one needs an enclosing TalkUserList
     * instance, as in outer.new TalkUser().
     */
    public class TalkUser implements Serializable {
        private long id;
        private long uid;
        private String nickname;
        private int wealth_level;
        private String avatar;
        private int gender;
        private int live_level;
        private Vip_data vip_data;
        private Ward_data ward_data;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public int getWealth_level() {
            return wealth_level;
        }

        public void setWealth_level(int wealth_level) {
            this.wealth_level = wealth_level;
        }

        public String getAvatar() {
            return avatar;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public int getGender() {
            return gender;
        }

        public void setGender(int gender) {
            this.gender = gender;
        }

        public int getLive_level() {
            return live_level;
        }

        public void setLive_level(int live_level) {
            this.live_level = live_level;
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

        /**
         * Two TalkUser objects are equal when their id fields match, whatever their uid, nickname
         * or other fields. For example, two entries with id 7 but different nicknames count as
         * equal, so talk_user.remove(x) drops the first entry with x's id. Null and objects of
         * other types give false through the instanceof check.
         */
        @Override
        public boolean equals(Object anObject) {
            if (anObject instanceof TalkUser) {
                return id == ((TalkUser) anObject).getId() ;
            }
            return false;
        }
    }



    /**
     * seat, mute, close and video are plain ints stored as given; no range or value set is
     * enforced here.
     */
    public class SeatData implements Serializable {
        private int seat ;
        private long uid ;
        private int mute ;
        private int close ;
        private String stream_id ;
        private int video ;
        /**
         * user is null until setUser runs, so readers of getUser must check for null.
         */
        private User user ;

        public int getSeat() {
            return seat;
        }

        public void setSeat(int seat) {
            this.seat = seat;
        }

        public long getUid() {
            return uid;
        }

        public void setUid(long uid) {
            this.uid = uid;
        }

        public int getMute() {
            return mute;
        }

        public void setMute(int mute) {
            this.mute = mute;
        }

        public int getClose() {
            return close;
        }

        public void setClose(int close) {
            this.close = close;
        }

        public String getStream_id() {
            return stream_id;
        }

        public void setStream_id(String stream_id) {
            this.stream_id = stream_id;
        }

        public int getVideo() {
            return video;
        }

        public void setVideo(int video) {
            this.video = video;
        }

        public User getUser() {
            return user;
        }

        public void setUser(User user) {
            this.user = user;
        }

        /**
         * User mirrors the fields of TalkUser but is a separate type, so a User and a TalkUser
         * with the same id are never equal to each other.
         */
        public class User implements Serializable {
            private long id;
            private long uid;
            private String nickname;
            private int wealth_level;
            private String avatar;
            private int gender;
            private int live_level;
            private Vip_data vip_data;
            private Ward_data ward_data;

            public long getId() {
                return id;
            }

            public void setId(long id) {
                this.id = id;
            }

            public long getUid() {
                return uid;
            }

            public void setUid(long uid) {
                this.uid = uid;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public int getWealth_level() {
                return wealth_level;
            }

            public void setWealth_level(int wealth_level) {
                this.wealth_level = wealth_level;
            }

            public String getAvatar() {
                return avatar;
            }

            public void setAvatar(String avatar) {
                this.avatar = avatar;
            }

            public int getGender() {
                return gender;
            }

            public void setGender(int gender) {
                this.gender = gender;
            }

            public int getLive_level() {
                return live_level;
            }

            public void setLive_level(int live_level) {
                this.live_level = live_level;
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

            /**
             * Equality again uses id alone, so seat users with the same id match even if uid or
             * other fields differ; null or non-User arguments give false.
             */
            @Override
            public boolean equals(Object anObject) {
                if (anObject instanceof User) {
                    return id == ((User) anObject).getId() ;
                }
                return false;
            }
        }
    }

}
