/*
 * Mutable data holder for one reply. Its fields are private and are reached only through the
 * accessors below, with no checks or conversion, so a stored value comes back unchanged. A new
 * object starts with its String fields null and its int fields 0 until they are set.
 */
package com.ZensaRen.bean;

/**
 * 楼层下的回复
 */
public class Replay {
    private String details;
    private String nickname;
    private String authors_nickname;
    /**
     * Kept as whatever text the caller supplies; no date parsing or formatting happens here.
     */
    private String created_at;
    /**
     * Holds a count exactly as given; nothing here increments it or keeps it non-negative.
     */
    private int praise_count;
    private int praise_id;
    private int replay_id;
    private int replay_pinglunid;

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setAuthors_nickname(String authors_nickname) {
        this.authors_nickname = authors_nickname;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public int getPraise_id() {
        return praise_id;
    }

    public void setPraise_id(int praise_id) {
        this.praise_id = praise_id;
    }

    public int getReplay_id() {
        return replay_id;
    }

    public void setReplay_id(int replay_id) {
        this.replay_id = replay_id;
    }

    public int getReplay_pinglunid() {
        return replay_pinglunid;
    }

    public void setReplay_pinglunid(int replay_pinglunid) {
        this.replay_pinglunid = replay_pinglunid;
    }
}
