/*
 * Event carrying a String note, tagged with type code 19.
 */
package com.teltedor.measure.util;

public class NoteEvent
    implements Event
{

    public String note;

    public NoteEvent()
    {
    }

    @Override
    public int getEventType()
    {
        return 19;
    }
}
