/*
 * Event pairing an int code with a String name, type code 13.
 */
package com.teltedor.measure.util;

public class IntStringEvent
    implements Event
{

    public int code;
    public String name;

    @Override
    public int getEventType()
    {
        return 13;
    }
}
