/*
 * Compresses a batch of picked local images with Luban, then hands each compressed image to the
 * listener, which uploads it and reports its server url back through update. Once every url is in,
 * the picked images are appended after any already uploaded ones and delivered together in one
 * onFinish. Builder.launch reaches uploadpic, which starts compression; the last compression
 * result starts loopRequest, followed by one update per image. A shared hasError flag keeps
 * further failures in a run from reporting onError again, and isLoading chooses between a progress
 * dialog and listener.onStart.
 */
package com.jalnolio.common.img;

import android.content.Context;
import android.text.TextUtils;

import com.jalnolio.common.bean.ImageInfo;
import com.jalnolio.common.view.NiftyProgressBar;
import com.jalnolio.hive.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class ImageUploaderV2 {
    private List<ImageInfo> pickedImages;
    private ImageLoaderListenerV2 listener;
    private Context context;
    /**
     * Images that already have urls; they head the result list, ahead of newly uploaded ones.
     */
    private List<ImageInfo> uploadedImages;
    private List<String> need2uploadImgsPath;
    private List<ImageInfo> resultImages;
    private NiftyProgressBar mProgressbar;
    private boolean isLoading;
    /**
     * Reset by each uploadpic; once set, later compression results are ignored and interrupt no
     * longer calls onError.
     */
    private boolean hasError;
    private ReentrantLock lock = new ReentrantLock();


    /**
     * Maps compression order to the compressed file path. uploadedKeys maps that order, as a
     * string, to its server url.
     */
    private Map<Integer, String> compressedFiles;
    /**
     * Next pickedImages slot for a compression result; each onSuccess fills the next slot, so
     * compressed files are matched to images in the order they arrive.
     */
    private int index;
    private Map<String, String> uploadedKeys;

    private ImageUploaderV2(Builder builder) {
        this.pickedImages = builder.pickedImages;
        this.listener = builder.listener;
        this.context = builder.context;
        this.uploadedImages = builder.uploadedImages;
        this.isLoading = builder.isLoading;
        this.initImages();

    }

    private void initImages() {
        resultImages = new ArrayList<>();
        need2uploadImgsPath = new ArrayList<>();
        if (uploadedImages != null && uploadedImages.size() > 0) {
            resultImages.addAll(uploadedImages);
        }
        if (pickedImages != null && pickedImages.size() > 0) {
            for (ImageInfo item : pickedImages) {
                need2uploadImgsPath.add(item.path);
            }
        }

    }

    public void interrupt(final String msg) {
        dismissLoading();
        if (listener != null) {
            if(!hasError){
                hasError=true;
                listener.onError(TextUtils.isEmpty(msg) ? "网络不好,请稍后重试" : msg);
            }
        }
    }

    /**
     * true picks the poor-network message and false the no-network one; the flag has the same
     * meaning as in TaskUtil.Listener.onNetworkError, so it can be forwarded directly.
     */
    public void interrupt(boolean isTimeOut) {
        interrupt(isTimeOut ? "网络不好,请稍后重试" : "暂无网络,请稍后重试");
    }

    public static Builder with(Context ctx) {
        return new Builder(ctx);
    }

    private void launch() {
        uploadpic();
    }

    public static final class Builder {

        private List<ImageInfo> pickedImages;
        private ImageLoaderListenerV2 listener;
        private Context context;
        private List<ImageInfo> uploadedImages;
        private boolean isLoading;

        public Builder(Context context) {
            this.context = context;
            this.uploadedImages = new ArrayList<>();
            this.pickedImages = new ArrayList<>();

        }

        /**
         * A null list keeps the builder's empty default, so the uploader's pickedImages is never
         * null.
         */
        public Builder pickedImages(List<ImageInfo> val) {
            pickedImages = val == null ? this.pickedImages : val;
            return this;
        }

        public Builder listener(ImageLoaderListenerV2 val) {
            listener = val;
            return this;
        }


        public Builder uploadedImages(List<ImageInfo> val) {
            uploadedImages = val == null ? this.uploadedImages : val;
            return this;
        }

        public ImageUploaderV2 build() {
            return new ImageUploaderV2(this);
        }

        /**
         * Builds and starts in one step without returning the uploader; the listener receives it
         * through onLoopRequest.
         */
        public void launch() {
            this.build().launch();
        }

        public Builder isLoading(boolean isLoading) {
            this.isLoading = isLoading;
            return this;
        }
    }


    public void uploadpic() {
        index = 0;
        hasError=false;
        compressedFiles = new HashMap<>();
        uploadedKeys = new HashMap<>();
        showLoading();
        // Nothing to compress: finish at once with only the already uploaded images; with
        // isLoading off, the listener sees onStart and then onFinish.
        if (need2uploadImgsPath.isEmpty()) {
            dismissLoading();
            if (listener != null) {
                listener.onFinish(resultImages);
            }
            return;
        }
        // Compressed copies go to the cache folder from getPath; ignoreBy(100) sets Luban's size
        // threshold below which a file is left uncompressed.
        Luban.with(context)
                .load(need2uploadImgsPath)
                .ignoreBy(100)
                .setTargetDir(getPath())
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(File file) {
                        // A missing output file is handled like a compression failure through
                        // onError(null).
                        if (file == null || !file.exists()) {
                            onError(null);
                            return;
                        }
                        if (listener != null) {
                            if(!hasError){
                                compressedFiles.put(index, file.getAbsolutePath());
                                pickedImages.get(index).path = file.getAbsolutePath();
                                pickedImages.get(index).index = index;
                                index++;
                                // With three picked images, the third success makes both sizes 3
                                // and starts the upload loop.
                                if (pickedImages.size() == compressedFiles.size()) {
                                    loopRequest(pickedImages);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if(!hasError){
                            interrupt("网络不好,请稍后重试");
                        }
                        // Set here as well because interrupt only sets it when a listener exists.
                        hasError=true;
                    }
                }).launch();
    }


    private void showLoading() {
        if (isLoading) {
            if (mProgressbar == null) {
                mProgressbar = NiftyProgressBar.newInstance(context).withMessage("努力上传中...");
            }
            if (!mProgressbar.isShowing()) {
                mProgressbar.show();
            }
        } else {
            if (listener != null) {
                listener.onStart();
            }
        }
    }

    private void dismissLoading() {
        if (isLoading) {
            if (mProgressbar != null && mProgressbar.isShowing()) {
                mProgressbar.dismiss();
            }
        }
    }

    private String getPath() {
        String path = FileUtil.getCacheFolder(context, "/7gz/image/").getAbsolutePath();
        File file = new File(path);
        if (file.mkdirs()) {
        }
        return path;
    }


    /**
     * Each onLoopRequest is expected to upload its image and call update with the url and the
     * image's index.
     */
    public void loopRequest(List<ImageInfo> imgs) {
        for (int i = 0; i < imgs.size(); i++) {
            if(hasError){
                // hasError is already true here, so interrupt only dismisses the dialog and sends
                // no second onError.
                interrupt("");
                break;
            }
            if (listener != null) {
                listener.onLoopRequest(imgs.get(i), this);
            }
        }
    }

    public void update(String imgUrl, int i) {
        if (TextUtils.isEmpty(imgUrl)) {
            throw new IllegalStateException("The url can not be empty");
        }
        if (i < 0 || i >= pickedImages.size()) {
            throw new IllegalStateException("The index is illegal");
        }
        // A repeated index overwrites its entry without growing the map, so completion needs one
        // call for each distinct index.
        uploadedKeys.put(String.valueOf(i), imgUrl);
        // Example: three compressed files and calls update(u2, 2), update(u0, 0), update(u1, 1);
        // the third call brings the map to size 3 and completes the run.
        if (uploadedKeys.size() == compressedFiles.size()) {
            for (int j = 0; j < pickedImages.size(); j++) {
                ImageInfo info = pickedImages.get(j);
                // Maps each image to its url through its index, so update calls may come
                // in any order.
                String key = String.valueOf(info.index);
                pickedImages.get(j).url = uploadedKeys.get(key);
            }
            // Without a listener the urls are still set on pickedImages, but nothing is merged or
            // delivered.
            if (listener != null) {
                resultImages.addAll(pickedImages);
                dismissLoading();
                listener.onFinish(resultImages);
            }
        }
    }


    public interface ImageLoaderListenerV2 {

        void onStart();

        void onFinish(List<ImageInfo> hasUrlInfos);

        void onError(String errorMsg);

        /**
         * Implementations upload imageInfo, then call uploader.update(url, imageInfo.index) on
         * success or interrupt on failure.
         */
        void onLoopRequest(ImageInfo imageInfo, ImageUploaderV2 uploader);

    }


}
