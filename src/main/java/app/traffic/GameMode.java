/*
 * Lists the game modes. Each ties together a numeric id, a string key for its display name, the
 * play-state class to run, and two EventHandler packages set from traffic, pedestrian, collision
 * and signal flags. The second package is the one getPedAiPackage returns; SIMULATOR and
 * BACKGROUND pass null for it, so for them it is the same object as the first package. getRules,
 * getState, getMode and getModeState all return the first package, just as getAiPackage does.
 */
package app.traffic;

import app.ingame2.EditState;
import app.ingame2.ScoreGoalState;
import app.ingame2.SimulationState;
import app.ingame2.SpeedAdjustState;
import app.ingame2.TimedSpeedState;
import app.ingame2.TrafficIngameState;

import norverix.Strings;

import app.event.EventHandler;

public enum GameMode {

    /**
     * Traffic and pedestrians on, collisions and signals off, with no separate second package.
     */
    SIMULATOR(1, "gm_simulator", SimulationState.class, new EventHandler()
            .withTraffic(true)
            .withPedestrians(true)
            .withCollisions(false)
            .withSignals(false),
            null),

    /**
     * REACH_GOAL, HIGH_SCORE and UNLIMITED use identical flag sets in both packages and differ
     * only in id, name key and play-state class.
     */
    REACH_GOAL(2, "gm_reachgoal", SpeedAdjustState.class, new EventHandler()
            .withTraffic(false)
            .withPedestrians(false)
            .withCollisions(true)
            .withSignals(true),
            new EventHandler()
                    .withTraffic(true)
                    .withPedestrians(false)
                    .withCollisions(true)
                    .withSignals(true)),

    HIGH_SCORE(3, "gm_highscore", TimedSpeedState.class, new EventHandler()
            .withTraffic(false)
            .withPedestrians(false)
            .withCollisions(true)
            .withSignals(true),
            new EventHandler()
                    .withTraffic(true)
                    .withPedestrians(false)
                    .withCollisions(true)
                    .withSignals(true)),

    UNLIMITED(4, "gm_unlimited", EditState.class, new EventHandler()
            .withTraffic(false)
            .withPedestrians(false)
            .withCollisions(true)
            .withSignals(true),
            new EventHandler()
                    .withTraffic(true)
                    .withPedestrians(false)
                    .withCollisions(true)
                    .withSignals(true)),

    /**
     * Only the first package differs from the three modes above: pedestrians on, and traffic,
     * collisions and signals off. The second package matches theirs.
     */
    SCORE_COUNTER(5, "gm_scorecounter", ScoreGoalState.class, new EventHandler()
            .withTraffic(false)
            .withPedestrians(true)
            .withCollisions(false)
            .withSignals(false),
            new EventHandler()
                    .withTraffic(true)
                    .withPedestrians(false)
                    .withCollisions(true)
                    .withSignals(true)),

    /**
     * Repeats SIMULATOR's play state, flags and null second package, so the two modes differ only
     * in id and name key.
     */
    BACKGROUND(6, "gm_background", SimulationState.class, new EventHandler()
            .withTraffic(true)
            .withPedestrians(true)
            .withCollisions(false)
            .withSignals(false),
            null);

    private final int mId;
    private final String mNameKey;
    private final Class<? extends TrafficIngameState> mPlayState;
    private final EventHandler mAiPackage;
    private final EventHandler mPedAiPackage;

    GameMode(int id, String name, Class clazz, EventHandler aiPackage, EventHandler pedAiPackage) {
        mId = id;
        mNameKey = name;
        mAiPackage = aiPackage;
        mPlayState = clazz;
        // without a separate pedestrian package the vehicle package is shared
        mPedAiPackage = pedAiPackage != null ? pedAiPackage : aiPackage;
    }

    public EventHandler getAiPackage() {
        return mAiPackage;
    }

    /**
     * The rules the running mode plays by: its vehicle package.
     */
    public EventHandler getRules() {
        return mAiPackage;
    }

    public EventHandler getState() {
        return mAiPackage;
    }

    public EventHandler getMode() {
        return mAiPackage;
    }

    public EventHandler getModeState() {
        return mAiPackage;
    }

    /**
     * Looks the key up through Strings.get on every call, so the name comes from the string table
     * as it stands at call time.
     */
    public String getName() {
        return Strings.get(mNameKey);
    }

    public EventHandler getPedAiPackage() {
        return mPedAiPackage;
    }

    public Class getPlayState() {
        return mPlayState;
    }
}
