/*
 * Second-level category bean holding id, name and pid; it has no checks, and pid stays 0 until
 * set.
 */
package com.ZensaRen.bean;

/**
 * 二级分类
 */
public class Number_Two {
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

    public void setPid(int pid) {
        this.pid = pid;
    }
}
