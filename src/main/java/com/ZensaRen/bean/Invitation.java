/*
 * Mutable bean for one invitation row. SendedInvitationActivity fills id, sid, title, nickname,
 * created_at and status from each data row. It never sets avatar or tag, so on that screen they
 * stay null and 0.
 */
package com.ZensaRen.bean;

/**
 * 邀请
 */
public class Invitation {
    private int id;
    private int sid;
    /**
     * On that screen this is an empty string, not null, when the row's subjects text is empty.
     */
    private String title;
    private String nickname;
    private String avatar;
    private String created_at;
    /**
     * Copied from the row's own status value, separate from the reply's top-level status.
     */
    private int status;
    private int tag;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getSid() {
        return sid;
    }

    public void setSid(int sid) {
        this.sid = sid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}
