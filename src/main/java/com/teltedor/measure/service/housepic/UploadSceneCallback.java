/*
 * Upload callback for SceneInfoUploader.upload2, holding the presenter and the uploaded models.
 * The result shows a toast, marks the models synced when it reports success, and deletes the zip
 * at the presenter's zipPath. onFinish closes the activity's progress dialog. The other events
 * only log, except onError, which shows a toast.
 */
package com.teltedor.measure.service.housepic;

import android.text.TextUtils;

import com.teltedor.measure.util.LogUtil2;
import com.teltedor.volley.ext.HttpCallback;

import java.io.File;
import java.util.ArrayList;

class UploadSceneCallback implements HttpCallback {
    final HousePicPresenter presenter;
    final ArrayList list;

    UploadSceneCallback(HousePicPresenter presenter, ArrayList list) {
        this.presenter = presenter;
        this.list = list;
    }

    @Override
    public void onStart() {
        LogUtil2.logDebug("HousePicPresenter", "upLoadSceneInfo:onStart");
    }

    @Override
    public void onCancelled() {
        LogUtil2.logDebug("HousePicPresenter", "onCancelled");
    }

    @Override
    public void onLoading(long count, long current) {
        LogUtil2.logDebug("HousePicPresenter", "onLoading");
    }

    @Override
    public void onResult(String result) {
        LogUtil2.logDebug("HousePicPresenter", "upLoadSceneInfo:result string:" + result);
        // Success is a substring check, so any non-empty result containing "10000" anywhere counts
        // as success.
        if (TextUtils.isEmpty(result) || !result.contains("10000")) {
            presenter.activity.showToast("图片同步失败,稍后再试！");
        } else {
            presenter.activity.showToast("图片同步成功！");
            // Only the models sent in this upload are marked synced.
            presenter.markSynced(list);
        }

        // The archive is deleted after every result, success or failure; an error result that does
        // not come through onResult leaves the file in place.
        new File(presenter.zipPath).delete();
    }

    @Override
    public void onFinish() {
        LogUtil2.logDebug("HousePicPresenter", "upLoadSceneInfo:onFinish");
        // The progress dialog is closed here, not in onResult or onError.
        presenter.activity.dismissProgressDialog();

    }

    @Override
    public void onError(Exception e) {
        presenter.activity.showToast("服务器时忙，稍后请重试");
        LogUtil2.logDebug("HousePicPresenter", "upLoadSceneInfo:onError");
    }
}
