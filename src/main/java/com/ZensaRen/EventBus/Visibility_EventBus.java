/*
 * Mutable event object holding one int, biaoji, that marks the publisher; it is set through the
 * constructor or setBiaoji.
 */
package com.ZensaRen.EventBus;

/**
 * 用于EventBus进行工具类中进行界面交互的事件分发。
 *
 * 通过biaoji=getBiaoji()获得发布者的标志
 *
 */

public class Visibility_EventBus {
    private int biaoji;
    public Visibility_EventBus(int biaoji){this.biaoji=biaoji;}
    public int getBiaoji(){return this.biaoji;}
    public void setBiaoji(int biaoji){this.biaoji=biaoji;}
}
