/*
 * Method annotation kept at run time, so the protocol name can be read by reflection.
 */
package com.talmevan.engine.api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 接口方法对应的协议名
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ACTION {
    String value();
}
