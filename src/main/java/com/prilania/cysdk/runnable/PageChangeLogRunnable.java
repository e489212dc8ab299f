/*
 * Turns an activity switch into page-path log records and uploads them, keeping the shared
 * last-page, H5-page and background-time state in CYConfig and ConstFile up to date. doRun runs
 * sendPagePathLog under a class-wide lock. sendPagePathLog first handles WebView switches:
 * entering the activity held in ConstFile.webAct goes to doH5Page, and leaving it goes to
 * doH52ActPage. It then decides whether a normal page record is due, from the page-name match, the
 * session-change and exit flags, the activity stack size and the seconds since the app went to the
 * background. Each record names the page left (VcA), the page entered or END (VcB), both times and
 * a session id.
 */
package com.prilania.cysdk.runnable;

import android.app.Activity;
import android.app.ActivityGroup;
import android.support.v4.app.FragmentActivity;

import com.prilania.cysdk.beans.ActivityPage;
import com.prilania.cysdk.beans.H5Page;
import com.prilania.cysdk.beans.PagePathLog;
import com.prilania.cysdk.collection.ActivityLifecycleListener;
import com.prilania.cysdk.collection.CYConfig;
import com.prilania.cysdk.collection.CYIO;
import com.prilania.cysdk.collection.UploadLog;
import com.prilania.cysdk.consts.ConstFile;
import com.prilania.cysdk.listener.ActivityPageListener;
import com.prilania.cysdk.utils.DataDigest;
import com.prilania.cysdk.utils.LogUtil;
import com.prilania.cysdk.utils.SessionHelper;
import com.prilania.cysdk.utils.StringUitl;

/**
 * 上传页面跳转变化
 */
public class PageChangeLogRunnable extends BaseRunnable {
	private Activity act;
	/**
	 * Set from needUpdateLastPageTime; read only by the second suppression rule in
	 * sendPagePathLog.
	 */
	private boolean flag;
	private ActivityLifecycleListener mListener;
	private boolean isExit; // 退出那一刻
	/**
	 * Starts true for each instance; doH5Page clears it once it has uploaded an H5 record, and
	 * sendPagePathLog then stops before the normal page record.
	 */
	private boolean isContinueFromH5 = true;

	public PageChangeLogRunnable(Activity act,
			ActivityLifecycleListener listener, boolean needUpdateLastPageTime, boolean isExit) {
		this.act = act;
		this.flag = needUpdateLastPageTime;
		mListener = listener;
		this.isExit = isExit;
	}

	@Override
	public void doRun() {
		// Locks on the class, so runs of different instances do not interleave their reads and
		// writes of the shared CYConfig and ConstFile state.
		synchronized (PageChangeLogRunnable.class) {
			LogUtil.i("", "======================= 页面之间的跳转（PageChangeLogRunnable） act.getClass().getName() = "
					+ act.getClass().getName());
			sendPagePathLog();
		}
	}

	/**
	 * 单页跳转日志
	 */
	private void sendPagePathLog() {
		boolean goon = act instanceof FragmentActivity;
		boolean isActGroup = act instanceof ActivityGroup;
		// Size of the activity stack; with one activity or none, a short background gap is not
		// logged as a page change.
		int actCount = CYIO.getInstance().getActivityStack().size();
		ActivityPage lastPage = CYConfig.getInstance().getLastActPage();
		if (lastPage == null || StringUitl.isEmpty(lastPage.curName) || act == null)
			return;
		LogUtil.i("", "=======================lastPage.curName=" + lastPage.curName
					+ ", act.getClass().getName() = " + act.getClass().getName());
		// Exact class-name match with the stored last page: true means the same activity is shown
		// again, which is logged as END for that page.
		boolean isEqu = act.getClass().getName().equals(lastPage.curName);
		LogUtil.i("",
				"=======================lastPage.curName=" + lastPage.curName + ", act.getClass().getName() = "
						+ act.getClass().getName() + "-----isequ = " + isEqu);
		long lastTime = CYConfig.getInstance().getBackGroudProcessTime();
		long curTime = System.currentTimeMillis();
		// Stays 0 when no background time is stored (-1); otherwise whole seconds, e.g. 145000 -
		// 100000 ms gives 45.
		long interval = 0;
		if (-1 != lastTime) {
			interval = (curTime - lastTime) / (1000);
		}
		boolean curActConstaintWdb = false;
		LogUtil.i("", "===========================ConstFile.webAct = " + ((ConstFile.webAct==null)? "":ConstFile.webAct.getClass().getName()) + "------ConstFile.hasLogH5 = " + ConstFile.hasLogH5 + "------ConstFile.lastActConWeb = " + ConstFile.lastActConWeb + "---------lastTime = " + lastTime + "---------curTime=" + curTime+ "----------interval= " + interval);
		if(ConstFile.webAct != null)
		{
			// Entering the WebView activity before its H5 page is logged: the H5 handling runs
			// first, and this run is marked so the page listener is told after upload.
			if(act.hashCode() == ConstFile.webAct.hashCode() && !ConstFile.hasLogH5) // act2H5
			{
				ConstFile.lastActConWeb = true;
				doH5Page(interval);
				curActConstaintWdb = true;
			}
		}
		
		if(ConstFile.webAct != null)
		{
			// Any other activity while the last one held a WebView: the H5-to-native record is
			// sent and the flag cleared, so it is sent once.
			if(act.hashCode() != ConstFile.webAct.hashCode() && ConstFile.lastActConWeb) // H52Act
			{
				ConstFile.lastActConWeb = false;
				doH52ActPage();
			}			
		}
	
		// Same activity, listener reports the app already started, not exiting: nothing changed,
		// so nothing is logged.
		if (isEqu && mListener.isStartApp() && !isExit)
		{
			return;
		}

		LogUtil.i("", "=======================isEqu=" + isEqu + " , ConstFile.needChangeSessionid = "
				+ ConstFile.needChangeSessionid);
		// A record is only possible for a different activity, a pending session change or an exit;
		// the else branch drops a same-activity return with neither.
		if (!isEqu || ConstFile.needChangeSessionid || isExit)
		{
			// doH5Page already uploaded the record for this switch.
			if (!isContinueFromH5)
				return;
			// An ActivityGroup returning with a pending session change gets only an END record for
			// the last page, and the background time is consumed here.
			if (isActGroup && ConstFile.needChangeSessionid && (!isExit)) // 特殊主界面嵌套Activity相关页面的处理
			{
				printSpecialEndLog(lastPage);
				LogUtil.i("", "=================================特殊嵌套Activity页面End的日志==BackGroudProcessTime  被制空");
				CYConfig.getInstance().setBackGroudProcessTime(-1);
				return;
			}
		} else {
			LogUtil.i("", "=======================是否是FragmentActivity=" + goon + " , curActivityName = "
					+ act.getClass().getName() + " , ---lastActivityPage = " + lastPage.curName + " --- ConstFile.needChangeSessionid = " + ConstFile.needChangeSessionid);
			return;
		}

		LogUtil.i("", "=======================是否是FragmentActivity=" + goon + " ----actCount  = " + actCount
				+ " , curActivityName = " + act.getClass().getName() + " , ---lastActivityPage = " + lastPage.curName);
		// Suppression when not exiting and the background gap is under 30 seconds: e.g. actCount 1
		// and interval 12 returns here, as does a non-FragmentActivity with needUpdateLastPageTime
		// set, more than one activity and the same page.
		if ((actCount <= 1 && interval < 30 && !isExit)
				|| (flag && !goon && actCount > 1 && interval < 30 && isEqu && !isExit)) {
			return;
		}
		// A same-page return within 30 seconds of going to the background is not a new visit.
		if (isEqu && interval < 30 && !isExit)
			return;
		PagePathLog msg = new PagePathLog();
		LogUtil.i("",
				"==============页面跳转(正常)==" + lastPage.curName + "----页面到---" + (isEqu ? "END" : act.getClass().getName()));

		// The page being left and its start time are read from the stored last page before it is
		// replaced below.
		String tmp_lastPage = lastPage.curName;
		String tmp_lastTime = lastPage.curTime;
		msg.setInLastPageTime(tmp_lastTime);
		msg.setVcA(tmp_lastPage);
		// Same page means the last page ended: VcB is END and the end time is the background time,
		// or now when it is -1.
		msg.setVcB(isEqu ? "END" : act.getClass().getName());

		Long backGroudtime = CYConfig.getInstance().getBackGroudProcessTime();
		// One now value serves as the new page start time, the stored last-page time and, unless
		// an END uses the background time, InCurPageTime, so the next record's InLastPageTime
		// matches.
		String curtime = String.valueOf(System.currentTimeMillis());
		CYConfig.getInstance().setStartPageTime(curtime);
		LogUtil.i("", "======================PageChangeLogRunnable ----setStartPageTime   -- time = " + curtime);
		msg.setInCurPageTime((isEqu && backGroudtime != -1) ? String.valueOf(backGroudtime) : curtime);
		// More than 30 seconds away from the same page files the record under the previous
		// session; 30 or less, or any switch to another page, uses SessionHelper's id.
		if (isEqu && interval > 30) {
			msg.setSessionId(getLastSession());
		} else {
			LogUtil.i("SessionId", "============================pagechangeLogRunnable  ---  页面跳转  ---  SessionHelper.getSessionId()");
			msg.setSessionId(SessionHelper.getSessionId());
		}
		LogUtil.i("", "==================sessionId=" + CYConfig.sessionId);
		// Stored as last page even for END, so the returning activity starts a fresh visit timed
		// from now.
		CYConfig.getInstance().setLastActPage(new ActivityPage(act.getClass().getName(), curtime));
		LogUtil.i("", "==============页面跳转(正常)== 当前页面和时间： " + act.getClass().getName() + "-------时间：" + curtime + "-------curActConstaintWdb = " + curActConstaintWdb);

		// Clearing the background time keeps a later run from reusing it as an END time.
		if (isEqu) {
			LogUtil.i("", "================================= 在打开屏幕的时候清除进入后台的时间==BackGroudProcessTime  被制空");
			CYConfig.getInstance().setBackGroudProcessTime(-1);
		}

		// Pending extend entries ride on this record and are cleared after upload; the other
		// records built in this class do not set extend.
		msg.setExtend(StringUitl.list2String(CYConfig.extend));
		UploadLog.uploadLog(msg);
		CYConfig.extend.clear();
		
		if(curActConstaintWdb) // 标记含WebView的页面已发送日志，并通知监听
		{
			ConstFile.webActPageHasSendLog = true;
			
			ActivityPageListener actPageListener = ActivityLifecycleListener.getInstance().getActPageListener();
			if(actPageListener != null)
			{
				actPageListener.onActivityPageSendEnd();
			}
		}
	}
	
	// H5退回到原生界面
	private void doH52ActPage()
	{
		// Sends the H5-to-native record only when a last H5 URL is stored: VcA is the MD5 of the
		// encoded URL with the raw URL alongside, VcB the WebView activity's class name.
		H5Page lasth5Page = CYConfig.getInstance().getH5age();
		ActivityPage lastActPage = CYConfig.getInstance().getLastActPage();
		PagePathLog msg = new PagePathLog();
		String tmp_page =ConstFile.webAct.getClass().getName();
		String tmp_lasttime = "";
		if(StringUitl.isEmpty(lasth5Page.lastUrl))
		{
			tmp_lasttime = lastActPage.curTime;
		}
		else
		{
			tmp_lasttime = lasth5Page.lastTime;
		}
		if(!StringUitl.isEmpty(lasth5Page.lastUrl))
		{
			LogUtil.i("", "==============页面跳转(doH52ActPage  -- 打印h5到原生的日志)==" + lasth5Page.lastUrl + "----页面到-----------------" + tmp_page + "-------lastTime = " + tmp_lasttime);
			msg.setInLastPageTime(tmp_lasttime);
			String tmp = String.valueOf(System.currentTimeMillis());
			msg.setInCurPageTime(tmp);
			msg.setVcA(DataDigest.msgDigestMD5(StringUitl.encodeStr(lasth5Page.lastUrl)));
			msg.setLastPageUrl(lasth5Page.lastUrl);
			msg.setVcB(tmp_page);
			msg.setSessionId(getLastSession());
			UploadLog.uploadLog(msg);
			
			// Moves the last page to the WebView activity at the upload time by assigning fields
			// on the objects CYConfig returned.
			lastActPage.curTime = tmp;
			lasth5Page.lastTime = tmp;
			lastActPage.curName = tmp_page;
		}
	}
	
	// activty界面跳转到H5界面
	private void doH5Page(long interval)
	{
		// With a pending session change it closes the last H5 URL with END; otherwise it backfills
		// the native switch and then the native-to-H5 switch.
		H5Page lasth5Page = CYConfig.getInstance().getH5age();
		if (ConstFile.needChangeSessionid) // 锁屏
		{
			if(!StringUitl.isEmpty(ConstFile.lastUrl))
			{
				PagePathLog msg = new PagePathLog();
				LogUtil.i("", "==============页面跳转(doH5Page ----------锁屏或且后台 )==" + ConstFile.lastUrl  + "----页面到-----------------" + "END");
				// Without a stored H5 time the start is estimated from the background gap, e.g.
				// interval 45 gives now minus 45000 ms.
				msg.setInLastPageTime(StringUitl.isEmpty(lasth5Page.lastTime)?(""+(System.currentTimeMillis()-interval*1000)):lasth5Page.lastTime);
				long backtime = CYConfig.getInstance().getBackGroudProcessTime();
				// END time is the background time if one is stored, else now.
				String tmp = String.valueOf(backtime == -1 ? System.currentTimeMillis() : backtime);
				String curTime = String.valueOf(System.currentTimeMillis());
				msg.setInCurPageTime(tmp);
				msg.setVcA(DataDigest.msgDigestMD5(StringUitl.encodeStr(ConstFile.lastUrl)));
				msg.setLastPageUrl(ConstFile.lastUrl);
				msg.setVcB("END");
				msg.setSessionId(getLastSession());
				
				// A new H5Page starting now replaces the stored one, while the old object's
				// lastTime takes the END time.
				CYConfig.getInstance().setH5age(new H5Page(ConstFile.lastUrl, curTime));
				UploadLog.uploadLog(msg);
				
				if(lasth5Page != null){
					lasth5Page.lastTime = tmp;
				}
				LogUtil.e("", "=================================H5 --- end==BackGroudProcessTime  被制空");
				CYConfig.getInstance().setBackGroudProcessTime(-1);
				// Marks the H5 record as sent, so sendPagePathLog stops and the act2H5 branch is
				// not taken again.
				isContinueFromH5 = false;
				ConstFile.hasLogH5 = true;
			}
		}
		else // 普通页面之间跳转
		{
			if(!StringUitl.isEmpty(ConstFile.lastUrl) && (ConstFile.needChangeSessionid == false))
			{
				ActivityPage lastActPage = CYConfig.getInstance().getLastActPage();
				LogUtil.i("", "==============页面跳转（doH5Page ----- 从原生到h5页面）=当前activity 页面=" + act.getClass().getName() + "--------上一个activity 页面" + lastActPage.curName);
				// Only when the WebView activity is not the stored last page. Order matters:
				// doAct2ActBack stores this activity as last page, so doAct2H5Back's VcA is this
				// activity.
				if(lasth5Page != null && lastActPage != null && !act.getClass().getName().equals(lastActPage.curName))
				{
					doAct2ActBack();
					doAct2H5Back(lasth5Page);
				}
			}
		}
	}

	// 原生到另一个activity的日志 做一次补录
	private void doAct2ActBack()
	{
		// Backfills the native record from the stored last page to this activity, then stores this
		// activity with the upload time as last page.
		ActivityPage lastActPage = CYConfig.getInstance().getLastActPage();
		String curAct = act.getClass().getName();
		PagePathLog msg = new PagePathLog();
		LogUtil.i("", "==============页面跳转（doH5Page ----- doAct2ActBack）==" + lastActPage.curName + "----页面到-----------------" + curAct);
		msg.setInLastPageTime(lastActPage.curTime);
		msg.setVcA(lastActPage.curName);
		String tmp_time = String.valueOf(System.currentTimeMillis());
		msg.setVcB(curAct);
		msg.setInCurPageTime(tmp_time);
		msg.setSessionId(getLastSession());
		UploadLog.uploadLog(msg);
		CYConfig.getInstance().setLastActPage(new ActivityPage(curAct, tmp_time));
	}
	
	// 原生到H5的日志
	private void doAct2H5Back(H5Page lasth5Page)
	{
		ActivityPage lastActPage = CYConfig.getInstance().getLastActPage();
		PagePathLog msg = new PagePathLog();
		// Prefers the stored H5Page URL and falls back to ConstFile.lastUrl.
		String lastUrl = StringUitl.isEmpty(lasth5Page.lastUrl)?ConstFile.lastUrl:lasth5Page.lastUrl;
		LogUtil.i("", "==============页面跳转（doH5Page ----- doAct2H5Back）==" + lastActPage.curName + "----页面到-----------------" + lastUrl);
		msg.setInLastPageTime(lastActPage.curTime);
		msg.setVcA(lastActPage.curName);
		String tmp_time = String.valueOf(System.currentTimeMillis());
		// VcB is the MD5 of the encoded URL; CurPageUrl keeps the raw URL.
		msg.setVcB(DataDigest.msgDigestMD5(StringUitl.encodeStr(lastUrl)));
		msg.setCurPageUrl(lastUrl);
		msg.setInCurPageTime(tmp_time);
		msg.setSessionId(getLastSession());
		UploadLog.uploadLog(msg);
		
		// The H5 visit starts at the same time the record uses as InCurPageTime.
		CYConfig.getInstance().setH5age(new H5Page(lastUrl, tmp_time));
		
		isContinueFromH5 = false;
		ConstFile.hasLogH5 = true;
	}
	
	private String getLastSession()
	{
		// Picks the session for records closing an earlier visit: last_session_id, then
		// CYConfig.sessionId, then SessionHelper's id when both are empty.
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
			LogUtil.i("SessionId", "============================pagechangeLogRunnable --- getLastSession ---- lastSession is null ---  SessionHelper.getSessionId()");
			lastSession = SessionHelper.getSessionId();
		}
		else
		{
			LogUtil.i("SessionId", "============================pagechangeLogRunnable --- getLastSession ---- lastSession is --not-- null ---  SessionHelper.getSessionId()");
			SessionHelper.getSessionId();
		}
		
		return lastSession;
	}
	
	private void printSpecialEndLog(ActivityPage lastPage)
	{
		// END record for the page left before an ActivityGroup came back; the session is picked as
		// in getLastSession, and this activity then becomes the last page starting now.
		PagePathLog msg = new PagePathLog();
		LogUtil.i("", "==============页面跳转==" + lastPage.curName + "----页面到--------从特殊主页回来的----------END");
		msg.setInLastPageTime(lastPage.curTime);

		Long backGroudtime = CYConfig.getInstance().getBackGroudProcessTime();
		// Falls back to now when no background time is stored (-1).
		long tmp_time = (backGroudtime == -1 ? System.currentTimeMillis() : backGroudtime);
		msg.setInCurPageTime(String.valueOf(tmp_time));
		msg.setVcA(lastPage.curName);
		msg.setVcB("END");
		String lastSession = StringUitl.isEmpty(CYConfig.last_session_id)? CYConfig.sessionId : CYConfig.last_session_id;
		if (StringUitl.isEmpty(lastSession))
		{
			LogUtil.i("SessionId", "============================pagechangeLogRunnable --- printSpecialEndLog ---- lastSession is  null ---  SessionHelper.getSessionId()");
			lastSession = SessionHelper.getSessionId();
		}
		else
		{
			LogUtil.i("SessionId", "============================pagechangeLogRunnable --- printSpecialEndLog ---- lastSession is --not-- null ---  SessionHelper.getSessionId()");
			SessionHelper.getSessionId();
		}
		msg.setSessionId(lastSession);
		LogUtil.i("", "==================sessionId=" + CYConfig.sessionId);
		UploadLog.uploadLog(msg);
		CYConfig.getInstance().setLastActPage(new ActivityPage(act.getClass().getName(), String.valueOf(System.currentTimeMillis())));
	}
}
