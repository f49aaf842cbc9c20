/*
 * Wraps one conversation-list response: LKConversation holds a single ChatListBean, which carries
 * a last_time value and the list of LKChatMessage entries. Both are plain holders with no logic.
 */
package com.pelvonor.chat.common.im.model;

import java.util.List;

public class LKConversation {

    private ChatListBean chat_list;

    public ChatListBean getChat_list() {
        return chat_list;
    }

    public void setChat_list(ChatListBean chat_list) {
        this.chat_list = chat_list;
    }

    public static class ChatListBean {
        private long last_time;
        /**
         * Null until setList is called, so callers must check before iterating.
         */
        private List<LKChatMessage> list;

        public long getLast_time() {
            return last_time;
        }

        public void setLast_time(long last_time) {
            this.last_time = last_time;
        }

        public List<LKChatMessage> getList() {
            return list;
        }

        public void setList(List<LKChatMessage> list) {
            this.list = list;
        }
    }

}
