/*
 * Records one exception report (its type code, message, CPU info and the "rr" and "ar" values) and
 * serializes it, with the app and device fields inherited from BaseLog, into a JSON string that
 * getData returns. The report time is taken when the object is constructed. String getters defined
 * here swap an empty field for a single space, so their keys always carry a non-empty value.
 */
package com.prilania.cysdk.beans;

import com.prilania.cysdk.collection.CYIO;
import com.prilania.cysdk.utils.StringUitl;

import org.json.JSONObject;

public class ExceptionLog extends BaseLog {

    private String exceptionTime;
    private  int exceptionType;
    private  String exceptionMsg;
    private String  cpuInfo;
    private String rr;
    private String ar;
    private  String uid;

    public ExceptionLog(){
        // Epoch milliseconds as a decimal string, fixed at construction unless setExceptionTime
        // changes it.
        this.exceptionTime =   String.valueOf(System.currentTimeMillis());
    }

    public String getUid() {
        // As in the other log types, a non-empty uid from CYIO overrides whatever setUid stored,
        // on every call.
        if(!StringUitl.isEmpty( CYIO.getUid())){
            uid =  CYIO.getUid();
        }
        return StringUitl.isEmpty( uid ) ?" ":uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getExceptionTime() {
        return StringUitl.isEmpty( exceptionTime ) ?" ":exceptionTime;
    }

    public void setExceptionTime(String exceptionTime) {
        this.exceptionTime = exceptionTime;
    }

    public int getExceptionType() {
        return exceptionType;
    }

    public void setExceptionType(int exceptionType) {
        this.exceptionType = exceptionType;
    }

    public String getExceptionMsg() {
        return StringUitl.isEmpty( exceptionMsg ) ?" ":exceptionMsg;
    }

    public void setExceptionMsg(String exceptionMsg) {
        this.exceptionMsg = exceptionMsg;
    }

    public String getCpuInfo() {
        return StringUitl.isEmpty( cpuInfo ) ?" ":cpuInfo;
    }

    public void setCpuInfo(String cpuInfo) {
        this.cpuInfo = cpuInfo;
    }

    public String getRr() {
        return StringUitl.isEmpty( rr ) ?" ":rr;
    }

    public void setRr(String rr) {
        this.rr = rr;
    }

    public String getAr() {
        return StringUitl.isEmpty( ar ) ?" ":ar;
    }

    public void setAr(String ar) {
        this.ar = ar;
    }



    /**
     * Synchronized so one instance is serialized by one thread at a time. The catch takes any
     * Exception, including a runtime one from an inherited getter, prints it and returns the keys
     * put before the failure.
     */
    @Override
    public synchronized String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put( "a", getAppId() );
            jsonObject.put( "a2", getExceptionType() );
            jsonObject.put( "a3", getExceptionMsg() );
            jsonObject.put( "b", getAppVersion() );
            jsonObject.put( "c", getChannelid() );
            jsonObject.put( "d", getUid() );
            jsonObject.put( "e", getDeviceid() );
            jsonObject.put( "f", getDevice() );
            jsonObject.put( "g", getOs() );
            jsonObject.put( "h", getOsVersion() );
            jsonObject.put( "k", getCpuInfo() );
            jsonObject.put( "t1", getExceptionTime() );
            jsonObject.put( "u", getSdkVersion() );
            jsonObject.put( "s2", getSessionId() );
            jsonObject.put( "ar", getAr() );
            jsonObject.put( "rr", getRr() );
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    @Override
    public String getData() {
        return toString();
    }
}
