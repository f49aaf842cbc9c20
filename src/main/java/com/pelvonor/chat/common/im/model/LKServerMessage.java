/*
 * Holds one reply of the chat history as plain beans that fastjson fills by setter name. The top
 * object carries msg_list, which carries the page flag and a list of PrivateChatBean, each holding
 * one DataBean. There is no logic here: every class is a bag of fields with a getter and setter
 * for each, and readers walk the nesting from getMsg_list down to getData. Keys missing from the
 * JSON leave objects and strings null, numbers 0 and booleans false, so readers check each level
 * before use.
 */
package com.pelvonor.chat.common.im.model;

import java.util.List;

/**
 * A page of the chat history as the server sends it (msg_list), read with fastjson.
 */
public class LKServerMessage {

    /**
     * Null when the reply has no msg_list key, so getMsg_list can return null.
     */
    private MsgListBean msg_list;

    public MsgListBean getMsg_list() {
        return msg_list;
    }

    public void setMsg_list(MsgListBean msg_list) {
        this.msg_list = msg_list;
    }

    /**
     * Static so fastjson can create it without an instance of LKServerMessage; the same holds for
     * the nested beans below.
     */
    public static class MsgListBean {

        /**
         * "1" when more messages follow this page.
         */
        private String over;
        /**
         * Messages of this page in the order the JSON lists them; null when the key is absent, and
         * possibly empty.
         */
        private List<PrivateChatBean> list;

        public String getOver() {
            return over;
        }

        /**
         * Kept as text, so a check against "1" compares strings, not numbers.
         */
        public void setOver(String over) {
            this.over = over;
        }

        public List<PrivateChatBean> getList() {
            return list;
        }

        public void setList(List<PrivateChatBean> list) {
            this.list = list;
        }

        /**
         * One message: uid sent it to to_uid; data holds its kind (data_type) and content.
         */
        public static class PrivateChatBean {

            /**
             * Sender and receiver ids arrive as strings, while LKMessage keeps from_uid and to_uid
             * as longs, so copying them across needs a parse that fails on null or non-numeric
             * text.
             */
            private String uid;
            private String to_uid;
            private String chat_text_id;
            private String nickname;
            private String avatar;
            /**
             * Creation time in ms, the same unit as LKMessage.timestamp, so it can be copied
             * without conversion; 0 when the key is missing.
             */
            private long created_at_ms;
            private DataBean data;

            public String getUid() {
                return uid;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            public String getTo_uid() {
                return to_uid;
            }

            public void setTo_uid(String to_uid) {
                this.to_uid = to_uid;
            }

            public String getChat_text_id() {
                return chat_text_id;
            }

            public void setChat_text_id(String chat_text_id) {
                this.chat_text_id = chat_text_id;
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

            public long getCreated_at_ms() {
                return created_at_ms;
            }

            public void setCreated_at_ms(long created_at_ms) {
                this.created_at_ms = created_at_ms;
            }

            public DataBean getData() {
                return data;
            }

            public void setData(DataBean data) {
                this.data = data;
            }

            /**
             * One flat bag for every message kind: which fields are filled depends on data_type,
             * and the rest stay at their defaults, so a reader picks the fields by data_type
             * first.
             */
            public static class DataBean {

                /**
                 * text, chat, custom, audio, gift, private_video, private_photo, picture or gif_face.
                 */
                private String data_type;
                private String content;
                private String chat_type;
                /**
                 * False both when the JSON says false and when the key is absent; fastjson reads
                 * it through setAnswer and writes it through isAnswer.
                 */
                private boolean answer;
                /**
                 * filename and file_name below are two separate JSON keys, each filled only from
                 * its own key.
                 */
                private String filename;
                private String name;
                private String number;
                private String id;
                /**
                 * length is text while duration below is a number; they are separate keys and
                 * neither is derived from the other.
                 */
                private String length;
                private String cover_filename;
                private String cover;
                private String url;
                private long duration;
                private String file_name;

                public String getData_type() {
                    return data_type;
                }

                public void setData_type(String data_type) {
                    this.data_type = data_type;
                }

                public String getContent() {
                    return content;
                }

                public void setContent(String content) {
                    this.content = content;
                }

                public String getChat_type() {
                    return chat_type;
                }

                public void setChat_type(String chat_type) {
                    this.chat_type = chat_type;
                }

                public boolean isAnswer() {
                    return answer;
                }

                public void setAnswer(boolean answer) {
                    this.answer = answer;
                }

                public String getFilename() {
                    return filename;
                }

                public void setFilename(String filename) {
                    this.filename = filename;
                }

                public String getName() {
                    return name;
                }

                public void setName(String name) {
                    this.name = name;
                }

                public String getNumber() {
                    return number;
                }

                public void setNumber(String number) {
                    this.number = number;
                }

                public String getId() {
                    return id;
                }

                public void setId(String id) {
                    this.id = id;
                }

                public String getLength() {
                    return length;
                }

                public void setLength(String length) {
                    this.length = length;
                }

                public String getCover_filename() {
                    return cover_filename;
                }

                public void setCover_filename(String cover_filename) {
                    this.cover_filename = cover_filename;
                }

                public String getCover() {
                    return cover;
                }

                public void setCover(String cover) {
                    this.cover = cover;
                }

                public String getUrl() {
                    return url;
                }

                public void setUrl(String url) {
                    this.url = url;
                }

                public long getDuration() {
                    return duration;
                }

                public void setDuration(long duration) {
                    this.duration = duration;
                }

                public String getFile_name() {
                    return file_name;
                }

                public void setFile_name(String file_name) {
                    this.file_name = file_name;
                }
            }
        }
    }
}
