/*
 * Adapts ImageUploaderV2's listener into argument-free callbacks: onStart becomes onCompressStart,
 * onFinish and onError drop their list and message, and each per-image onLoopRequest becomes
 * onLoopCall; subclasses also implement onCompressEnd, which nothing here calls.
 */
package com.jalnolio.common.img;

import com.jalnolio.common.bean.ImageInfo;

import java.util.List;

public abstract class AbstractImageCompress implements ImageUploaderV2.ImageLoaderListenerV2{
    @Override
    public void onStart() {
        onCompressStart();
    }

    @Override
    public void onFinish(List<ImageInfo> hasUrlInfos) {
        onFinish();
    }

    @Override
    public void onError(String errorMsg) {
        onError();
    }

    public abstract void onCompressStart();

    public abstract void onCompressEnd();

    public abstract void onFinish();

    public abstract void onError();

    public abstract void onLoopCall();

    @Override
    public void onLoopRequest(ImageInfo imageInfo, ImageUploaderV2 uploader) {
        onLoopCall();
    }
}
