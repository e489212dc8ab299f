/*
 * Event carrying a CornerPoint from the floor plan package, tagged with type code 23.
 */
package com.teltedor.measure.util;

import com.teltedor.measure.floorplan.CornerPoint;

public class ModelEvent
    implements Event
{

    public CornerPoint model;

    public ModelEvent()
    {
    }

    @Override
    public int getEventType()
    {
        return 23;
    }
}
