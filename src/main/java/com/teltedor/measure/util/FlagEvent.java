/*
 * Event carrying a boolean enabled flag, tagged with type code 15.
 */
package com.teltedor.measure.util;

public class FlagEvent
    implements Event
{

    public boolean enabled;

    public FlagEvent()
    {
    }

    @Override
    public int getEventType()
    {
        return 15;
    }
}
