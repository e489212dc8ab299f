/*
 * Turns a user-defined event into a UserEventLog and passes it to the listener's Handler, so the
 * event is processed on that handler's thread. The log is wrapped in an anonymous BaseEvent whose
 * eventProp2Json returns the log's data.
 */
package com.prilania.cysdk.runnable;

import com.prilania.cysdk.actions.BaseEvent;
import com.prilania.cysdk.beans.UserEventLog;
import com.prilania.cysdk.collection.ActivityLifecycleListener;

public class UserDefEventRunnable extends BaseRunnable {
    private ActivityLifecycleListener listener;
    private String eventId;
    private String expand;
    private String pageName;
    private String url;

    public UserDefEventRunnable(String eventId, String expand, String pagename, String url, ActivityLifecycleListener l) {
        this.eventId = eventId;
        this.expand = expand;
        this.listener = l;
        this.pageName = pagename;
        this.url = url;
    }

    @Override
    public void doRun() {
        UserEventLog log = new UserEventLog();
        log.setEventId(eventId);
        log.setExpand(expand);
        log.setPageName(pageName);
        log.setUrl(url);
        BaseEvent baseEvent = new BaseEvent() {
            @Override
            public String eventProp2Json() {
                return this.log.getData();
            }
        };
        // eventProp2Json reads this.log at call time, so the field must be set before the message
        // is sent.
        baseEvent.log = log;
        // The message's what value is 0 and its obj is the event; sendToTarget queues it on the
        // listener's handler.
        listener.getHandler().obtainMessage(0, baseEvent).sendToTarget();
    }
}
