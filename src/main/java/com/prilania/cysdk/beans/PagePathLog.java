/*
 * Records one move between pages: the previous and current page URLs, the time each was entered,
 * the two values vcA and vcB, and an extend text. These are serialized with the fields inherited
 * from BaseLog into a JSON string that getData returns. Nothing is captured at construction; every
 * value comes from a setter, and uid is also refreshed from CYIO. Empty URLs read as "none", and
 * other empty strings read as a single space.
 */
package com.prilania.cysdk.beans;

import com.prilania.cysdk.collection.CYIO;
import com.prilania.cysdk.utils.StringUitl;

import org.json.JSONException;
import org.json.JSONObject;

public class PagePathLog extends BaseLog{


    private String uid;
    private String lastPageUrl;
    private String curPageUrl;
    private String inLastPageTime ;
    private String inCurPageTime;
    private String extend;
    private String vcA;
    private String vcB;

    public String getVcA() {
        return StringUitl.isEmpty( vcA ) ?" ":vcA;
    }

    public void setVcA(String vcA) {
        this.vcA = vcA;
    }

    public String getVcB() {
        return StringUitl.isEmpty( vcB ) ?" ":vcB;
    }

    public void setVcB(String vcB) {
        this.vcB = vcB;
    }

    public String getExtend() {
        return StringUitl.isEmpty( extend ) ?" ":extend;
    }

    public void setExtend(String extend) {
        this.extend = extend;
    }


    public String getInLastPageTime() {
        return StringUitl.isEmpty( inLastPageTime ) ?" ":inLastPageTime;
    }

    public void setInLastPageTime(String inLastPageTime) {
        this.inLastPageTime = inLastPageTime;
    }

    public String getInCurPageTime() {
        return StringUitl.isEmpty( inCurPageTime ) ?" ":inCurPageTime;
    }

    public void setInCurPageTime(String inCurPageTime) {
        this.inCurPageTime = inCurPageTime;
    }

    public String getUid() {
        // A non-empty CYIO uid wins over the value from setUid on each call.
        if(!StringUitl.isEmpty( CYIO.getUid() )){
            uid =  CYIO.getUid();
        }
        return StringUitl.isEmpty( uid ) ?" ":uid;
    }


    public String getLastPageUrl() {
        // An empty previous or current URL is sent as "none", not as a space.
        return StringUitl.isEmpty( lastPageUrl ) ?"none":lastPageUrl;
    }

    public void setLastPageUrl(String lastPageUrl) {
        this.lastPageUrl = lastPageUrl;
    }

    public String getCurPageUrl() {
        return StringUitl.isEmpty( curPageUrl ) ?"none":curPageUrl;

    }

    public void setCurPageUrl(String curPageUrl) {
        this.curPageUrl = curPageUrl;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }


    /**
     * Synchronized so one instance is serialized by one thread at a time; a JSONException prints
     * its trace, and the partly filled object is returned.
     */
    @Override
    public synchronized String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("a", getAppId() );
            jsonObject.put( "b", getAppVersion() );
            jsonObject.put( "c", getChannelid() );
            jsonObject.put( "d", getUid());
            jsonObject.put( "e", getDeviceid() );
            jsonObject.put( "g", getOs() );
            jsonObject.put( "t1", getInLastPageTime() );
            jsonObject.put( "t2", getInCurPageTime() );
            // "pt" repeats the current page entry time already sent as "t2".
            jsonObject.put( "pt", getInCurPageTime() );
            jsonObject.put( "p", getVcA() );
            jsonObject.put( "q", getVcB() );
            jsonObject.put( "x", getExtend() );
            jsonObject.put( "pr", getLastPageUrl() );
            jsonObject.put( "qr", getCurPageUrl() );
            jsonObject.put( "u",getSdkVersion() );
            jsonObject.put( "s2", getSessionId() );
            // "w2" is the constant "0", as in Eventlog.
            jsonObject.put( "w2", "0" );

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
