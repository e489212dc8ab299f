package com.prilania.cysdk.network;

import com.prilania.cysdk.consts.ConstFile;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * 管理HTTP request 定义一些方法
 */
public class HttpUtilManager {

    /**
     * Builder for HttpUtils. By default it sends POST with an empty body to the upload-log URL.
     */
    private String mUrl;
    private String mType = "POST";
    private Map<String, String> reqProperty = new HashMap<>();
    private byte[] mData = new byte[0];
    private long lastModified = 0;
    private boolean isZip = false;

    public HttpUtilManager() {
        // The URL is chosen when the builder is created, so CYConfig.isTest must already be set.
        mUrl = ConstFile.getUploadLogUrl();
    }

    /**
     * 构建http请求的url
     *
     * @param url
     * @return
     */
    public HttpUtilManager setUrl(String url) {
        this.mUrl = url;
        return this;
    }

    /**
     * 构建http请求的类型
     *
     * @param type
     * @return
     */
    public HttpUtilManager setType(String type) {
        this.mType = type;
        return this;
    }

    /**
     * 是否gzip压缩
     *
     * @param isZip
     * @return
     */
    public HttpUtilManager IsZip(boolean isZip) {
        this.isZip = isZip;
        return this;
    }

    /**
     * 设置最后修改日期
     *
     * @param lastModifiedValue
     * @return
     */
    public HttpUtilManager setLastModified(long lastModifiedValue) {
        this.lastModified = lastModifiedValue;
        return this;
    }

    /**
     * 构建http请求的头部
     *
     * @param map
     * @return
     */
    public HttpUtilManager setReqProperty(Map map) {
        // This replaces the whole header map rather than adding to it. It must not be null,
        // because HttpUtils iterates over its keys.
        this.reqProperty = map;
        return this;
    }

    /**
     * 构建http请求的数据
     *
     * @param data
     * @return
     */
    public HttpUtilManager setData(byte[] data) {
        this.mData = data;
        return this;
    }

    /**
     * The URL, type, headers, body and zip flag are passed on; a last-modified date is sent as If-Modified-Since.
     */
    public HttpUtils prepareHttp() {
        Map<String, String> headers = reqProperty;
        if (lastModified > 0) {
            headers = new HashMap<>(reqProperty);
            SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            headers.put("If-Modified-Since", format.format(new Date(lastModified)));
        }
        return new HttpUtils(mUrl, mType, headers, mData, isZip);
    }
}
