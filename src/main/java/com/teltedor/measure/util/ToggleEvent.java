/*
 * Event carrying a boolean checked state, tagged with type code 14.
 */
package com.teltedor.measure.util;

public class ToggleEvent
    implements Event
{

    public boolean checked;

    public ToggleEvent()
    {
    }

    @Override
    public int getEventType()
    {
        return 14;
    }
}
