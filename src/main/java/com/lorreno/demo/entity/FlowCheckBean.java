/*
 * Holds a SIM id and its data surplus string; toString wraps both in single quotes, so a null
 * prints as 'null'.
 */
package com.lorreno.demo.entity;

public class FlowCheckBean extends BaseBean {

    public String simid;
    public String dataSurplus;

    @Override
    public String toString() {
        return "FlowCheckBean{" +
                "simid='" + simid + '\'' +
                ", dataSurplus='" + dataSurplus + '\'' +
                '}';
    }
}
