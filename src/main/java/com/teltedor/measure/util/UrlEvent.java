/*
 * Event carrying a String url set by its constructor, type code 51.
 */
package com.teltedor.measure.util;

public class UrlEvent
    implements Event
{

    public String url;

    public UrlEvent(String url)
    {
        this.url = url;
    }

    @Override
    public int getEventType()
    {
        return 51;
    }
}
