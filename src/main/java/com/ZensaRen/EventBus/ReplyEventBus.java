/*
 * Event object pairing an int click type with a name; MoreCommentActivity acts only on type 2,
 * using the name in its reply hint.
 */
package com.ZensaRen.EventBus;

/**
 * 评论列表点击后通知帖子详情页打开或隐藏评论栏。
 *
 * 通过count=getCount()获得点击类型：0隐藏评论栏，1回复楼层，2回复楼层下的回复
 * 通过name=getName()获得被回复者的昵称
 *
 */

public class ReplyEventBus {
    private int count;
    private String name;
    public ReplyEventBus(int count,String name){this.count=count;this.name=name;}
    public int getCount(){return this.count;}
    public String getName(){return this.name;}
}
