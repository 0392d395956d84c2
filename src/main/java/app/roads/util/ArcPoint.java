/*
 * Mutable holder pairing a point position with a length value.
 */
package app.roads.util;

import com.badlogic.gdx.math.Vector2;

public class ArcPoint {
    public final Vector2 position = new Vector2();
    public float length;
}
