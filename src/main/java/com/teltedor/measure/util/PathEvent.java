/*
 * Event carrying a String path set by its constructor, type code 39.
 */
package com.teltedor.measure.util;

public class PathEvent
    implements Event
{

    public String path;

    public PathEvent(String path)
    {
        this.path = path;
    }

    @Override
    public int getEventType()
    {
        return 39;
    }
}
