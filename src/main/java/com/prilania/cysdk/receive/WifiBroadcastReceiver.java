/*
 * Reacts to connectivity broadcasts by re-checking the network type through DeviceHelper. When a
 * mobile or Wi-Fi connection is up, it also queues a history-log upload and sets the shared
 * ConstFile.isWiFiOn flag. The flag is cleared first on every non-null intent, so it ends true
 * only if the final branch runs.
 */
package com.prilania.cysdk.receive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.prilania.cysdk.collection.DeviceHelper;
import com.prilania.cysdk.consts.ConstFile;
import com.prilania.cysdk.network.ExecutorManager;
import com.prilania.cysdk.runnable.UploadHistoryLogRunnable;
import com.prilania.cysdk.utils.LogUtil;

public class WifiBroadcastReceiver extends BroadcastReceiver 
{
	public final static String NET_CHANGE = "net_change";
	public final static String NET_TYPE = "net_type";
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		if(intent!=null )
		{

			// Outside the start-up upload window the type is checked right away, so on the
			// connected path checkNetworkType runs twice for one broadcast.
			if(!ConstFile.isUploadLogInStart){//正常周期里面，网络切换应该就通知
				DeviceHelper.getInstance().checkNetworkType(context);
			}

			// Reset before the connection state is read; only the last branch below sets it back
			// to true.
			ConstFile.isWiFiOn= false;
			ConnectivityManager connectivityManager= (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			boolean mobConnected = mobNetInfo != null && mobNetInfo.isConnected();
			// If the Wi-Fi NetworkInfo is null, nothing further runs and isWiFiOn stays false.
			if(wifiNetInfo != null)
			{
				LogUtil.i("","================== 网络状态变化" +" -----mobNetInfo.isAvailable()  = "+(mobNetInfo != null && mobNetInfo.isAvailable())
						+"------------mobNetInfo.isConnected() = "+mobConnected);
				// Neither mobile nor Wi-Fi is connected, so only the network type is refreshed and
				// no upload is queued.
				if(!mobConnected && !wifiNetInfo.isConnected()) {
					DeviceHelper.getInstance().checkNetworkType(context);
				} else if(!mobConnected && !wifiNetInfo.isConnected()) {
					if(mobConnected && !wifiNetInfo.isConnected()) {
						DeviceHelper.getInstance().checkNetworkType(context);
					}
				} else 
				{
					
					// Reached when either connection reports connected. For example, mobile up
					// with Wi-Fi down still queues the upload and sets isWiFiOn to true.
					ExecutorManager.add(new UploadHistoryLogRunnable(true));
					ConstFile.isWiFiOn= true;
					DeviceHelper.getInstance().checkNetworkType(context);
				}
			}
		}
	}
	
}
