/*
 * Background task that downloads a script through HttpUtilManager, sending the last-modified time
 * stored in CYConfig. When the server's last-modified time is newer, it writes the returned bytes
 * to the file path given as the first execute argument. Any 200 response updates the stored time.
 */
package com.prilania.cysdk.collection;

import android.os.AsyncTask;
import android.util.Pair;

import com.prilania.cysdk.appInfo.AppHelper;
import com.prilania.cysdk.network.HttpUtilManager;
import com.prilania.cysdk.network.HttpUtils;

class DownloadVdsJsTask extends AsyncTask<String, Void, Void>
{
    DownloadVdsJsTask(VdsJsHelper vdsJsHelper)
    {
    }

    @Override
    protected Void doInBackground(String...params)
    {
        long localLastModified = CYConfig.getInstance().getPrefSrcJsLastModified();
        try
        {
            HttpUtilManager httpUtilManager = new HttpUtilManager();
            // The stored time goes out with the request, and the server's own last-modified value
            // is read back from the same HttpUtils after the call.
            HttpUtils mHttpUtils = httpUtilManager.setUrl("").setLastModified(localLastModified).prepareHttp();
            Pair<Integer,byte[]> resultPair = mHttpUtils.uploadIng();
            int responseCode = resultPair.first;
            if (responseCode == 200)
            {
                long currentLastModified = mHttpUtils.getLastModified();
                // The file is written only when the server time is strictly newer, so an equal
                // time keeps the existing file.
                if (currentLastModified > localLastModified)
                {
                    AppHelper.writeData2File(resultPair.second, params[0]);
                }
                CYConfig.getInstance().setPrefSrcJsLastModified(currentLastModified);
            }
        }
        catch (Exception e)
        {
            // Any failure, including a missing params[0], is only printed, and the stored time
            // stays as it was.
            e.printStackTrace();

        }
        return null;
    }
}
