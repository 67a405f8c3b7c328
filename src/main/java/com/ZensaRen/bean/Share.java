/*
 * Holds one share option as an int drawle and a name, through plain accessors.
 */
package com.ZensaRen.bean;

/**
 * 分享方式
 */
public class Share {
    private int drawle;
    private String name;

    public int getDrawle() {
        return drawle;
    }

    public void setDrawle(int drawle) {
        this.drawle = drawle;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
