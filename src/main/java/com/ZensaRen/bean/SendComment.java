/*
 * One process-wide object that pages use to hand data to each other: a writer calls a setter on
 * getInstance() and a later page reads the value back. Values stay until they are overwritten, so
 * a reader sees whatever was set last. Ints read 0 and lists read null before any set.
 */
package com.ZensaRen.bean;

import android.graphics.Bitmap;

import java.util.ArrayList;

/**
 * 页面之间共享的数据：一级分类列表、评论时被回复的楼层和用户、发帖时选中的图片
 */
public class SendComment {
    private static SendComment instance;

    /**
     * Stored by reference: the list passed to setCategory1 is the same object getCategory1
     * returns.
     */
    private ArrayList<Category1> category1;
    /*被回复的楼层id*/
    private int replay_id;
    /*被回复的用户id（回复楼层下的回复时）*/
    private int replay_pinglun_id;
    private String replay_name;
    private String name;
    private int replay_click;
    /*发帖时选中的图片*/
    private ArrayList<Bitmap> bitmap;

    /**
     * Creates the instance on the first call; because the method is synchronized, two threads
     * calling at once still get one shared object.
     */
    public static synchronized SendComment getInstance() {
        if (instance == null) {
            instance = new SendComment();
        }
        return instance;
    }

    public ArrayList<Category1> getCategory1() {
        return category1;
    }

    public void setCategory1(ArrayList<Category1> category1) {
        this.category1 = category1;
    }

    public int getReplay_id() {
        return replay_id;
    }

    public void setReplay_id(int replay_id) {
        this.replay_id = replay_id;
    }

    public int getReplay_pinglun_id() {
        return replay_pinglun_id;
    }

    public void setReplay_pinglun_id(int replay_pinglun_id) {
        this.replay_pinglun_id = replay_pinglun_id;
    }

    public void setReplay_name(String replay_name) {
        this.replay_name = replay_name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setReplay_click(int replay_click) {
        this.replay_click = replay_click;
    }

    public ArrayList<Bitmap> getBitmap() {
        return bitmap;
    }

    public void setBitmap(ArrayList<Bitmap> bitmap) {
        this.bitmap = bitmap;
    }
}
