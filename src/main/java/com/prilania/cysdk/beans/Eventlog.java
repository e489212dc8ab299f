/*
 * Captures one UI interaction (a tap's x/y coordinates, the view's title, type name and class
 * name, its parent path and event id path) and serializes it, together with the app, device and
 * session fields inherited from BaseLog, into a JSON string under short keys; getData returns that
 * string. Most string getters swap an empty field for a single space, so those keys carry a
 * non-empty value. The gesture type and page start time are read from the CYConfig singleton at
 * serialization time, not stored on this object.
 */
package com.prilania.cysdk.beans;

import com.prilania.cysdk.collection.CYConfig;
import com.prilania.cysdk.collection.CYIO;
import com.prilania.cysdk.utils.LogUtil;
import com.prilania.cysdk.utils.StringUitl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * x,y代表点击的具体坐标
 */
public class Eventlog extends BaseLog {
    private String eventId;

    /**
     * Fixed when the instance is built, as epoch milliseconds written as a decimal string;
     * setEventTime replaces it.
     */
    private String eventTime = String.valueOf(System.currentTimeMillis() );


    /**
     * Read from CYIO at construction and possibly empty then; getUid refreshes it.
     */
    private String uid = CYIO.getUid();
    private int eventX;
    private int eventY;
    private String mClassName;
    private String viewTypeName;
    private String viewTitle;
    private String parentXPath;
    private String eventIdPath;

    public String getEventId() {

        return StringUitl.isEmpty( eventId )?" ":eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getUid() {
        // A non-empty uid from CYIO overwrites the stored one on every call, so a value given to
        // setUid is reported only while CYIO has none.
        if (!StringUitl.isEmpty( CYIO.getUid() )) {
            uid = CYIO.getUid();
        }
        return StringUitl.isEmpty( uid )?" ":uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getEventTime() {
        return StringUitl.isEmpty( eventTime )?" ":eventTime;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public int getEventX() {
        return eventX;
    }

    public void setEventX(int eventX) {
        this.eventX = eventX;
    }


    public String getClassName() {
        // An empty class name becomes a fixed placeholder label rather than a blank.
        return StringUitl.isEmpty( mClassName )?"内部类":mClassName;
    }

    public void setClassName(String className) {
        this.mClassName = className;
    }

    public String getViewTypeName() {
        // Can return null, and JSONObject.put with a null value removes the key, so "z" is then
        // left out of the JSON; getEventIdPath and "y3" behave the same way.
        return viewTypeName;
    }

    public void setViewTypeName(String viewTypeName) {
        this.viewTypeName = viewTypeName;
    }



    public int getEventY() {
        return eventY;
    }

    public void setEventY(int eventY) {
        this.eventY = eventY;
    }

    public String getViewTitle() {
        return StringUitl.isEmpty( viewTitle )?" ":viewTitle;
    }

    public void setViewTitle(String viewTitle) {
        this.viewTitle = viewTitle;
    }

    public String getParentXPath() {
        // Strips only one leading slash: "/a/b" becomes "a/b", while "//a" becomes "/a".
        return StringUitl.isEmpty( parentXPath )?" ":removePathPref( parentXPath );
    }
    private String removePathPref(String path) {
        String tmp = path;
        if (!StringUitl.isEmpty( path ) && path.indexOf( "/" ) == 0) {
            tmp = path.substring( 1, path.length() );
        }
        return tmp;
    }

    public void setParentXPath(String parentXPath) {
        this.parentXPath = parentXPath;
    }

    public String getEventIdPath() {
        return eventIdPath;
    }

    public void setEventIdPath(String eventIdPath) {
        this.eventIdPath = eventIdPath;
    }

    /**
     * Synchronized so calls on the same instance build their JSON one at a time. If a put throws
     * JSONException, the trace is printed and the keys added so far are still returned. "w2" is
     * the literal "0".
     */
    @Override
    public synchronized String toString() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put( "a", getAppId() );
            jsonObject.put( "b", getAppVersion() );
            jsonObject.put( "c", getChannelid() );
            jsonObject.put( "d", getUid() );
            jsonObject.put( "e", getDeviceid() );
            jsonObject.put( "g", getOs() );
            jsonObject.put( "t1", getEventTime() );
            jsonObject.put( "v", getEventId() );
            jsonObject.put( "w", CYConfig.getInstance().getGestureType() );
            jsonObject.put( "x1", getEventX() );
            jsonObject.put( "y1", getEventY() );
            jsonObject.put( "y", getViewTitle() );
            jsonObject.put( "pt", CYConfig.getInstance().getStartPageTime() );
            jsonObject.put( "y2", getParentXPath() );
            jsonObject.put( "y3", getEventIdPath() );
            jsonObject.put( "u", getSdkVersion() );
            jsonObject.put( "s2", getSessionId() );
            jsonObject.put( "z", getViewTypeName() );
            jsonObject.put( "y4", getClassName() );
            jsonObject.put( "w2", "0" );


        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Never returns null: an empty CYIO value, text that is not JSON, or an empty object each
     * yield a new empty JSONObject, and only a parsed object with at least one key is returned as
     * is.
     */
    public JSONObject getExpand() {
        JSONObject jsonObject =null;
        try {
            String expandString = CYIO.getExpand();
            if(StringUitl.isEmpty( expandString )){
                return new JSONObject();
            }
             jsonObject = new JSONObject( expandString );
            if(jsonObject.length()>0){
               return jsonObject;
            }
        } catch (JSONException e) {
            LogUtil.e("Expand","======expand is not Json");
        }
        return new JSONObject();
    }

    @Override
    public String getData() {
        return toString();
    }
}
