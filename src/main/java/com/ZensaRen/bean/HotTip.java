/*
 * Mutable bean for one post: ids, text fields, author display fields, counters and a JSONArray,
 * each set field by field by whoever parses the server reply. There is no validation and no
 * derived value.
 */
package com.ZensaRen.bean;

import org.json.JSONArray;

/**
 * 帖子
 */
public class HotTip {
    private int id;
    private String title;
    private String name;
    private int forum_id;
    private String details;
    /**
     * Times are kept as strings as delivered; nothing here parses them.
     */
    private String created_at;
    private String current;
    private String avatar;
    private String nickname;
    /**
     * Counters are plain ints that start at 0 until set.
     */
    private int count_posts;
    private int count_view;
    private int praise_count;
    /**
     * top and hot are strings, not booleans, so callers compare their text.
     */
    private String top;
    private String hot;
    /**
     * Kept as a raw JSONArray; readers index it and parse its entries themselves.
     */
    private JSONArray tupian;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getForum_id() {
        return forum_id;
    }

    public void setForum_id(int forum_id) {
        this.forum_id = forum_id;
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

    public String getCurrent() {
        return current;
    }

    public void setCurrent(String current) {
        this.current = current;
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

    public int getCount_posts() {
        return count_posts;
    }

    public void setCount_posts(int count_posts) {
        this.count_posts = count_posts;
    }

    public void setCount_view(int count_view) {
        this.count_view = count_view;
    }

    public int getPraise_count() {
        return praise_count;
    }

    public void setPraise_count(int praise_count) {
        this.praise_count = praise_count;
    }

    public String getTop() {
        return top;
    }

    public void setTop(String top) {
        this.top = top;
    }

    public String getHot() {
        return hot;
    }

    public void setHot(String hot) {
        this.hot = hot;
    }

    public JSONArray getTupian() {
        return tupian;
    }

    public void setTupian(JSONArray tupian) {
        this.tupian = tupian;
    }
}
