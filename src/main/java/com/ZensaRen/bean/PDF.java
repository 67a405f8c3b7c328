/*
 * Attachment bean. name, oldname, file_downurl, mimeType and status are strings, while open and
 * tieziId are ints. All are mutable without checks.
 */
package com.ZensaRen.bean;

/**
 * 帖子附件
 */
public class PDF {
    private String name;
    private String oldname;
    /**
     * Kept as given; nothing here checks or builds the URL.
     */
    private String file_downurl;
    private String mimeType;
    /**
     * A string rather than an int, so callers compare its text.
     */
    private String status;
    private int open;
    /**
     * Stays 0 until set.
     */
    private int tieziId;

    public void setName(String name) {
        this.name = name;
    }

    public String getOldname() {
        return oldname;
    }

    public void setOldname(String oldname) {
        this.oldname = oldname;
    }

    public String getFile_downurl() {
        return file_downurl;
    }

    public void setFile_downurl(String file_downurl) {
        this.file_downurl = file_downurl;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getOpen() {
        return open;
    }

    public void setOpen(int open) {
        this.open = open;
    }

    public int getTieziId() {
        return tieziId;
    }

    public void setTieziId(int tieziId) {
        this.tieziId = tieziId;
    }
}
