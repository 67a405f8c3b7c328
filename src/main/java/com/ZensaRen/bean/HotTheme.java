/*
 * Mutable bean for one theme, with strings for the two logo paths, name and details, and ints for
 * two counters, exam_status and followed. Ints start at 0 and strings at null until set. There is
 * no validation and no derived value; each field has a plain getter and setter.
 */
package com.ZensaRen.bean;

/**
 * 主题
 */
public class HotTheme {
    private int id;
    private String bar_logo;
    private String logo_path;
    private String name;
    private String details;
    /**
     * Counters are plain ints; keeping them current after a local change is up to callers.
     */
    private int count_follow;
    private int count_subject;
    private int exam_status;
    /**
     * Held as a raw int, so callers compare its value themselves.
     */
    private int followed;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBar_logo() {
        return bar_logo;
    }

    public void setBar_logo(String bar_logo) {
        this.bar_logo = bar_logo;
    }

    public String getLogo_path() {
        return logo_path;
    }

    public void setLogo_path(String logo_path) {
        this.logo_path = logo_path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public int getCount_follow() {
        return count_follow;
    }

    public void setCount_follow(int count_follow) {
        this.count_follow = count_follow;
    }

    public int getCount_subject() {
        return count_subject;
    }

    public void setCount_subject(int count_subject) {
        this.count_subject = count_subject;
    }

    public int getExam_status() {
        return exam_status;
    }

    public void setExam_status(int exam_status) {
        this.exam_status = exam_status;
    }

    public int getFollowed() {
        return followed;
    }

    public void setFollowed(int followed) {
        this.followed = followed;
    }
}
