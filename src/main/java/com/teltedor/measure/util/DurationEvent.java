/*
 * Event carrying a long duration, tagged with type code 34.
 */
package com.teltedor.measure.util;

public class DurationEvent
    implements Event
{

    public long duration;

    public DurationEvent()
    {
    }

    @Override
    public int getEventType()
    {
        return 34;
    }
}
