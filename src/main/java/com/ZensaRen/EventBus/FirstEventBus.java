/*
 * Event object holding one boolean, fixed at construction and read with isFlag.
 */
package com.ZensaRen.EventBus;

/**
 * 首页显示时发布登录状态，热门帖子页据此重建标签栏。
 *
 * 通过flag=isFlag()获得是否已登录
 *
 */

public class FirstEventBus {
    private boolean flag;
    public FirstEventBus(boolean flag){this.flag=flag;}
    public boolean isFlag(){return this.flag;}
}
