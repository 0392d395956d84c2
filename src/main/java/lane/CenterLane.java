/*
 * Gives fixed Source values, with no random draw: a 5 km/h priority truncated to int, zero spacing
 * and zero minimum speed limit.
 */
package lane;

import app.data.Source;
import app.game.GameMath;

/**
 * 
 */
public class CenterLane implements Source {

    @Override
    public int getPriority() {
        return (int) GameMath.kmhToInternal(5);
    }

    @Override
    public float getSpacing() {
        return 0f;
    }

    @Override
    public float getMinSpeedLimit() {
        return 0f;
    }

    @Override
    public float getSteerGain() {
        // Ten times the 0.02 that LaneRange and the other lanes use.
        return 0.2f;
    }
}
