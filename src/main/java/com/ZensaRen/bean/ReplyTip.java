/*
 * Mutable holder for one floor of a post's comments: an id, an avatar string, a nickname, text, a
 * creation time, two counts and a JSONArray. All of them are set and read through plain accessors
 * with no checks. String and array fields are null and int fields are 0 until set.
 */
package com.ZensaRen.bean;

import org.json.JSONArray;

/**
 * 帖子的评论（楼层）
 */
public class ReplyTip {
    private int replay_id;
    private String avatar;
    private String nickname;
    private String details;
    private String created_at;
    /**
     * A stored number only; it is not derived from the size of array, and nothing here keeps the
     * two in step.
     */
    private int replyscount;
    private int praise_count;
    /**
     * Stored by reference: getArray returns this same object, so edits made through it are seen by
     * every holder.
     */
    private JSONArray array;

    public int getReplay_id() {
        return replay_id;
    }

    public void setReplay_id(int replay_id) {
        this.replay_id = replay_id;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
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

    public int getReplyscount() {
        return replyscount;
    }

    public void setReplyscount(int replyscount) {
        this.replyscount = replyscount;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public JSONArray getArray() {
        return array;
    }

    public void setArray(JSONArray array) {
        this.array = array;
    }
}
