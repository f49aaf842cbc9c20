/*
 * Holds a comment as plain data: its text, its author and the user it answers. Every field starts
 * null, and the setters store the given references without copying them.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;

/**
 * A comment on a dynamic; to_user is set when it answers another user.
 */
public class Comment implements Serializable {
    private String content;
    private User created_by_user;
    /**
     * Left null when it is never set, as for a comment that answers nobody.
     */
    private User to_user;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public User getCreated_by_user() {
        return created_by_user;
    }

    public void setCreated_by_user(User created_by_user) {
        this.created_by_user = created_by_user;
    }

    public User getTo_user() {
        return to_user;
    }

    public void setTo_user(User to_user) {
        this.to_user = to_user;
    }
}
