/*
 * Event carrying a String title, tagged with type code 17.
 */
package com.teltedor.measure.util;

public class TitleEvent
    implements Event
{

    public String title;

    public TitleEvent()
    {
    }

    @Override
    public int getEventType()
    {
        return 17;
    }
}
