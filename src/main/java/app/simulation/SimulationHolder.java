/*
 * Lazily creates one shared PhysicsWorld behind a static instance, and advance steps that world by
 * the given time. dispose frees the world and drops the instance, so the next getInstance call
 * builds a fresh holder.
 */
package app.simulation;

import app.game.PhysicsWorld;

public class SimulationHolder {

    private static SimulationHolder instance;

    private final PhysicsWorld world;
    private float elapsed = 0;

    private SimulationHolder() {
        this.world = new PhysicsWorld();
    }

    public static SimulationHolder getInstance() {
        if (SimulationHolder.instance == null) {
            SimulationHolder.instance = new SimulationHolder();
        }

        return SimulationHolder.instance;
    }

    /**
     * Code that still holds the old holder keeps the disposed world; only getInstance yields a new
     * one.
     */
    public void dispose() {
        world.dispose();
        SimulationHolder.instance = null;
    }

    public PhysicsWorld getWorld() {
        return world;
    }

    public void advance(float elapsed) {
        world.step(elapsed);
    }
}
