/*
 * Parameter annotation kept at run time that names a request field. optional defaults to false, so
 * a parameter counts as required unless it is marked.
 */
package com.talmevan.engine.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 请求参数名。optional 的参数为 null 时不发送
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.PARAMETER)
public @interface PARAM {
    String value();

    boolean optional() default false;
}
