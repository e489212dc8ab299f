/*
 * Pairs a list of DeviceListSuper entries with an int count and an int nextCursor.
 */
package com.lorreno.demo.entity;

import java.util.ArrayList;

public class DeviceBean extends BaseBean {
    public int nextCursor;
    public int count;
    public ArrayList<DeviceListSuper> list;
}
