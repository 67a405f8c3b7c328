/*
 * Mutable bean for a message: an int id, details text, a creation time as a string, and an int
 * status that stays 0 until set.
 */
package com.ZensaRen.bean;

/**
 * 站内信、系统消息
 */
public class InnerMsg {
    private int id;
    private String details;
    private String created_at;
    private int status;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
