/*
 * Bus payload that reports the type code it must be dispatched under.
 */
package com.teltedor.measure.util;

public interface Event
{

    int getEventType();
}
