/*
 * Holds date and money as unparsed strings, so any formatting or arithmetic is left to callers.
 */
package com.ZensaRen.bean;

/**
 * 提现记录
 */
public class Cash {
    private String date;
    private String money;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }
}
