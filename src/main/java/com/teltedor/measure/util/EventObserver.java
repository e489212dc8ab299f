/*
 * Callback that EventBus2 calls before the listeners of the same type code.
 */
package com.teltedor.measure.util;

public interface EventObserver
{

    void onObservedEvent(int eventType, Event event);
}
