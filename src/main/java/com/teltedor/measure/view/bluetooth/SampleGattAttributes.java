package com.teltedor.measure.view.bluetooth;

/**
 * GATT UUIDs of the laser meter. The meter's serial service is taken as the common BLE serial
 * module's (service ffe0, notify characteristic ffe1); the other two are the standard ones.
 */
public class SampleGattAttributes {
    public static final String HEART_RATE_MEASUREMENT = "00002a37-0000-1000-8000-00805f9b34fb";
    public static final String CLIENT_CHARACTERISTIC_CONFIG = "00002902-0000-1000-8000-00805f9b34fb";
    public static final String MYCJ_BLE = "0000ffe0-0000-1000-8000-00805f9b34fb";
    public static final String MYCJ_BLE_READ = "0000ffe1-0000-1000-8000-00805f9b34fb";
    public static final String MYCJ_BLE_WRITE = "0000ffe2-0000-1000-8000-00805f9b34fb";
}
