/*
 * A mutable pair of float coordinates; set overwrites both at once, so a shape can refill the same
 * corner objects instead of allocating new ones.
 */
package se.nornevan.software.trafficbuilder.model.logic.geom;

/**
 * A corner of a shape, in world coordinates.
 */
public class Point {

    private float x;
    private float y;

    public Point() {
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public void set(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
