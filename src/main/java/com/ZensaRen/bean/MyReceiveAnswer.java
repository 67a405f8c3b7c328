/*
 * Mutable bean for one received reply, with six string fields and five int fields, each with a
 * plain getter and setter and no checks. It repeats all six fields of MyReply and adds nickname,
 * avatar, reply_user, forum_id and tatal_id.
 */
package com.ZensaRen.bean;

/**
 * 我收到的回复
 */
public class MyReceiveAnswer {
    private int id;
    private String title;
    private String details;
    /**
     * Kept as a string as delivered; nothing here parses it.
     */
    private String created_at;
    private String appreplytoone;
    private String nickname;
    private String avatar;
    /**
     * The int id fields stay 0 until a setter is called.
     */
    private int reply_id;
    private int reply_user;
    private int forum_id;
    private int tatal_id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getAppreplytoone() {
        return appreplytoone;
    }

    public void setAppreplytoone(String appreplytoone) {
        this.appreplytoone = appreplytoone;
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

    public int getReply_id() {
        return reply_id;
    }

    public void setReply_id(int reply_id) {
        this.reply_id = reply_id;
    }

    public int getReply_user() {
        return reply_user;
    }

    public void setReply_user(int reply_user) {
        this.reply_user = reply_user;
    }

    public int getForum_id() {
        return forum_id;
    }

    public void setForum_id(int forum_id) {
        this.forum_id = forum_id;
    }

    public int getTatal_id() {
        return tatal_id;
    }

    public void setTatal_id(int tatal_id) {
        this.tatal_id = tatal_id;
    }
}
