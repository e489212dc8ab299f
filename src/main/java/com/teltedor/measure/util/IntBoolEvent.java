/*
 * Event with an int position and a boolean visible, both set by its constructor, tagged with type
 * code 43.
 */
package com.teltedor.measure.util;

public class IntBoolEvent
    implements Event
{

    public int position;
    public boolean visible;

    public IntBoolEvent(int position, boolean visible)
    {
        this.position = position;
        this.visible = visible;
    }

    @Override
    public int getEventType()
    {
        return 43;
    }
}
