/*
 * View impression event whose JSON is its log's data, or {} without a log.
 */
package com.prilania.cysdk.actions;

/**
 * 视图展现事件
 */
public class VPAEvent extends BaseEvent {

    @Override
    public String eventProp2Json() {
        return log == null ? "{}" : log.getData();
    }
}
