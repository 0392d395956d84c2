/*
 * Gives Source values from km/h: an 18 km/h priority truncated to int, a random spacing, and no
 * minimum speed limit.
 */
package lane;

import app.data.Source;
import app.game.GameMath;

/**
 * 
 */
public class CycleLane implements Source {

    @Override
    public int getPriority() {
        return (int) GameMath.kmhToInternal(18);
    }

    @Override
    public float getSpacing() {
        // Drawn anew on each call: a random factor of 0.25 gives -3 + 1.5 = -1.5 km/h, and 0.5
        // gives 0.
        return (float) GameMath.kmhToInternal(-3 + GameMath.randomFloat() * 6);
    }

    @Override
    public float getMinSpeedLimit() {
        return 0f;
    }

    @Override
    public float getSteerGain() {
        return 0.05f;
    }
}
