package com.prilania.cysdk.collection.actlifelistener;

/**
 * Activity Lifecycle 接口
 */
public interface ActListener {
}
