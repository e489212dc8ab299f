/*
 * Click event whose JSON carries the clicked view's log under "log", next to its type.
 */
package com.prilania.cysdk.actions;

/**
 * 点击事件，log 为被点击视图的 Eventlog
 */
public class TouchEvent extends BaseEvent {

    private final String type;

    private TouchEvent(String type) {
        this.type = type;
    }

    public static TouchEvent createClckclazzA() {
        return new TouchEvent("clck");
    }

    @Override
    public String eventProp2Json() {
        // The log's data is inserted as it is, so it must already be JSON text; a missing log
        // writes "log":null.
        return "{\"t\":\"" + type + "\",\"log\":" + (log == null ? "null" : log.getData()) + "}";
    }
}
