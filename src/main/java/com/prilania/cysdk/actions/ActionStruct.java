/*
 * Plain holder for one element an action touched: its xpath, content, index and time.
 */
package com.prilania.cysdk.actions;

/**
 * 一个动作作用的元素
 */
public class ActionStruct {

    public String xpath;
    public String content;
    /**
     * -1 until an index is given.
     */
    public int index = -1;
    public long curTime;
}
