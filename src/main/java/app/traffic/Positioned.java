/*
 * Exposes an x/y position; setDepth does nothing unless an implementer overrides it.
 */
package app.traffic;

public interface Positioned {

    float getX();

    float getY();

    default void setDepth(float depth) {
    }
}
