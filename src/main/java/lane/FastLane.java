/*
 * Gives fixed Source values: an Integer.MAX_VALUE priority, which LaneRange's comment reads as no
 * speed cap, with a 10 km/h spacing and a 15 km/h minimum.
 */
package lane;

import app.data.Source;
import app.game.GameMath;

/**
 * 
 */
public class FastLane implements Source {

    @Override
    public int getPriority() {
        return Integer.MAX_VALUE;
    }

    @Override
    public float getSpacing() {
        return (float) GameMath.kmhToInternal(10);
    }

    @Override
    public float getMinSpeedLimit() {
        return (float) GameMath.kmhToInternal(15);
    }

    @Override
    public float getSteerGain() {
        return 0.02f;
    }
}
