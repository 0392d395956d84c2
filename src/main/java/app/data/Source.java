package app.data;

/**
 * The driving style an agent takes from its spawn pattern. Speeds are in internal units
 * (GameMath.kmhToInternal of a km/h value).
 */
public interface Source {

    /**
     * @return the highest speed the agent chooses, whatever the road allows
     */
    int getPriority();

    /**
     * @return the offset added to the speed limit; random sources draw a new value per call
     */
    float getSpacing();

    /**
     * @return the lowest speed limit the agent accepts
     */
    float getMinSpeedLimit();

    /**
     * @return how strongly the agent steers towards its next point
     */
    float getSteerGain();
}
