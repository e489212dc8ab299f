/*
 * Event carrying a long timestamp, tagged with type code 35.
 */
package com.teltedor.measure.util;

public class LongEvent
    implements Event
{

    public long timestamp;

    public LongEvent()
    {
    }

    @Override
    public int getEventType()
    {
        return 35;
    }
}
