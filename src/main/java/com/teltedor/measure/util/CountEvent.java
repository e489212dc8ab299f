/*
 * Event carrying an int size, tagged with type code 6.
 */
package com.teltedor.measure.util;

public class CountEvent
    implements Event
{

    public int size;

    public CountEvent()
    {
    }

    @Override
    public int getEventType()
    {
        return 6;
    }
}
