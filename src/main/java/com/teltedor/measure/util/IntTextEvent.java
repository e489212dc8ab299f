/*
 * Event pairing an int index with a String label, type code 16.
 */
package com.teltedor.measure.util;

public class IntTextEvent
    implements Event
{

    public int index;
    public String label;

    public IntTextEvent()
    {
    }

    @Override
    public int getEventType()
    {
        return 16;
    }
}
