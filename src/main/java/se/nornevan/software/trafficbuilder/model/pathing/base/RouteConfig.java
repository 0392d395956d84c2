/*
 * Mutable holder for a route's duration, scale, priority, lane count and profile node, written
 * through setters and read back through matching getters with no range or null checks.
 */
package se.nornevan.software.trafficbuilder.model.pathing.base;

public class RouteConfig {
    public float getDuration() {
        return duration;
    }

    public int getPriority() {
        return priority;
    }

    public int getLaneCount() {
        return laneCount;
    }

    public PathNode getProfile() {
        return profile;
    }

    public float getScale() {
        return scale;
    }

    /**
     * Only scale has a non-zero default, 1f; duration, priority and lane count start at zero and
     * the profile at null until set.
     */
    private float duration, scale = 1f;
    private int priority, laneCount;
    private PathNode profile;

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setLaneCount(int laneCount) {
        this.laneCount = laneCount;
    }

    public void setProfile(PathNode profile) {
        this.profile = profile;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

}
