// Stand-in for AMap location (com.amap.api.location.AMapLocationClientOption): how a client
// locates. The stand-in client has one source (a setting), so the options change nothing.
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Battery_Saving, Device_Sensors, Hight_Accuracy
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }

    public AMapLocationClientOption setInterval(long interval) {
        return this;
    }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) {
        return this;
    }

    public void setMockEnable(boolean mockEnable) {
    }

    public void setWifiActiveScan(boolean wifiActiveScan) {
    }
}
