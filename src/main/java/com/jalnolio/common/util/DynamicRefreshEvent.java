package com.jalnolio.common.util;

/**
 * 内容刷新通知 event
 */
public class DynamicRefreshEvent {
}
