/*
 * Base for background tasks: run() calls the subclass's doRun() and turns any Exception it throws
 * into an exception log. If network permission is held and the lifecycle listener has a context,
 * that log gets a JSON message built from the stack trace, plus CPU, running-process and
 * available-memory data. It is then sent through a new ExceptionRunnable queued on the
 * ExecutorManager.
 */
package com.prilania.cysdk.runnable;

import android.content.Context;

import com.prilania.cysdk.appInfo.CheckPermission;
import com.prilania.cysdk.beans.ExceptionLog;
import com.prilania.cysdk.collection.ActivityLifecycleListener;
import com.prilania.cysdk.collection.DeviceHelper;
import com.prilania.cysdk.network.ExecutorManager;
import com.prilania.cysdk.utils.CommonUtil;
import com.prilania.cysdk.utils.DataDigest;
import com.prilania.cysdk.utils.LogUtil;

import java.io.PrintWriter;
import java.io.StringWriter;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRunnable implements Runnable
{
	
	@Override
	public void run()
	{// 捕获线程的异常
		
		try
		{
			doRun();
		}catch (Exception e)
		{
			e.printStackTrace();
			LogUtil.i("","====================================崩溃前的时间==="+System.currentTimeMillis()+e.getMessage());
			// Locks only this runnable instance, so it orders handling inside one task object, not
			// across different tasks.
			synchronized (this)
			{
				handleException(e);
			}
			LogUtil.i("","====================================崩溃后的时间==="+System.currentTimeMillis());
		}
	}

	/**
	 * Subclasses put their work here; run() catches Exception only, so Errors thrown here are not
	 * reported.
	 */
	public abstract void doRun();

	private void handleException(Throwable ex)
	{
		// Without network permission or a context, the exception is only printed and logged, never
		// reported.
		if(ex != null && CheckPermission.HasNetWorkPermission())
		{//手机的网络是需要判定的
			Context context=ActivityLifecycleListener.getInstance().getContext();
			if (context!=null){
				collectDeviceInfo(context, ex);
			}
		}
	}

	/**
	 * 采集开发者的手机信息
	 * 
	 * @param ctx
	 * @param ex
	 */
	public void collectDeviceInfo(Context ctx, Throwable ex)
	{
		DeviceHelper deviceHelper=DeviceHelper.getInstance();
		ExceptionLog exceptionLog = new ExceptionLog();
		exceptionLog.setExceptionType(1);
		exceptionLog.setExceptionMsg(getExceptionMsg(ex).toString());
		exceptionLog.setExceptionTime(String.valueOf(
				System.currentTimeMillis()
		));
		exceptionLog.setCpuInfo(deviceHelper.getCpu());
		String ar= CommonUtil.getRunningAppProcessInfo(ctx);
		exceptionLog.setAr(ar);
		String rr=""+CommonUtil.getAvailableMemory(ctx);
		exceptionLog.setRr(rr);
		// The report is queued rather than sent inline, so run() returns without waiting for it.
		ExecutorManager.add(new ExceptionRunnable(exceptionLog));

	}
	private JSONObject getExceptionMsg(Throwable ex) 
	{
		JSONObject ce= new JSONObject();
		String expMessage = getStackTrace(ex);
		try
		{
			// The MD5 of the full trace text gives identical traces the same value. A
			// JSONException here is swallowed, and whatever keys were already put are returned.
			ce.put("a4", DataDigest.msgDigestMD5(expMessage));
			ce.put("a5", ex.getClass().getName());
			ce.put("a6", ex.getMessage());
			ce.put("a7",expMessage);
		} catch (JSONException e)
		{}
		return ce;
	}

	private static String getStackTrace(Throwable t) 
	{
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		try
		{
			// The text is read from the StringWriter before the finally block closes the
			// PrintWriter.
			t.printStackTrace(printWriter);
			return writer.toString();
		} finally {
			printWriter.close();
		}
	}
}
