/*
 * Carries the broker connection details as fetched: the server address, the login, the client id
 * and the topics.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.List;

/**
 * Where and how to reach the MQTT broker, and the topics to subscribe to.
 */
public class ChatServerData implements Serializable {
    /**
     * The broker address as the reply gives it; nothing here checks its scheme or port.
     */
    private String server;
    private String username;
    /**
     * Plain text inside a Serializable object, so it travels wherever the object is serialized.
     */
    private String password;
    private String client_id;
    /**
     * Null when the reply has no topic array; an empty list means there is nothing to subscribe
     * to.
     */
    private List<String> topic;

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getClient_id() {
        return client_id;
    }

    public void setClient_id(String client_id) {
        this.client_id = client_id;
    }

    public List<String> getTopic() {
        return topic;
    }

    public void setTopic(List<String> topic) {
        this.topic = topic;
    }
}
