/*
 * Uploads a page or element definition with its images on a background thread, turns the server
 * reply into a pair of status code and reply body, and passes that pair to the EditWindowAq that
 * started the task. The window is held by a weak reference, so a window that has been collected,
 * or a cancelled task, gets no result. Any network, JSON or number failure yields the pair (400,
 * "").
 */
package com.prilania.cysdk.circle;

import android.os.AsyncTask;
import android.util.Pair;

import com.prilania.cysdk.beans.PageOrEleParam;
import com.prilania.cysdk.consts.ConstFile;
import com.prilania.cysdk.network.FileHttpUtils;
import com.prilania.cysdk.utils.LogUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;

import org.json.JSONException;
import org.json.JSONObject;

class SaveTargetTask extends AsyncTask<PageOrEleParam, Void, Pair> {

    private WeakReference<EditWindowAq> mWeakRef;
    private String imageName;
    private String saveUrl;

    public SaveTargetTask(EditWindowAq circleEditWindow, String imageName, String saveUrl) {
        mWeakRef = new WeakReference<>(circleEditWindow);
        this.imageName = imageName;
        this.saveUrl = saveUrl;
    }

    @Override
    protected Pair doInBackground(PageOrEleParam... pageOrEleParam) {
        Pair pair;
        // Only the first argument is used, so execute must be given at least one param.
        PageOrEleParam paramImage = pageOrEleParam[0];
        // The endpoint is ConstFile.url_circle followed by saveUrl, and the uploaded file is named
        // imageName plus ".jpg".
        String path = ConstFile.url_circle + saveUrl;
        try {
            String returnUploadedFile = FileHttpUtils.uploadFileAndParam(path, paramImage.getParams(), paramImage.getImages(), imageName + ".jpg");
            LogUtil.i("", "====================== 保存结果" + returnUploadedFile);

            JSONObject jsonObject = new JSONObject(returnUploadedFile);
            // A reply without a status keeps the empty string, which parseInt rejects, so the
            // result becomes (400, "").
            String status = "";
            if (jsonObject.has("status")) {
                status = jsonObject.getString("status");
            }
            switch (status) {
                default:
                    // Any other status is parsed as a number, e.g. "0" gives (0, body), while a
                    // non-numeric status such as "ok" ends in the NumberFormatException branch.
                    pair = new Pair<>(Integer.parseInt(status), returnUploadedFile);
                    break;
                case "1023":
                    // status 1023 is reported as 200
                    pair = new Pair<>(200, returnUploadedFile);
                    break;

            }
        } catch (IOException e) {
            e.printStackTrace();
            pair = new Pair<>(400, "");
        } catch (JSONException e) {
            e.printStackTrace();
            pair = new Pair<>(400, "");
        } catch (NumberFormatException e) {
            e.printStackTrace();
            pair = new Pair<>(400, "");
        }

        return pair;
    }

    @Override
    protected void onPostExecute(Pair result) {
        super.onPostExecute(result);
        // 在异步任务的特定时机，判断该任务是否需要执行。
        if (!isCancelled()) {
            EditWindowAq saveFragment = mWeakRef.get();
            if (saveFragment != null) {
                saveFragment.doSaveResult(result);
            }
        }
    }
}
