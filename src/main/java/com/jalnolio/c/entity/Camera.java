package com.jalnolio.c.entity;

/**
 * Only status and custom are mapped, not the sample device fields. status defaults to 0, which its
 * table reads as online.
 */
public class Camera {
    /**
     * status : 1
     * deviceSerial : 533508337
     * deviceType : DS-2SC1AQ6K-V8/T
     * deviceVersion : V5.0.0.151120_8720F1CSY
     */

    /**
     * status  返回摄像机状态 0:在线 1:离线 2:不存在
     */
    public int status;

    /**
     * serial  主播平台-摄像机序列号
     * userId  主播平台-创建的用户ID
     * accesstoken  标识
     */
    public Custom custom;

}
