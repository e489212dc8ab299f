/*
 * Clears the state that tracks an H5 web page. When ConstFile.lastUrl is set, doRun empties it,
 * drops the web activity, blanks the shared H5Page record and removes the page listener.
 * uploadH5Page2Applog builds a page-path log that goes from the last URL to the activity name
 * given at construction, and uploads it with the current session id.
 */
package com.prilania.cysdk.runnable;

import com.prilania.cysdk.beans.H5Page;
import com.prilania.cysdk.beans.PagePathLog;
import com.prilania.cysdk.collection.ActivityLifecycleListener;
import com.prilania.cysdk.collection.CYConfig;
import com.prilania.cysdk.collection.UploadLog;
import com.prilania.cysdk.consts.ConstFile;
import com.prilania.cysdk.utils.LogUtil;
import com.prilania.cysdk.utils.SessionHelper;
import com.prilania.cysdk.utils.StringUitl;

public class UploadH5LogRunnable extends BaseRunnable {
    private String actName;

    public UploadH5LogRunnable(String name) {
        this.actName = name;
    }

    private void uploadH5Page2Applog() {
        H5Page lasth5Page = CYConfig.getInstance().getH5age();
        PagePathLog msg = new PagePathLog();
        // An empty lastTime falls back to the current time, so the in-last-page and
        // in-current-page times come out nearly equal.
        msg.setInLastPageTime(StringUitl.isEmpty(lasth5Page.lastTime) ? (System.currentTimeMillis() + ""): lasth5Page.lastTime);
        msg.setInCurPageTime(String.valueOf(System.currentTimeMillis()));
        msg.setVcA(ConstFile.lastUrl);
        msg.setVcB(actName);
        LogUtil.i("SessionId","============================UploadH5LogRunnable --- 接入H5  打印从h5到原生日志   ---  SessionHelper.getSessionId()");
        msg.setSessionId(SessionHelper.getSessionId());
        UploadLog.uploadLog(msg);
    }

    @Override
    public void doRun() {
        // Nothing is reset when no web URL was recorded.
        if(!StringUitl.isEmpty(ConstFile.lastUrl)) {
            LogUtil.i("","===========================ConstFile.lastUrl is empty");
            ConstFile.lastUrl = "";
            ConstFile.webAct = null;
            H5Page h5page = CYConfig.getInstance().getH5age();
            h5page.lastTime = "";
            h5page.lastUrl = "";
            // Clearing the page listener happens last, after the shared URL and time fields are
            // emptied.
            ActivityLifecycleListener.getInstance().setActPageListener(null);
        }
    }
}
