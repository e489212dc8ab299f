/*
 * Parameter annotation kept at run time that names the multipart field for a file argument.
 */
package com.talmevan.engine.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 以 multipart 文件上传的参数名
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface FILE {
    String value();
}
