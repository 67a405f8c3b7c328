/*
 * Mutable holder for one item's id, opinion_detail text, voted_count, nickname and avatar string.
 * All are read and written through plain accessors with no checks.
 */
package com.ZensaRen.bean;

/**
 * 观点投票
 */
public class guandian_toupiao {
    private int id;
    private String opinion_detail;
    /**
     * A stored number only; nothing here adds votes or keeps it non-negative, and it reads 0 until
     * set.
     */
    private int voted_count;
    private String nickname;
    private String avatar;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOpinion_detail() {
        return opinion_detail;
    }

    public void setOpinion_detail(String opinion_detail) {
        this.opinion_detail = opinion_detail;
    }

    public int getVoted_count() {
        return voted_count;
    }

    public void setVoted_count(int voted_count) {
        this.voted_count = voted_count;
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
}
