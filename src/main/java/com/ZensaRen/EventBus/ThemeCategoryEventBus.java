/*
 * Event object carrying one boolean given to its constructor.
 */
package com.ZensaRen.EventBus;

/**
 * 在分类目录中选定主题后发布，一级目录页接收。
 *
 */

public class ThemeCategoryEventBus {
    private boolean flag;
    public ThemeCategoryEventBus(boolean flag){this.flag=flag;}
}
