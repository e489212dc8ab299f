/*
 * Event carrying an int count, tagged with type code 22.
 */
package com.teltedor.measure.util;

public class IntEvent
    implements Event
{

    public int count;

    public IntEvent()
    {
    }

    @Override
    public int getEventType()
    {
        return 22;
    }
}
