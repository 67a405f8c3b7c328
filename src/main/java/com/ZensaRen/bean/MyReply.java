/*
 * Mutable bean for one of the user's own replies: id and reply_id as ints, and title, details,
 * created_at and appreplytoone as strings. All are set without checks.
 */
package com.ZensaRen.bean;

/**
 * 我的回复
 */
public class MyReply {
    private int id;
    private String title;
    private String details;
    private String created_at;
    private String appreplytoone;
    /**
     * Stays 0 until set; this class gives 0 no other meaning.
     */
    private int reply_id;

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

    public int getReply_id() {
        return reply_id;
    }

    public void setReply_id(int reply_id) {
        this.reply_id = reply_id;
    }
}
