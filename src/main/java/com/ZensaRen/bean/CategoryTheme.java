/*
 * Mutable bean holding a theme's id, name and pid with plain accessors and no checks; the ints
 * stay 0 until set.
 */
package com.ZensaRen.bean;

/**
 * 分类下的主题
 */
public class CategoryTheme {
    private int id;
    private String name;
    private int pid;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPid() {
        return pid;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }
}
