/*
 * With a listener, stores whether the app runs in the foreground in ConstFile.isForeground and
 * stops if it does not. In the foreground, or with no listener, it retries the pending JavaScript
 * setup on the WebView held by CYIO's helper.
 */
package com.prilania.cysdk.runnable;

import android.view.View;
import android.webkit.WebView;

import com.prilania.cysdk.collection.ActivityLifecycleListener;
import com.prilania.cysdk.collection.CYIO;
import com.prilania.cysdk.collection.VdsJsHelper;
import com.prilania.cysdk.consts.ConstFile;
import com.prilania.cysdk.utils.LogUtil;

import java.lang.ref.WeakReference;

public class RefreshOnBackgroundOrLockScreenRunnable extends BaseRunnable {
	/**
	 * Null with the no-argument constructor, which skips the foreground check.
	 */
	private ActivityLifecycleListener listener;
	
	
	public RefreshOnBackgroundOrLockScreenRunnable(ActivityLifecycleListener listener)
	{
		this.listener = listener;
		
	}

	public RefreshOnBackgroundOrLockScreenRunnable()
	{

	}
	
	@Override
	public void doRun() {
		if (null != listener) {
			boolean isForgrount = listener.isRunningForeground();
			ConstFile.isForeground = isForgrount;
			if(!isForgrount)
			{
				return;
			}
		}
		
		if (null != CYIO.getInstance()) {
			if (ConstFile.needRetryInitJsOption) {
				WeakReference<VdsJsHelper> jsHelperWeak = CYIO.getInstance().getJsHelperWeak();
				if (null != jsHelperWeak) {
					final VdsJsHelper jshelper = jsHelperWeak.get();
					if(jshelper != null)
					{
						WeakReference<View> weakRef = jshelper.getWeakRef();
						final View view = weakRef.get();
						if (null != view && view instanceof WebView) {
							LogUtil.i("", "=================================retry init js Option");
							// Posted to the view so initJsOption runs on the UI thread; the retry
							// flag is cleared only after it ran, so a missing helper or view
							// leaves it pending for a later run.
							view.post(new Runnable(){

								@Override
								public void run() {
									jshelper.initJsOption(view);
									ConstFile.needRetryInitJsOption = false;
								}});	
						}
					}
				}
			}
		}
	}

}
