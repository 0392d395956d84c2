/*
 * Gives Source values converted from km/h to internal units: a 70 km/h priority truncated to int,
 * and a 10 km/h minimum speed limit.
 */
package lane;

import app.data.Source;
import app.game.GameMath;

/**
 * 
 */
public class CrossLane implements Source {

    @Override
    public int getPriority() {
        return (int) GameMath.kmhToInternal(70);
    }

    @Override
    public float getSpacing() {
        // Drawn anew on each call: a random factor of 0.5 gives -5 + 2.5 = -2.5 km/h before
        // conversion.
        return (float) GameMath.kmhToInternal(-5 + GameMath.randomFloat() * 5);
    }

    @Override
    public float getMinSpeedLimit() {
        return (float) GameMath.kmhToInternal(10);
    }

    @Override
    public float getSteerGain() {
        return 0.02f;
    }
}
