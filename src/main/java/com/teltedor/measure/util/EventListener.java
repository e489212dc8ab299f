/*
 * Callback that EventBus2 calls after the observers of the same type code.
 */
package com.teltedor.measure.util;

public interface EventListener
{

    void onEvent(int eventType, Event event);
}
