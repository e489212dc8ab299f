package com.jalnolio.c.qa.model;

import java.io.Serializable;

/**
 * 详情正文的一段:type 为 "text" 时 value 是文字,为 "img" 时 value 是图片地址,width、height 是图片尺寸
 */
public class QuestionContentEntity implements Serializable {
    private String type;
    private String value;
    private int width;
    private int height;

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
