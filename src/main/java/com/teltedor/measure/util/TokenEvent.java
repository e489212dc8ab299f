/*
 * Event carrying a String token set by its constructor, type code 40.
 */
package com.teltedor.measure.util;

public class TokenEvent
    implements Event
{

    public String token;

    public TokenEvent(String token)
    {
        this.token = token;
    }

    @Override
    public int getEventType()
    {
        return 40;
    }
}
