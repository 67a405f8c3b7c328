/*
 * Plain mutable holder of three strings, uname, bname and bno, with get and set pairs and no
 * checks; each field starts as null.
 */
package com.ZensaRen.bean;

/**
 * 银行卡信息
 */
public class BankCardInfo {
    private String uname;
    private String bname;
    private String bno;

    public String getUname() {
        return uname;
    }

    public void setUname(String uname) {
        this.uname = uname;
    }

    public String getBname() {
        return bname;
    }

    public void setBname(String bname) {
        this.bname = bname;
    }

    public String getBno() {
        return bno;
    }

    public void setBno(String bno) {
        this.bno = bno;
    }
}
