/*
 * Event carrying a String text, tagged with type code 45.
 */
package com.teltedor.measure.util;

public class TextEvent
    implements Event
{

    public String text;

    public TextEvent()
    {
    }

    @Override
    public int getEventType()
    {
        return 45;
    }
}
