/*
 * Describes one device: SIM and device ids, status codes, owner name and address, auth and watch
 * flags, plus a privately held remaining-flow string and an optional SDK device element. Its int
 * constants are fixed codes kept alongside the fields. Each instance also gets its own random uuid
 * when it is created.
 */
package com.lorreno.demo.entity;

import com.lorreno.opensdk.api.bean.BeAuthDeviceList;

import java.util.UUID;

public class DeviceListSuper {
    /**
     * DEVICE_ONLINE and DEVICE_ACTIVED share the value 1, so a status of 1 matches both.
     */
    public static final int DEVICE_ONLINE = 1;
    public static final int DEVICE_ACTIVED = 1;
    public static final int DEVICE_OFFLINE = 0;
    public static final int DEVICE_UNACTIVED = 2;
    public static final int FOREMAN = 2;
    public static final int USER_DEAL = 1;
    public static final int USER_ATTEND = 3;
    public String simId;
    public String deviceId;
    public int status;
    public int networkFlowStatus;  // 超流量状态 0 正常 1 超流量
    public int id;
    public long times;
    public String name;
    public String userAddress;
    public String userName;
    public int authType;
    public int watchAuth;             //查看设备权限
    public boolean matching;          //是否正在匹配
    /**
     * Drawn fresh per object, so two instances with the same deviceId still differ here.
     */
    public final String uuid = UUID.randomUUID().toString();

    public String getRemainFlow() {
        return remainFlow;
    }

    public void setRemainFlow(String remainFlow) {
        this.remainFlow = remainFlow;
    }

    private String remainFlow;

    public BeAuthDeviceList.ResponseData.DevicesElement getElement() {
        return element;
    }

    public void setElement(BeAuthDeviceList.ResponseData.DevicesElement element) {
        // A null argument is ignored, so an element once set can't be cleared through this setter.
        if (element==null){
            return;
        }
        this.element = element;
    }

    private BeAuthDeviceList.ResponseData.DevicesElement element;
}
