package app.event;

/**
 * The behaviour package a game mode hands to its agents. traffic: the agents drive by
 * themselves (they follow a leader and break deadlocks); while it is off the player starts and
 * stops them, and the mode counts as active. collisions: closed nodes are counted and queued
 * at. signals: agents slow down near closed nodes. pedestrians is kept for the mode table.
 */
public class EventHandler {

    /**
     * Debug switch toggled from the debug menu.
     */
    public static boolean blindMode = false;

    private boolean traffic;
    private boolean pedestrians;
    private boolean collisions;
    private boolean signals;

    public EventHandler withTraffic(boolean traffic) {
        this.traffic = traffic;
        return this;
    }

    public EventHandler withPedestrians(boolean pedestrians) {
        this.pedestrians = pedestrians;
        return this;
    }

    public EventHandler withCollisions(boolean collisions) {
        this.collisions = collisions;
        return this;
    }

    public EventHandler withSignals(boolean signals) {
        this.signals = signals;
        return this;
    }

    public boolean collisionsEnabled() {
        return collisions;
    }

    public boolean isEnabled() {
        return collisions;
    }

    public boolean hasPedestrians() {
        return pedestrians;
    }

    /**
     * @return true when the player, not the traffic logic, starts the agents
     */
    public boolean isActive() {
        return !traffic;
    }

    public boolean allowsFollowing() {
        return traffic;
    }

    public boolean breaksDeadlocks() {
        return traffic;
    }

    public boolean countsClosedNodes() {
        return collisions;
    }

    public boolean queuesOnClosedNodes() {
        return collisions;
    }

    public boolean slowsNearClosedNodes() {
        return signals;
    }
}
