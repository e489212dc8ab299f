/*
 * Records page-transition logs for a fragment. doRun takes a class-wide lock and compares the
 * fragment's class name with the last page stored in CYConfig. It then builds PagePathLog messages
 * and passes them to UploadLog. When the fragment is the web container held in ConstFile.webAct,
 * the H5 helper methods first send web-page end or native-to-web transition logs, and these can
 * suppress the main native log for that run. State is shared through CYConfig (last native page,
 * last H5 page, backgrounding time, session ids, extend list) and through ConstFile flags, which
 * these methods read and overwrite in a fixed order.
 */
package com.prilania.cysdk.runnable;

import android.annotation.SuppressLint;
import android.app.Fragment;

import com.prilania.cysdk.beans.ActivityPage;
import com.prilania.cysdk.beans.H5Page;
import com.prilania.cysdk.beans.PagePathLog;
import com.prilania.cysdk.collection.ActivityLifecycleListener;
import com.prilania.cysdk.collection.CYConfig;
import com.prilania.cysdk.collection.CYIO;
import com.prilania.cysdk.collection.UploadLog;
import com.prilania.cysdk.collection.glide_lifecycle.FragmentLifecycleCallbacks;
import com.prilania.cysdk.consts.ConstFile;
import com.prilania.cysdk.listener.ActivityPageListener;
import com.prilania.cysdk.utils.DataDigest;
import com.prilania.cysdk.utils.LogUtil;
import com.prilania.cysdk.utils.SessionHelper;
import com.prilania.cysdk.utils.StringUitl;

public class PageChangeForFragmentLogRunnable extends BaseRunnable{
	/**
	 * Exactly one of supportFragment and appFragment is set, by whichever constructor ran; the
	 * other stays null, and every name and hash lookup below prefers supportFragment when it is
	 * non-null.
	 */
	private android.support.v4.app.Fragment supportFragment  ;
	private Fragment           appFragment ;
	private boolean            flag = false ;	// true -- 是v4包的Fragment; false -- app 原生的Fragment
	/**
	 * Starts true for each new runnable; doH5Page and doAct2H5Back set it false once they have
	 * sent a web-page log, so sendPagePathLog then skips its own native-page log for the same run.
	 */
	private boolean            isContinueFromH5 = true ;

	private FragmentLifecycleCallbacks 	mListener ; 

	/**
	 * When true, a run on the same page as the last one still sends a log, ending the path with
	 * vcB set to END, even within 30 seconds.
	 */
	private boolean   isExit ;
	
	/**
	 * isFlag must be false here, because flag true makes the instanceof check test the null
	 * supportFragment and the run then logs nothing.
	 */
	public PageChangeForFragmentLogRunnable(Fragment activity, FragmentLifecycleCallbacks mListener, boolean isFlag, boolean isExit){
		this.appFragment = activity ;
		this.flag = isFlag ;
		this.mListener = mListener ;
		this.isExit = isExit ;
	}
	
	/**
	 * isFlag must be true here for the same reason: with it false, the check tests the null
	 * appFragment.
	 */
	public PageChangeForFragmentLogRunnable(android.support.v4.app.Fragment activity, FragmentLifecycleCallbacks mListener, boolean isFlag, boolean isExit){
		this.supportFragment = activity ;
		this.flag = isFlag ;
		this.mListener = mListener ;
		this.isExit = isExit ;
	}
	
	@Override
	public void doRun() {
		
		// The lock is on the class, so runs of every instance are serialized while they read and
		// rewrite the shared CYConfig and ConstFile state.
		synchronized (PageChangeForFragmentLogRunnable.class) {
			sendPagePathLog();
		}
	}

	@SuppressLint("NewApi")
	private void sendPagePathLog() {
		// instanceof is false on null, so goon is true only when flag names the field the
		// constructor actually filled.
		boolean goon = false ;
		if(flag){
			goon = supportFragment instanceof android.support.v4.app.Fragment ; // 检测 是否需要执行
		}else{
			goon = appFragment instanceof Fragment ; // 检测 是否需要执行
		}
		
		String actName = null ;
		if(supportFragment != null){
			actName = supportFragment.getClass().getName() ;
		}else{
			actName = appFragment.getClass().getName() ;
		}
		
		int hashCodeAct = 0 ;	// 当前的
		if(supportFragment != null){
			hashCodeAct = supportFragment.hashCode();
		}else{
			hashCodeAct = appFragment.hashCode() ;
		}
		
		// actCount is used only in log output below.
		int actCount = CYIO.getInstance().getActivityStack().size() ;
		
		ActivityPage lastPage = CYConfig.getInstance().getLastActPage() ;

		// Also returns when goon is false, so a flag that does not match the filled field disables
		// all logging for this run.
		if(lastPage == null || StringUitl.isEmpty(lastPage.curName) || !goon){
			/**考虑到第一次启动的时候以及没有记录上一个页面的名字，所以，不打印日志。*/
			return ;
		}

		LogUtil.i("", "=======================lastPage.curName="+lastPage.curName+", act.getClass().getName() = "+actName);
		
		// isEqu compares full class names, so two instances of the same fragment class count as
		// the same page.
		boolean isEqu = actName.equals(lastPage.curName);
		LogUtil.i("", "=======================lastPage.curName="+lastPage.curName+", act.getClass().getName() = "+actName+"-----isequ = "+isEqu);
		long lastTime = CYConfig.getInstance().getBackGroudProcessTime() ;
		long curTime = System.currentTimeMillis() ;
		long interval = 0 ;
		// -1 means no backgrounding time is recorded and leaves interval at 0; otherwise it is
		// whole seconds, e.g. lastTime 1000 and curTime 46500 give 45.
		if(-1 != lastTime){
			interval = (curTime - lastTime) / 1000 ;
		}
		
		boolean curActConstaintWdb = false;
		
		LogUtil.i("", "===========================ConstFile.webAct = "+(ConstFile.webAct == null ? "" : ConstFile.webAct.getClass().getName())+"------ConstFile.hasLogH5 = "+ConstFile.hasLogH5+"------ConstFile.lastActConWeb = "+ConstFile.lastActConWeb+"---------lastTime = "+lastTime+"---------curTime="+curTime+"----------interval= "+interval);
		boolean flage = false ;
		
		// flage is true only when this fragment's hashCode equals that of ConstFile.webAct, i.e.
		// the current page is the web container.
		if(ConstFile.webAct != null){
			if(hashCodeAct == ConstFile.webAct.hashCode()){
				flage = true ;
			}else{
				flage = false ;
			}
		}
		
		//	当前页面是webAct且h5页面还未记录
		if(ConstFile.webAct != null && flage && !ConstFile.hasLogH5){
			// Setting lastActConWeb here means the next block also runs in this same pass, so
			// doH5Page always precedes doH52ActPage.
			ConstFile.lastActConWeb = true ;
			doH5Page(interval);
			curActConstaintWdb = true ;
		}
		
		//	当前页面是webAct且上一个页面在webAct中
		if(ConstFile.webAct != null && flage && ConstFile.lastActConWeb){
			ConstFile.lastActConWeb = false ;
			doH52ActPage();
		}
		
		LogUtil.i("", "=======================isEqu="+isEqu+" , ConstFile.needChangeSessionid = "+ConstFile.needChangeSessionid);
		// 如果当前的名字和上次的名字一致 && 不需要更新sessionId && 不是退出
		if(isEqu && !ConstFile.needChangeSessionid && !isExit){
			LogUtil.i("", "=======================是否是FragmentActivity="+goon+" , curActivityName = "+actName+" , ---lastActivityPage = "+lastPage.curName+" --- ConstFile.needChangeSessionid = "+ConstFile.needChangeSessionid);
		}else if(isContinueFromH5){	// h5 页面
			
			// Reached only when no H5 helper cleared isContinueFromH5 during this run.
			LogUtil.i("", "=======================是否是FragmentActivity="+goon+" ----actCount  = "+actCount+" , curActivityName = "+actName+" , ---lastActivityPage = "+lastPage.curName);
				
			// Exactly 30 seconds is neither below 30 here nor above 30 at the session check, so it
			// sends a log with a fresh session id.
			if(isEqu && interval < 30 && !isExit){	//	同一页面且间隔不足30秒，不打印日志

				return ;
			}else{
				PagePathLog msg=new PagePathLog();
				LogUtil.i("", "==============页面跳转(正常)=="+lastPage.curName+"----页面到---"+(!isEqu ? actName : "END"));

				String tmp_lastPage = lastPage.curName ;
				String tmp_lastTime = lastPage.curTime ;
				msg.setInLastPageTime(tmp_lastTime);	// 设置 inTim
				msg.setVcA(tmp_lastPage);	// 设置 vcA
				// vcB is END when the fragment matches the last page, marking a return to the same
				// page after backgrounding or on exit.
				msg.setVcB( (!isEqu ? actName : "END") );			// 设置 vcB

				Long backGroudtime = CYConfig.getInstance().getBackGroudProcessTime();
				String curtime = String.valueOf(System.currentTimeMillis());
				CYConfig.getInstance().setStartPageTime(curtime);	// 设置当前的开始时间
				LogUtil.i("", "======================PageChangeLogRunnable ----setStartPageTime   -- time = "+curtime);
				// On the same page the entry time is the recorded backgrounding time, when one is
				// recorded, instead of now.
				msg.setInCurPageTime(!isEqu || backGroudtime == -1 ? curtime : String.valueOf(backGroudtime));
				
				// Same page after 45 seconds reuses the previous session via getLastSession; a
				// different page asks SessionHelper for the current id.
				if(isEqu && interval > 30 ){	// 同一页面且间隔超过30秒，沿用上一次的sessionId
					msg.setSessionId(getLastSession());
				}else{
					LogUtil.i("SessionId", "============================pagechangeLogRunnable  ---  页面跳转  ---  SessionHelper.getSessionId()");
					msg.setSessionId(SessionHelper.getSessionId());
				}
				LogUtil.i("", "==================sessionId="+CYConfig.sessionId);
				// Stores this fragment as the last page, so the next run compares against it.
				CYConfig.getInstance().setLastActPage(new ActivityPage(actName, curtime));
				LogUtil.i("", "==============页面跳转(正常)== 当前页面和时间： "+actName+"-------时间："+curtime+"-------curActConstaintWdb = "+curActConstaintWdb);
				
				if(isEqu){
					LogUtil.i("", "================================= 在打开屏幕的时候清除进入后台的时间==BackGroudProcessTime  被制空");
					CYConfig.getInstance().setBackGroudProcessTime(-1);	//	在打开屏幕的时候清除进入后台的时间
				}
				
				// Extend entries collected since the last log are attached to this message and
				// cleared only after the upload call.
				msg.setExtend(StringUitl.list2String(CYConfig.extend));
				UploadLog.uploadLog(msg);
				CYConfig.extend.clear() ;

				// The web page is marked as logged and the page listener is notified only when
				// doH5Page ran in this pass.
				if(curActConstaintWdb){
					ConstFile.webActPageHasSendLog = true ;
					ActivityPageListener actPageListener  = ActivityLifecycleListener.getInstance().getActPageListener() ;
					if(actPageListener != null){
						actPageListener.onActivityPageSendEnd() ;
					}
				}
			}
		}
	}
	
	
	/**
	 * Sends a web-to-native log from the last H5 URL to the web container's class name, only when
	 * an H5 URL is recorded, using the previous session.
	 */
	private void doH52ActPage() {
		H5Page lasth5Page = CYConfig.getInstance().getH5age() ;
		ActivityPage lastActPage = CYConfig.getInstance().getLastActPage() ;
		
		PagePathLog msg=new PagePathLog();
		String tmp_page = ConstFile.webAct.getClass().getName() ;
		String  tmp_lasttime ;
		
		if(StringUitl.isEmpty(lasth5Page.lastUrl)){
			tmp_lasttime = lastActPage.curTime ;
		}else{
			tmp_lasttime = lasth5Page.lastTime ;
		}
		
		// vcA carries the MD5 of the encoded URL, while lastPageUrl keeps the raw URL.
		if(!StringUitl.isEmpty(lasth5Page.lastUrl)){
			LogUtil.i("", "==============页面跳转(doH52ActPage  -- 打印h5到原生的日志)=="+lasth5Page.lastUrl+"----页面到-----------------"+ tmp_page+"-------lastTime = "+tmp_lasttime);
			msg.setInLastPageTime(tmp_lasttime);	// 设置 inTim
			String  tmp = String.valueOf(System.currentTimeMillis()) ;
			msg.setInCurPageTime(tmp);
			msg.setVcA(DataDigest.msgDigestMD5(StringUitl.encodeStr(lasth5Page.lastUrl)));	// 设置 vcA
			msg.setLastPageUrl(lasth5Page.lastUrl);
			msg.setVcB( tmp_page);			// 设置 vcB
			msg.setSessionId(getLastSession());
			UploadLog.uploadLog(msg);

			// Writes the new time and name into the fields of the page objects read from CYConfig
			// rather than storing new objects.
			lastActPage.curTime = tmp ;
			lasth5Page.lastTime = tmp ;
			lastActPage.curName = tmp_page ;
		}
	}

	/**
	 * Chooses between two H5 paths: with a pending session change it closes the last web page with
	 * an END log; otherwise it logs the native-to-native and native-to-web transitions that led
	 * into the web container.
	 */
	private void doH5Page(long interval){
		H5Page lasth5Page = CYConfig.getInstance().getH5age() ;

		if(ConstFile.needChangeSessionid){
			/**发送h5页面的结束日志，然后再记录h5页面的数据*/
			if(!StringUitl.isEmpty(ConstFile.lastUrl)){
				PagePathLog msg=new PagePathLog();
				LogUtil.i("", "==============页面跳转(doH5Page ----------锁屏或且后台 )=="+ConstFile.lastUrl+"----页面到-----------------END");
				// Without a stored H5 time, the entry time is estimated as now minus interval
				// seconds, e.g. interval 45 gives now minus 45000 ms.
				msg.setInLastPageTime(StringUitl.isEmpty(lasth5Page.lastTime) ? (System.currentTimeMillis() - interval * 1000)+"" : lasth5Page.lastTime );	// 设置 inTim
				long backtime = CYConfig.getInstance().getBackGroudProcessTime() ;
				// The END time is the backgrounding time when one is recorded, otherwise now.
				String tmp = String.valueOf( backtime == -1 ? System.currentTimeMillis() : backtime) ;
				String curTime = String.valueOf(System.currentTimeMillis()) ;
				msg.setInCurPageTime(tmp);
				msg.setVcA(DataDigest.msgDigestMD5(StringUitl.encodeStr(ConstFile.lastUrl)));
				msg.setLastPageUrl(ConstFile.lastUrl);
				msg.setVcB("END");
				msg.setSessionId(getLastSession());
				
				CYConfig.getInstance().setH5age(new H5Page(ConstFile.lastUrl, curTime));	// 设置当前的值
				UploadLog.uploadLog(msg);
				if(lasth5Page != null){
					lasth5Page.lastTime = tmp ;
				}
				LogUtil.e("", "=================================H5 --- end==BackGroudProcessTime  被制空");
				// Clearing the background time and setting hasLogH5 keeps later runs from closing
				// the same web page again.
				CYConfig.getInstance().setBackGroudProcessTime(-1);
				isContinueFromH5 = false ;
				ConstFile.hasLogH5 = true ;
			}
		}else if(!StringUitl.isEmpty(ConstFile.lastUrl) && !ConstFile.needChangeSessionid){
			ActivityPage lastActPage = CYConfig.getInstance().getLastActPage() ;
			LogUtil.i("", "==============页面跳转（doH5Page ----- 从原生到h5页面）=当前activity 页面="+(supportFragment != null ? supportFragment.getClass().getName() : appFragment.getClass().getName())+"--------上一个activity 页面"+lastActPage.curName);
			String curAct = supportFragment != null ? supportFragment.getClass().getName() : appFragment.getClass().getName() ;
			// Nothing is logged when either stored page is missing or the fragment is already the
			// last page.
			if(lasth5Page == null || lastActPage == null || curAct.equals(lastActPage.curName)){
				return ;
			}
			
			// Order matters: doAct2ActBack stores this fragment as the last page, and doAct2H5Back
			// then reads it as the source of the web transition.
			doAct2ActBack() ;
			doAct2H5Back(lasth5Page) ;
		}
	}
	
	/**
	 * Logs the move from the last stored native page to this fragment, then stores the fragment
	 * with the current time as the last page.
	 */
	private void doAct2ActBack(){
		ActivityPage lastActPage = CYConfig.getInstance().getLastActPage() ;
		String curAct = supportFragment != null ? supportFragment.getClass().getName() : appFragment.getClass().getName() ;
		
		// act - - - > act
		PagePathLog msg = new PagePathLog();
		LogUtil.i("", "==============页面跳转（doH5Page ----- doAct2ActBack）=="+lastActPage.curName+"----页面到-----------------"+curAct);
		msg.setInLastPageTime(lastActPage.curTime);	// 设置 inTim
		msg.setVcA(lastActPage.curName);	// 设置 vcA
		String  tmp_time = String.valueOf( System.currentTimeMillis() );
		msg.setVcB(curAct);			// 设置 vcB
		msg.setInCurPageTime(tmp_time);
		msg.setSessionId(getLastSession());
		UploadLog.uploadLog(msg);
		
		CYConfig.getInstance().setLastActPage(new ActivityPage(curAct, tmp_time));
	}

	private void doAct2H5Back(H5Page lasth5Page){
		ActivityPage lastActPage = CYConfig.getInstance().getLastActPage() ;

		// act - - - > h5
		PagePathLog msg = new PagePathLog();
		String lastUrl ;
		// Falls back to ConstFile.lastUrl when the stored H5 page has no URL.
		if(StringUitl.isEmpty(lasth5Page.lastUrl)){
			lastUrl = ConstFile.lastUrl ;
		}else{
			lastUrl = lasth5Page.lastUrl  ;
		}
		
		LogUtil.i("", "==============页面跳转（doH5Page ----- doAct2H5Back）=="+lastActPage.curName+"----页面到-----------------"+lastUrl);
		msg.setInLastPageTime(lastActPage.curTime);	// 设置 inTim
		msg.setVcA(lastActPage.curName);	// 设置 vcA
		String tmp_time = String.valueOf(System.currentTimeMillis());
		// vcB holds the MD5 of the encoded URL, while curPageUrl keeps the URL itself.
		msg.setVcB( DataDigest.msgDigestMD5(StringUitl.encodeStr( lastUrl )) );			// 设置 vcB
		msg.setCurPageUrl(lastUrl);
		msg.setInCurPageTime(tmp_time);
		msg.setSessionId(getLastSession());
		UploadLog.uploadLog(msg);

		CYConfig.getInstance().setH5age(new H5Page(lastUrl,tmp_time));
		isContinueFromH5 = false;
		ConstFile.hasLogH5 = true;
	}

	/**
	 * Returns the first non-empty value of last_session_id, sessionId and a fresh SessionHelper
	 * id; SessionHelper.getSessionId is called in both branches.
	 */
	private String getLastSession(){
		String lastSession = CYConfig.last_session_id ;
		if(StringUitl.isEmpty(lastSession)){
			lastSession = CYConfig.sessionId ;
		}
		LogUtil.i("", "==================last_session_id="+lastSession);
		
		if(StringUitl.isEmpty(lastSession)){
			LogUtil.i("SessionId", "============================pagechangeLogRunnable --- getLastSession ---- lastSession is null ---  SessionHelper.getSessionId()");
			lastSession = SessionHelper.getSessionId();
		}else{
			LogUtil.i("SessionId", "============================pagechangeLogRunnable --- getLastSession ---- lastSession is --not-- null ---  SessionHelper.getSessionId()");
			SessionHelper.getSessionId();
		}
		
		return lastSession ;
	}
	
	/**
	 * Sends an END log for the given page, ending at the backgrounding time if one is recorded or
	 * now, with the same session fallback as getLastSession, then stores this fragment with the
	 * current time as the last page.
	 */
	private void printSpecialEndLog(ActivityPage lastPage) {
		PagePathLog msg = new PagePathLog();
		
		LogUtil.i("", "==============页面跳转=="+lastPage.curName+"----页面到--------从特殊主页回来的----------END");
		msg.setInLastPageTime(lastPage.curTime);	// 设置 inTim
		long backtime = CYConfig.getInstance().getBackGroudProcessTime() ;
		long tmp_time = backtime == -1 ? System.currentTimeMillis() : backtime ;
		msg.setInCurPageTime(String.valueOf(tmp_time));
		msg.setVcA(lastPage.curName);	// 设置 vcA
		msg.setVcB("END");			// 设置 vcB
		
		String sessionId = StringUitl.isEmpty(CYConfig.last_session_id) ? CYConfig.sessionId : CYConfig.last_session_id ;
		
		if(StringUitl.isEmpty(sessionId)){
			LogUtil.i("SessionId", "============================pagechangeLogRunnable --- printSpecialEndLog ---- lastSession is  null ---  SessionHelper.getSessionId()");
			sessionId = SessionHelper.getSessionId();
		}else{
			LogUtil.i("SessionId", "============================pagechangeLogRunnable --- printSpecialEndLog ---- lastSession is --not-- null ---  SessionHelper.getSessionId()");
			SessionHelper.getSessionId();
		}
		
		msg.setSessionId(sessionId);
		
		LogUtil.i("", "==================sessionId="+CYConfig.sessionId);
		
		UploadLog.uploadLog(msg);
		
		String curAct = supportFragment != null ? supportFragment.getClass().getName() : appFragment.getClass().getName() ;
		CYConfig.getInstance().setLastActPage(new ActivityPage( curAct , String.valueOf( System.currentTimeMillis()) ));
	}


}
