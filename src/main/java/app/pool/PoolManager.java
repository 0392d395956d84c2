/*
 * Keeps one shared set of four tracked pools, each an anonymous subclass whose create() builds a
 * different object type, and hands them out through getters. The manager is made lazily on the
 * first getInstance() call; reset() returns every object each pool has handed out and then drops
 * the manager, so the next getInstance() builds new, empty pools.
 */
package app.pool;

import app.effects2.SmokeEffect;
import app.ui.hud.ProgressIndicator;
import se.nornevan.software.trafficbuilder.model.overlay.FadingLabel;
import se.nornevan.software.trafficbuilder.model.pathing.SwitchActuator;

/**
 * Administration of pools
 */
public class PoolManager {

    private static PoolManager instance;

    /**
     * The narrower return type compiles only because SwitchActuator is an Effectable, as are the
     * types made by the other three pools.
     */
    private final TrackedPool pathPool = new TrackedPool() {
        @Override public SwitchActuator create() {
            return new SwitchActuator();
        }
    };

    private final TrackedPool overlayPool = new TrackedPool() {
        @Override public FadingLabel create() {
            return new FadingLabel();
        }
    };

    private final TrackedPool elementPool = new TrackedPool() {
        @Override public ProgressIndicator create () {
            return new ProgressIndicator();
        }
    };

    private final TrackedPool spritePool = new TrackedPool() {
        @Override public SmokeEffect create() {
            return new SmokeEffect();
        }
    };

    /**
     * Singleton constructor
     */
    private PoolManager() {
        // use getInstance()
    }

    /**
     * @return the shared instance
     */
    public static PoolManager getInstance() {
        if (instance == null) {
            instance = new PoolManager();
        }
        return instance;
    }

    /**
     * Free everything in all pools and drop the shared instance
     */
    public void reset() {
        pathPool.freeAll();
        overlayPool.freeAll();
        elementPool.freeAll();
        spritePool.freeAll();
        // Callers that kept a pool from this manager still hold that old pool, with its freed
        // objects, after this line.
        instance = null;
    }

    /**
     * @return the spritePool
     */
    public TrackedPool getSpritePool() {
        return spritePool;
    }

    /**
     * @return the elementPool
     */
    public TrackedPool getElementPool() {
        return elementPool;
    }

    /**
     * @return the pathPool
     */
    public TrackedPool getPathPool() {
        return pathPool;
    }

    /**
     * @return the overlayPool
     */
    public TrackedPool getOverlayPool() {
        return overlayPool;
    }

}
