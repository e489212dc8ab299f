/*
 * Fetches the app's log configuration with a GET request to ConstFile.url_config carrying appid
 * and op=logconfig. The response body is stored in CYConfig as the system config only when it is
 * non-empty and the status is 200.
 */
package com.prilania.cysdk.collection;

import android.util.Pair;

import com.prilania.cysdk.consts.ConstFile;
import com.prilania.cysdk.network.HttpUtilManager;
import com.prilania.cysdk.network.HttpUtils;
import com.prilania.cysdk.runnable.BaseRunnable;
import com.prilania.cysdk.utils.LogUtil;
import com.prilania.cysdk.utils.StringUitl;

public class GetAppStrategyRun extends BaseRunnable
{
    @Override
    public void doRun()
    {
        HttpUtilManager httpUtilManager = new HttpUtilManager();
        httpUtilManager.setType("GET");
        String appid = DeviceHelper.getInstance().getAppid();
        LogUtil.i("", "=================appid==" + appid);
        String suffix = "appid=" + appid + "&op=logconfig";
        // The query string is handed over as the request data bytes rather than appended to the
        // URL here.
        httpUtilManager.setData(suffix.getBytes());
        httpUtilManager.setUrl(ConstFile.url_config);
        HttpUtils mHttpUtils = httpUtilManager.prepareHttp();
        Pair<Integer, byte[]> resultPair = mHttpUtils.uploadIng();
        // The body is decoded with the platform default charset before the status is checked, so a
        // non-200 body is read but not saved.
        String prop = new String(resultPair.second);
        LogUtil.i("", "============prop=" + prop);
        if (!StringUitl.isEmpty(prop) && 200 == resultPair.first)
        {
            CYConfig.getInstance().saveSystemConfig(prop);
            LogUtil.i("", "============prop=" + CYConfig.getInstance().getSystemConfig());
        }
    }
}
