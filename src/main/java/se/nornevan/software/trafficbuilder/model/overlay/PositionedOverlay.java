/*
 * Stores an x and y position that subclasses can read back through the Positioned getters.
 */
package se.nornevan.software.trafficbuilder.model.overlay;

import app.traffic.Positioned;

public abstract class PositionedOverlay implements Positioned {
    protected float x;
    protected float y;

    public void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }
}
