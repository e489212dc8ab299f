/*
 * Builds and uploads a page-path log for a page change reported from JavaScript. It uses the last
 * H5 page and last activity page held in CYConfig. It then stores the new URL and time as the last
 * H5 page, so the next change chains from it. Because doRun locks on the class, changes are
 * handled one at a time, and this read-then-store of the last H5 page is not interleaved.
 */
package com.prilania.cysdk.runnable;

import com.prilania.cysdk.beans.ActivityPage;
import com.prilania.cysdk.beans.H5Page;
import com.prilania.cysdk.beans.PagePathLog;
import com.prilania.cysdk.collection.CYConfig;
import com.prilania.cysdk.collection.UploadLog;
import com.prilania.cysdk.consts.ConstFile;
import com.prilania.cysdk.utils.DataDigest;
import com.prilania.cysdk.utils.LogUtil;
import com.prilania.cysdk.utils.SessionHelper;
import com.prilania.cysdk.utils.StringUitl;

/**
 * js 调用引入页面与跳出页面的事件
 */
public class H5PageChangeLogRunnable extends BaseRunnable {
    private String lastUrl;
    private String curUrl;
    private boolean isAct;
    public H5PageChangeLogRunnable(String lastUrl,String curUrl,boolean isAct){
        this.lastUrl=lastUrl;
        this.curUrl=curUrl;
        this.isAct=isAct;
    }

    private void uploadH5PagePathLog(){
        H5Page lasth5Page=CYConfig.getInstance().getH5age();
        ActivityPage lastActPage=CYConfig.getInstance().getLastActPage();
        // If either stored page is missing, nothing is uploaded and the last H5 page is not
        // updated. Every later change then returns here too until both are set.
        if (lasth5Page==null||lastActPage==null) {
            return;
        }
        PagePathLog msg=new PagePathLog();
        String tmp_lastPage;
        // The stored last URL wins; the constructor's lastUrl is used only when the stored one is
        // empty.
        if (StringUitl.isEmpty(lasth5Page.lastUrl)){
            tmp_lastPage=lastUrl;
        }else{
            tmp_lastPage=lasth5Page.lastUrl;
        }
        String lastTime;
        // For an activity change the entry time comes from the activity page; otherwise it comes
        // from the previous H5 page.
        if (isAct) {
            lastTime=lastActPage.curTime;
        }else{
            lastTime=lasth5Page.lastTime;
        }

        // For an H5 change whose previous page contains no '.', the later stored time is used,
        // e.g. activity 1700 and H5 1500 gives 1700. Both strings must parse as long, or parseLong
        // throws and BaseRunnable reports it.
        if(!isAct&&!tmp_lastPage.contains(".")){
            if (Long.parseLong(lastActPage.curTime) > Long.parseLong(lasth5Page.lastTime)) {
                lastTime=lastActPage.curTime;
            }else{
                lastTime=lasth5Page.lastTime;
            }
        }
        if (isAct) {
            // Records in the shared flag that an activity led into a web page.
            ConstFile.lastActConWeb=true;
        }
        msg.setInLastPageTime(lastTime);
        LogUtil.i("","==============页面跳转(H5PageChangeLogRunnable)==" + tmp_lastPage + "----页面到---" + curUrl
                + "=====lasth5Page.lastUrl = " + lasth5Page.lastUrl
                + "----isAct = " + isAct + "----------lastActPage.curTime = " + lastActPage.curTime
                + "-------------------lasth5Page.lastTime = " + lasth5Page.lastTime
                + "------------ConstFile.lastUrl = " + ConstFile.lastUrl
        );
        String curtime=String.valueOf(System.currentTimeMillis());
        msg.setInCurPageTime(curtime);

        // An activity change sends the previous page as is. An H5 change sends the MD5 of its
        // encoded form here and the raw URL in the last-page field.
        msg.setVcA(isAct? tmp_lastPage:DataDigest.msgDigestMD5(StringUitl.encodeStr(tmp_lastPage)));
        if (!isAct) {
            msg.setLastPageUrl(tmp_lastPage);
        }
        // The current URL is always sent both hashed and raw.
        msg.setVcB(DataDigest.msgDigestMD5(StringUitl.encodeStr(curUrl)));
        msg.setCurPageUrl(curUrl);
        msg.setSessionId(SessionHelper.getSessionId());
        LogUtil.i("","==================sessionId="+CYConfig.sessionId);
        UploadLog.uploadLog(msg);//保存或是上报进去，

        // Saved only after uploadLog returns; it becomes the previous page and time for the next
        // change.
        CYConfig.getInstance().setH5age(new H5Page(curUrl,curtime));

        LogUtil.i("","========================H5PageChangeLogRunnable=上一个页面和时间 ："+" curUrl = "+curUrl+"-------curtime="+curtime);
    }

    @Override
    public void doRun() {
        // Different instances share CYConfig's last-page state, so an instance lock would not keep
        // them in order; the class lock does.
        synchronized (H5PageChangeLogRunnable.class) {
            uploadH5PagePathLog();
        }
    }
}
