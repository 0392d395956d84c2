/*
 * Abstract axis-aligned box whose subclasses supply position and size; the overlap tests compare
 * it with raw coordinates or another Bounds.
 */
package se.nornevan.software.trafficbuilder.model.pathing.base;

public abstract class Bounds {

    /**
     * Edges are inclusive, so touching boxes overlap: x 0 width 10 against otherX 10 passes both x
     * tests.
     */
    public boolean overlaps(float otherX, float otherY, float otherWidth, float otherHeight) {
        return getX() <= otherWidth + otherX && getX() + getWidth() >= otherX && getY() <= otherHeight + otherY && getY() + getHeight() >= otherY;
    }

    public boolean overlapsBounds(Bounds bounds) {
        return getX() <= bounds.getX() + bounds.getWidth() && getX() + getWidth() >= bounds.getX() && getY() <= bounds.getY() + bounds.getHeight() && getY() + getHeight() >= bounds.getY();
    }

    public abstract float getHeight();

    public abstract float getWidth();

    public abstract float getX();

    public abstract float getY();
}
