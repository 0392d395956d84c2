package lane;

import app.data.Source;
import app.game.GameMath;

/**
 * Ordinary drivers: no speed cap of their own, and an offset to the speed limit drawn anew on
 * each call between min and max.
 */
public class LaneRange implements Source {

    private final float min;
    private final float max;

    public LaneRange(float min, float max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public int getPriority() {
        return Integer.MAX_VALUE;
    }

    @Override
    public float getSpacing() {
        return min + GameMath.randomFloat() * (max - min);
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
