/*
 * Sends one END record for the page stored as last page when it runs, without replacing the stored
 * last page. The session is the previous one when the same page was in the background over 30
 * seconds, otherwise SessionHelper's current id.
 */
package com.prilania.cysdk.runnable;

import android.app.Activity;

import com.prilania.cysdk.beans.ActivityPage;
import com.prilania.cysdk.beans.PagePathLog;
import com.prilania.cysdk.collection.CYConfig;
import com.prilania.cysdk.collection.UploadLog;
import com.prilania.cysdk.utils.LogUtil;
import com.prilania.cysdk.utils.SessionHelper;
import com.prilania.cysdk.utils.StringUitl;

public class PageDestoryLogRunnable extends BaseRunnable {
	
	private Activity act;

	public PageDestoryLogRunnable(Activity act) {
		this.act = act;
	}
	
	/**
	 * 单页跳转日志
	 */
	private void sendPagePathLog() {
		ActivityPage lastPage = CYConfig.getInstance().getLastActPage();
		if (lastPage == null || StringUitl.isEmpty(lastPage.curName))
			return;
		// Substring match: true when this activity's class name contains the stored page name, not
		// only when equal.
		boolean isEqu = act.getClass().getName().contains(lastPage.curName);
		long lastTime = CYConfig.getInstance().getBackGroudProcessTime();
		long curTime = System.currentTimeMillis();
		// Computed before the background time is cleared below; with none stored (-1) the gap is
		// about now in seconds, far above 30, so a same-page record takes the previous session.
		long interval = (curTime - lastTime) / (1000);
		if (isEqu)
		{
			LogUtil.i("", "=================================应用程序退出的时候==BackGroudProcessTime  被制空");
			CYConfig.getInstance().setBackGroudProcessTime(-1);			
		}
		
		PagePathLog msg = new PagePathLog();
		LogUtil.i("", "==============页面跳转==" + lastPage.curName + "----页面到---" + (isEqu ? "END" : act.getClass().getName()));

		String curtime = String.valueOf(System.currentTimeMillis());

		msg.setInCurPageTime(curtime);

		msg.setInLastPageTime(lastPage.curTime);
		msg.setVcA(lastPage.curName);
		// VcB is END whether or not the page matched, and InCurPageTime is now.
		msg.setVcB("END");
		if (isEqu && interval > 30) {
			msg.setSessionId(getLastSession());
		} else {
			LogUtil.i("SessionId", "============================PageDestoryLogRunnable  ---  页面跳转  ---  SessionHelper.getSessionId()");
			msg.setSessionId(SessionHelper.getSessionId());
		}
		LogUtil.i("", "==================sessionId=" + CYConfig.sessionId);
		UploadLog.uploadLog(msg);
	}
	
	private String getLastSession()
	{
		// Same precedence: last_session_id, then CYConfig.sessionId, then SessionHelper's id when
		// both are empty.
		String lastSession = "";
		if(StringUitl.isEmpty(CYConfig.last_session_id))
		{
			lastSession = CYConfig.sessionId;
		}
		else
		{
			lastSession = CYConfig.last_session_id;
		}
		LogUtil.i("", "==================last_session_id="+lastSession);
		if (StringUitl.isEmpty(lastSession))
		{
			LogUtil.i("SessionId", "============================PageDestoryLogRunnable --- getLastSession ---- lastSession is null ---  SessionHelper.getSessionId()");
			lastSession = SessionHelper.getSessionId();
		}
		else
		{
			LogUtil.i("SessionId", "============================PageDestoryLogRunnable --- getLastSession ---- lastSession is --not-- null ---  SessionHelper.getSessionId()");
			SessionHelper.getSessionId();
		}
		
		return lastSession;
	}

	@Override
	public void doRun() {
		sendPagePathLog();
	}

}
