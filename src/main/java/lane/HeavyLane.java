/*
 * Gives fixed Source values: a 60 km/h priority truncated to int, zero spacing, and a 10 km/h
 * minimum speed limit, each converted to internal units.
 */
package lane;

import app.data.Source;
import app.game.GameMath;

/**
 * 
 */
public class HeavyLane implements Source {

    @Override
    public int getPriority() {
        return (int) GameMath.kmhToInternal(60);
    }

    @Override
    public float getSpacing() {
        return 0f;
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
