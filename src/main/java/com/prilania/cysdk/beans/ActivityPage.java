/*
 * Holds a page's class name and entry time as public strings; both stay null with the no-argument
 * constructor.
 */
package com.prilania.cysdk.beans;

/**
 * 上一个页面：类名和进入时间
 */
public class ActivityPage {

    public String curName;
    public String curTime;

    public ActivityPage() {
    }

    public ActivityPage(String curName, String curTime) {
        this.curName = curName;
        this.curTime = curTime;
    }
}
