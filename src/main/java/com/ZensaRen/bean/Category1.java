/*
 * First-level category bean. Besides id and name it keeps the second-level entries as a raw
 * JSONArray, which ThemeCategoryActivity fills from sec_categroys.
 */
package com.ZensaRen.bean;

import org.json.JSONArray;

/**
 * 一级分类
 */
public class Category1 {
    private int id;
    private String name;
    /**
     * Kept unparsed; whoever reads it must index the array and read each JSON object itself.
     */
    private JSONArray erji_fenlei;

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

    public JSONArray getErji_fenlei() {
        return erji_fenlei;
    }

    public void setErji_fenlei(JSONArray erji_fenlei) {
        this.erji_fenlei = erji_fenlei;
    }
}
