package com.teltedor.measure.util.geometry;

import java.io.Serializable;

/**
 * A 2D vector. Operations return new vectors and leave this one as it is; angles are in degrees,
 * positive turning from +x towards +y.
 * The one-argument forms called with the vector itself (negate(v), unit(v) ...) act on that
 * argument.
 */
public class Vector2D implements Serializable {

    public float x;
    public float y;

    public Vector2D() {
    }

    public Vector2D(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public Vector2D set(float x, float y) {
        this.x = x;
        this.y = y;
        return this;
    }

    public Vector2D copy() {
        return new Vector2D(x, y);
    }

    public float length() {
        return (float) Math.sqrt(x * x + y * y);
    }

    /** The unit vector; a zero vector stays zero. */
    public Vector2D normalize() {
        float len = length();
        return len == 0 ? new Vector2D() : new Vector2D(x / len, y / len);
    }

    public Vector2D scale(float f) {
        return new Vector2D(x * f, y * f);
    }

    public Vector2D add(Vector2D v) {
        return new Vector2D(x + v.x, y + v.y);
    }

    public Vector2D subtract(Vector2D v) {
        return new Vector2D(x - v.x, y - v.y);
    }

    public float dot(Vector2D v) {
        return x * v.x + y * v.y;
    }

    /** z of the cross product this x v. */
    public float cross(Vector2D v) {
        return x * v.y - y * v.x;
    }

    /** Cosine of the angle between the two vectors. */
    public float cosine(Vector2D v) {
        return dot(v) / (length() * v.length());
    }

    /** Angle between the two vectors in radians, 0..PI. */
    public double angleTo(Vector2D v) {
        double c = dot(v) / (length() * v.length());
        return Math.acos(Math.max(-1d, Math.min(1d, c)));
    }

    /** -v */
    public Vector2D negate(Vector2D v) {
        return new Vector2D(-v.x, -v.y);
    }

    /** v / |v| */
    public Vector2D unit(Vector2D v) {
        return v.normalize();
    }

    /** Turned by degrees, positive from +x towards +y. */
    public Vector2D rotate(float degrees) {
        double a = Math.toRadians(degrees);
        double cos = Math.cos(a);
        double sin = Math.sin(a);
        return new Vector2D((float) (x * cos - y * sin), (float) (x * sin + y * cos));
    }

    public Vector2D rotateReverse(float degrees) {
        return rotate(-degrees);
    }

    @Override
    public String toString() {
        return "Vector2D{" + x + ", " + y + '}';
    }
}
