/*
 * Response holder pairing an ApkInfo payload with message and code strings.
 */
package com.teltedor.measure.bean;

public class Shortcut {
    public ApkInfo data;
    public String message;
    public String code;
}
