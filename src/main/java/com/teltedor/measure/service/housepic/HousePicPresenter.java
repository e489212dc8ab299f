/*
 * Presenter for the house picture screen that keeps local database rows and the server's picture
 * records in step. Loading reads local rows, posts them to the activity, sends pending deletes,
 * then queries the server and merges the result on a worker thread. Uploading zips local image
 * files and posts them with a JSON list of the models. Database and network work runs on new
 * threads or in Volley callbacks, and every UI update is posted through handler to the main
 * looper. zipPath is shared with UploadSceneCallback, which deletes the archive after each upload.
 */
package com.teltedor.measure.service.housepic;

import android.content.ContentValues;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.teltedor.measure.app.MeasureApi;
import com.teltedor.measure.bean.HousePicModel;
import com.teltedor.measure.bean.HouseRecord;
import com.teltedor.measure.bean.ResultMsg;
import com.teltedor.measure.data.BaseDao;
import com.teltedor.measure.houselayout.api.HouseApi;
import com.teltedor.measure.net.SceneInfoUploader;
import com.teltedor.measure.util.DeviceInfo;
import com.teltedor.measure.util.LogUtil2;
import com.teltedor.measure.util.StorageUtil;
import com.teltedor.measure.view.draw.HousePicManagerActivity;
import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class HousePicPresenter {
    /**
     * Target of every UI callback; the helper tasks reach it through this field.
     */
    HousePicManagerActivity activity;
    /**
     * Bound to the main looper so that worker threads can post UI updates.
     */
    Handler handler;
    /**
     * Set by zipPics and read by UploadSceneCallback to delete the archive after the upload result
     * arrives.
     */
    String zipPath;

    public HousePicPresenter(HousePicManagerActivity activity) {
        this.activity = activity;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public static HousePicPresenter create(HousePicManagerActivity activity) {
        return new HousePicPresenter(activity);
    }

    /**
     * picModels is the local list to merge with the server reply, or null when the house has no
     * local rows.
     */
    void fetchHousePics(String houseNo, ArrayList<HousePicModel> picModels) {
        HouseApi.listSceneInfo(houseNo, new HousePicQueryListener(this, picModels), new HousePicQueryErrorListener(this));
    }

    void mergeRecords(ArrayList<HousePicModel> list, ResultMsg<HouseRecord> msg) {
        new Thread(new MergeRecordsTask(this, list, msg)).start();
    }

    void deleteLocalPics(String[] picNoList) {
        new Thread(new MarkPicsDeletedTask(this, picNoList)).start();
    }

    /**
     * Blocks on each Glide future, so it must not run on the main thread; MergeRecordsTask calls
     * it from its worker thread.
     */
    final void downloadPics(ArrayList<HousePicModel> housePicModels) {
        if (null == housePicModels) return;
        BaseDao baseDao = new BaseDao<HousePicModel>();
        for (int i = 0; i < housePicModels.size(); i++) {
            String localUrl = housePicModels.get(i).localUrl;
            //文件不存的时候
            if (TextUtils.isEmpty(localUrl) || !new File(localUrl).exists()) {
                FutureTarget<File> future = Glide.with(MeasureApi.mContext)
                        .load(housePicModels.get(i).picUrl)
                        .downloadOnly(480, 800);

                try {
                    // get() waits for the download to finish; an interrupt or a failed download is
                    // printed and that picture is skipped while the loop goes on.
                    File cacheFile = future.get();
                    String abslutePath = cacheFile.getAbsolutePath();
                    if (TextUtils.isEmpty(abslutePath)) continue;

                    ContentValues contentValues = new ContentValues();
                    contentValues.put("localUrl", abslutePath);
                    // Only the database row gets the cached file path; the model in the list keeps
                    // its old localUrl.
                    baseDao.updateWhere(HousePicModel.class, contentValues, "no", housePicModels.get(i).no);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns a new list of the models whose isDelete is 1 and leaves the input list unchanged.
     */
    final ArrayList<HousePicModel> filterDeleted(ArrayList<HousePicModel> list) {
        ArrayList<HousePicModel> deleteList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            HousePicModel model = list.get(i);
            if (model.isDelete == 1)
                deleteList.add(model);
        }
        return deleteList;
    }

    /**
     * Called after a successful upload; it clears uploadImg and isModify in the database, but only
     * isModify in the in-memory models.
     */
    final void markSynced(ArrayList<HousePicModel> list) {
        BaseDao baseDao = new BaseDao<HousePicModel>();
        for (int i = 0; i < list.size(); i++) {
            ContentValues contentValues = new ContentValues();
            contentValues.put("uploadImg", 0);   //标记已经同步
            contentValues.put("isModify", 0);   //标记已经同步
            baseDao.updateWhere(HousePicModel.class, contentValues, "no", list.get(i).no);

            list.get(i).isModify = 0;
        }
    }

    private String zipPics(ArrayList<HousePicModel> beanList) {
        // The path is fixed, so each call overwrites the previous archive.
        zipPath = StorageUtil.getStorageDir(MeasureApi.mContext) + "/houseimgs/houseimgs.zip";
        File zipFolder = new File(zipPath);
        // Creates the houseimgs folder on first use so that the FileOutputStream can open.
        if (!zipFolder.getParentFile().exists()) {
            zipFolder.getParentFile().mkdirs();
        }

        try {
            FileOutputStream fileOutputStream = new FileOutputStream(zipPath);
            ZipOutputStream zipOutputStream = new ZipOutputStream(new BufferedOutputStream(fileOutputStream));

            for (int i = 0; i < beanList.size(); i++) {
                HousePicModel model = beanList.get(i);
                String localUrl = model.getLocalUrl();
                if (!TextUtils.isEmpty(localUrl)) {
                    // Entries are named by picture number, e.g. no "A1" becomes "A1.jpg"; models
                    // with no local file get no photo entry.
                    addZipEntry(localUrl, model.no + ".jpg", zipOutputStream);
                }
                // A drawn-over copy is added only when a file named "<no>-drawn.jpg" exists in the
                // houseimgs folder.
                String drawFilePath = StorageUtil.getStorageDir(MeasureApi.mContext) + "/houseimgs/" + model.no + "-drawn.jpg";
                if (new File(drawFilePath).exists()) {
                    addZipEntry(drawFilePath, model.no + "-drawn.jpg", zipOutputStream);
                }
            }

            zipOutputStream.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The path is returned even when an exception was caught, so the caller always gets the
        // fixed archive location.
        return zipPath;
    }

    /**
     * An empty house number is reported at once on the caller's thread; otherwise
     * LoadHousePicsTask does the work in the background.
     */
    public void loadPics(final String houseNo) {
        if (TextUtils.isEmpty(houseNo)) {
            activity.getDataError("户型no异常");
            return;
        }
        new Thread(new LoadHousePicsTask(this, houseNo)).start();
    }

    /**
     * Copies one file into the open zip stream in 2048-byte chunks; an IOException is printed and
     * skips only this entry, so the other files are still added.
     */
    public void addZipEntry(String filePath, String fileName, ZipOutputStream zipOutputStream) {
        LogUtil2.logDebug("HousePicPresenter", "house images Adding：" + filePath);
        final int BUFFER = 2048;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(filePath);
            BufferedInputStream bufferedInputStream = new BufferedInputStream(fileInputStream, BUFFER);
            ZipEntry entry = new ZipEntry(fileName);
            zipOutputStream.putNextEntry(entry);
            int count;
            byte data[] = new byte[BUFFER];
            while ((count = bufferedInputStream.read(data, 0, BUFFER)) != -1) {
                zipOutputStream.write(data, 0, count);
            }
            bufferedInputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * A null or empty list does nothing; otherwise each model is saved on a new thread.
     */
    public void saveLocalPics(ArrayList<HousePicModel> housePicModels) {
        if (housePicModels == null || housePicModels.size() == 0) return;
        new Thread(new SavePicsTask(this, housePicModels)).start();
    }

    /**
     * Runs on the caller's thread; a null list does nothing.
     */
    public void saveToDb(ArrayList<HousePicModel> housePicModels, String houseNo) {
        if (housePicModels != null) {
            BaseDao baseDao = new BaseDao<HousePicModel>();
            if (!TextUtils.isEmpty(houseNo)) {
                // A non-empty houseNo makes this a full replace of the house's rows; with a null
                // or empty houseNo the models are only saved.
                baseDao.deleteWhere(HousePicModel.class, "houseNo", houseNo);
            }
            for (int i = 0; i < housePicModels.size(); i++) {
                baseDao.save(housePicModels.get(i));
            }
        }
    }

    /**
     * isDeleteLocal is true only for the cleanup call from LoadHousePicsTask; local is the list to
     * merge once the server delete completes.
     */
    public void deletePics(String[] picNoList, final boolean isDeleteLocal, final String houseNo, final ArrayList<HousePicModel> local) {
        if (picNoList != null && picNoList.length > 0) {
            // When online, the server is asked to delete first and the listeners decide what
            // happens locally.
            if (DeviceInfo.isNetworkAvailable(activity)) {
                HouseApi.deleteSceneInfo(picNoList, new DeletePicsListener(this, picNoList, isDeleteLocal, houseNo, local), new DeletePicsErrorListener(this, isDeleteLocal, picNoList));
            } else if (!isDeleteLocal) {
                activity.showToast("网络未连接");
                deleteLocalPics(picNoList);
            }
        } else {
            activity.deletePicError("请先选择要删除的图片");
        }
    }

    /**
     * zipPics runs synchronously here, so the archive is fully written before the upload starts.
     */
    public void uploadPics(ArrayList<HousePicModel> beans) {
        String houseImgsJson = new Gson().toJson(beans);

        // The timestamp is sent in whole seconds, e.g. 1700000000123 ms becomes "1700000000".
        long time = System.currentTimeMillis() / 1000;
        SceneInfoUploader.upload2(zipPics(beans), String.valueOf(time), houseImgsJson, new UploadSceneCallback(this, beans));
    }
}
