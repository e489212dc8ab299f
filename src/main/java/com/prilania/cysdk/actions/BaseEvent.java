/*
 * Base of the SDK's events: each carries an optional log and writes itself out as JSON text.
 */
package com.prilania.cysdk.actions;

import com.prilania.cysdk.beans.BaseLog;

/**
 * 交给 UploadLogHandler 的事件，log 为要上传的日志（为空时不上传）
 */
public abstract class BaseEvent {

    public BaseLog log;

    public abstract String eventProp2Json();
}
