/*
 * Models one post as plain data: its ids, text, author, media lists, like state and a slice of its
 * comments. The four list fields start as empty ArrayLists, so a fresh object returns empty lists
 * rather than null, though a setter can still store null over them. Counts are stored apart from
 * the lists, and nothing here keeps the two in step. Video is the only nested type.
 */
package com.pelvonor.chat.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A dynamic (post) with its photos, video, likes and latest comments. like_at is when the
 * logged-in user liked it, 0 when not.
 */
public class Dynamic implements Serializable {
    private int id;
    private int uid;
    private String content;
    private String created_at_text;
    private User created_by_user;
    /**
     * The setters replace these lists by reference, so a list passed in is shared with the caller
     * rather than copied.
     */
    private ArrayList<Photo> photo_list = new ArrayList<>();
    private ArrayList<Video> video_list = new ArrayList<>();
    private int like_count;
    /**
     * Being a long, like_at != 0 is the test for whether the logged-in user liked the post;
     * like_count is a separate int that setLike_at does not touch.
     */
    private long like_at;
    private ArrayList<Likes_info> likes = new ArrayList<>();
    /**
     * comment_count can exceed comment_list's size, for example 12 comments with only the latest 3
     * in the list, so take the total from this field.
     */
    private int comment_count;
    private ArrayList<Comment> comment_list = new ArrayList<>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreated_at_text() {
        return created_at_text;
    }

    public void setCreated_at_text(String created_at_text) {
        this.created_at_text = created_at_text;
    }

    public User getCreated_by_user() {
        return created_by_user;
    }

    public void setCreated_by_user(User created_by_user) {
        this.created_by_user = created_by_user;
    }

    public ArrayList<Photo> getPhoto_list() {
        return photo_list;
    }

    public void setPhoto_list(ArrayList<Photo> photo_list) {
        this.photo_list = photo_list;
    }

    public ArrayList<Video> getVideo_list() {
        return video_list;
    }

    public void setVideo_list(ArrayList<Video> video_list) {
        this.video_list = video_list;
    }

    public int getLike_count() {
        return like_count;
    }

    public void setLike_count(int like_count) {
        this.like_count = like_count;
    }

    public long getLike_at() {
        return like_at;
    }

    public void setLike_at(long like_at) {
        this.like_at = like_at;
    }

    public ArrayList<Likes_info> getLikes() {
        return likes;
    }

    public void setLikes(ArrayList<Likes_info> likes) {
        this.likes = likes;
    }

    public int getComment_count() {
        return comment_count;
    }

    public void setComment_count(int comment_count) {
        this.comment_count = comment_count;
    }

    public ArrayList<Comment> getComment_list() {
        return comment_list;
    }

    public void setComment_list(ArrayList<Comment> comment_list) {
        this.comment_list = comment_list;
    }

    /**
     * The video of a dynamic. length is in milliseconds, as decimal text.
     */
    public static class Video implements Serializable {
        private String url;
        private String cover;
        /**
         * Kept as text, so it must be parsed before use: "1500" parses to 1500 ms, and 1500 / 1000
         * is 1 whole second by integer division.
         */
        private String length;

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getCover() {
            return cover;
        }

        public void setCover(String cover) {
            this.cover = cover;
        }

        public String getLength() {
            return length;
        }

        public void setLength(String length) {
            this.length = length;
        }
    }
}
