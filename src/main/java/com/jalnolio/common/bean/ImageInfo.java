package com.jalnolio.common.bean;

import java.io.Serializable;

/**
 * ImageUploaderV2 overwrites index and path after compression and fills url.
 */
public class ImageInfo implements Serializable {
    /**
     * index 下标
     * path 本地路径
     * url 图片的服务器路径
     */
    private static final long serialVersionUID = 1L;
    public int index;
    public String path;
    public String url;
}
