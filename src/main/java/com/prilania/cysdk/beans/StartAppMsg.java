/*
 * Describes one app launch: the start time captured at construction, package name, CPU info,
 * network type, carrier and location. These are serialized with the app and device fields
 * inherited from BaseLog into a JSON string that getData returns. Screen resolution is read from
 * the CYConfig singleton while serializing, and location is reported only when CYConfig has GPS
 * enabled. Empty strings mostly become a single space, with "NONE" used for the network.
 */
package com.prilania.cysdk.beans;

import com.prilania.cysdk.collection.CYConfig;
import com.prilania.cysdk.utils.StringUitl;

import org.json.JSONException;
import org.json.JSONObject;

public class StartAppMsg extends BaseLog {


    private String startTime ;
    private  String cpuInfo;
    private String network;
    private String lon;
    private   String lat;
    private String packageName;
    private  String carrier;

    public StartAppMsg(){
        startTime =  String.valueOf(System.currentTimeMillis());
    }

    public String getCpuInfo() {
        return StringUitl.isEmpty( cpuInfo ) ?" ":cpuInfo;
    }

    public void setCpuInfo(String cpuInfo) {
        this.cpuInfo = cpuInfo;
    }


    public String getStartTime() {
        return StringUitl.isEmpty( startTime ) ?" ":startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getNetwork() {
        // An unset network reads as "NONE", not as a space.
        return StringUitl.isEmpty( network ) ?"NONE":network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getCarrier() {
        return  StringUitl.isEmpty( carrier ) ?" ":carrier;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public String getLon() {
        // With GPS off in CYConfig, the longitude is a space whatever was set; with it on, an
        // empty value also becomes a space. getLat follows the same rule.
        return CYConfig.getInstance().isOpenGPS() ?StringUitl.isEmpty( lon ) ?" ":lon:" ";
    }

    public void setLon(String lon) {
        this.lon = lon;
    }

    public String getLat() {
        return CYConfig.getInstance().isOpenGPS() ?StringUitl.isEmpty( lat ) ?" ":lat:" ";
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getPackageName() {
        // Can be null, in which case JSONObject.put drops the "ap" key.
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    @Override
    public String toString(){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("a",getAppId());
            jsonObject.put( "ap",getPackageName());
            jsonObject.put( "b",getAppVersion());
            jsonObject.put( "c",getChannelid());
            jsonObject.put( "e",getDeviceid());
            jsonObject.put( "f",getDevice());
            jsonObject.put( "g",getOs());
            jsonObject.put( "h",getOsVersion());
            // Resolution is not stored on this object; it is read from CYConfig at each
            // serialization, and an empty value becomes a space.
            jsonObject.put( "i", StringUitl.isEmpty( CYConfig.getInstance().getResolution() ) ? " " : CYConfig.getInstance().getResolution() );
            jsonObject.put( "k", getCpuInfo() );
            jsonObject.put( "t1", getStartTime() );
            jsonObject.put( "n", getNetwork() );
            jsonObject.put( "o", getCarrier() );

            jsonObject.put( "s", getLon());
            jsonObject.put( "t", getLat() );
            jsonObject.put( "u", getSdkVersion() );
            jsonObject.put( "s2", getSessionId() );

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public String getData() {
        return toString();
    }
}
