/*
 * Extends Android's PointF to make points Serializable. The superclass is not Serializable, so
 * default Java serialization would drop x and y; writeObject and readObject therefore write and
 * read them explicitly. equals treats points within 0.1 on each axis as equal.
 */
package com.teltedor.measure.bean;

import android.graphics.Point;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class PointF extends android.graphics.PointF implements Serializable {

    public PointF() {
        super();
    }

    public PointF(float x, float y) {
        super(x, y);
    }

    public PointF(Point point) {
        super(point);
    }

    /**
     * Writes x before y, and readObject must read them back in the same order.
     */
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeFloat(x);
        out.writeFloat(y);
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        x = in.readFloat();
        y = in.readFloat();
    }


    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o == null || getClass() != o.getClass()) return false;
            PointF pointF = (PointF) o;
            // (1.0, 2.0) equals (1.05, 2.0) but not (1.1, 2.0), because the float difference there
            // reaches 0.1.
            if (Math.abs(pointF.x - x) >= 0.1) {
                return false;
            }
            if (Math.abs(pointF.y - y) >= 0.1) {
                return false;
            }
            return true;
        } else {
            return true;
        }
    }
}
