/*
 * Runs a cyclic traffic-light program over a list of phases, each holding light nodes, a green
 * time, an optional all-red delay and a sensor flag. setPlaying restarts the cycle at phase 0, and
 * update advances a timer that either ends a delay, turning the current phase's lights on, or
 * moves to the next phase that is not a sensor phase or has a vehicle near one of its nodes.
 * switchPhase is the only method that toggles lights and sets the timer, and it shares mPhase,
 * mIsDelay, mTimeMax and mTimeTick with update. Phases are saved as node ids, which loadState
 * reads and readState resolves to PathNode objects, so readState must run after loadState.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;
import java.util.List;

import se.ralnora.marcal.mixed.DefaultMap;
import se.ralnora.marcal.mixed.DynamicMap;
import se.nornevan.software.trafficbuilder.model.RenderContext;
import se.nornevan.software.trafficbuilder.model.extra.ExtraEffectType;
import se.nornevan.software.trafficbuilder.model.extra.ExtraUpdatable;
import se.nornevan.software.trafficbuilder.model.extra.LogicEffectWorldObject;
import se.nornevan.software.trafficbuilder.model.logic.NodeLogic;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
import se.nornevan.software.trafficbuilder.view.graphics.MeshUtil;
import se.nornevan.software.trafficbuilder.view.graphics.assets.Assets;

/**
 * Logic object that cycles through a list of light phases.
 *
 * @see PhaseInfo
 */
public class TrafficLightPhaser extends LogicEffectWorldObject implements ExtraUpdatable {
    private static final long serialVersionUID = 4771842649781729094L;

    /**
     * Shared by all instances: each new phaser starts with this value, and loadState falls back to
     * it when the "e" key is absent.
     */
    private static boolean defaultEnabled = true;

    private List<PhaseInfo> mPhases;

    private boolean mEnabled;

    /**
     * True while waiting out a phase's delay before its lights turn on, or while a start at phase
     * 0 is still pending.
     */
    private boolean mIsDelay;

    /**
     * Index into mPhases of the active phase, or -1 before any phase has been switched to.
     */
    private int mPhase;

    /**
     * Length of the current stage in deltaTime units: the phase time once lights are on, or its
     * delay during a gap; 0 makes the next update re-check at once.
     */
    private float mTimeMax;

    /**
     * Time since the current stage began; every switch resets it to 0.
     */
    private float mTimeTick;

    /**
     * Special case, renders all connected light nodes
     */
    private PhaseInfo mRenderConnections;

    public TrafficLightPhaser(ExtraEffectType type) {
        super(type);
        mPhases = new ArrayList<>();
        // -1 marks no active phase, so the first switchPhase(0) is not rejected as a switch to the
        // same phase.
        mPhase = -1;
        mEnabled = defaultEnabled;
        mRenderConnections = null;

        setRenderMask(16);
    }

    @Override
    public void setPlaying(boolean playing) {
        // Reset on first go
        super.setPlaying(playing);

        // Starting play with mIsDelay set makes phase 0 light up at once, skipping its own delay;
        // with no phases switchPhase returns early and update retries later.
        resetPhases();
        mPhase = -1;

        if (isEnabled() && playing) {
            mIsDelay = true;
            switchPhase(0);
        }
    }

    @Override
    public void update(float deltaTime) {
        // A pending start that could not switch (mPhase still -1) retries phase 0 with the delay
        // flag cleared, so this time phase 0's own delay applies.
        if (mIsDelay && mPhase == -1) {
            mIsDelay = false;
            switchPhase(0);
        } else if (isEnabled()) {
            mTimeTick += deltaTime;

            if (mTimeTick >= mTimeMax) {
                mTimeTick = 0;

                // End of a delay gap: switching to the same index is allowed because mIsDelay is
                // set, and it turns this phase's lights on for its full time.
                if (mIsDelay) {
                    switchPhase(mPhase);
                } else {
                    int high = mPhase;
                    // Scans the other phases in cyclic order from the one after the current; with
                    // 4 phases and mPhase 2 the order is 3, 0, 1. A sensor phase is taken only
                    // when hasApproachingVehicle finds a vehicle near one of its nodes.
                    for (int i = 1; i < mPhases.size(); ++i) {
                        int idx = (mPhase + i) % mPhases.size();
                        if (!mPhases.get(idx).isSensor() || hasApproachingVehicle(mPhases.get(idx))) {
                            switchPhase(idx);
                            break;
                        }
                    }
                    // No phase qualified, or there is only one phase: the current lights stay on
                    // and the stage length drops to 0, so the scan repeats on the next update.
                    if (mPhase == high) {
                        mTimeMax = 0;
                    }
                }
            }
        }
    }

    /**
     * A vehicle counts when its distance is below 0.01 times its speed squared or below 40; at
     * speed 100 the limit is 100, while at speed 20 the squared term gives 4 and the fixed 40
     * decides.
     */
    private boolean hasApproachingVehicle(PhaseInfo phaseInfo) {
        for (int j = 0; j < phaseInfo.getNodes().size(); j++) {
            NodeLogic nodeLogic = phaseInfo.getNodes().get(j).getLight();
            if (!nodeLogic.hasVehicle()) continue;
            // Close relative to the squared speed, or close in absolute terms
            if (nodeLogic.getVehicleDistance() < 0.01f * nodeLogic.getVehicleSpeed() * nodeLogic.getVehicleSpeed()
                    || nodeLogic.getVehicleDistance() < 40.0f)
                return true;
        }
        return false;
    }

    @Override
    public void drawMain(RenderContext renderContext) {
        // Draws a connection line to each node of the phase given to setRenderConnections.
        if (mRenderConnections != null) {
            for (int i = 0; i < mRenderConnections.nodes.size(); i++) {
                MeshUtil.drawConnection(renderContext, this, mRenderConnections.nodes.get(i));
            }
        }

        // The highlight always shows when not playing, and while playing only if the render filter
        // shares a bit with this object's filter mask.
        if (!isPlaying() || (renderContext.getFilter().getMask() & getFilterMask()) != 0) {
            drawHighlight(renderContext);
        }
    }

    private void switchPhase(int idx) {
        // Rejects a switch to the already active phase unless a delay is being ended.
        if (!(mIsDelay || mPhase != idx)) {
            return;
        }
        if (idx < 0 || idx >= mPhases.size()) {
            return;
        }

        // Turn off lights from current phase
        if (!mIsDelay && mPhase >= 0) {
            PhaseInfo current = mPhases.get(mPhase);
            for (int i = 0; i < current.getNodes().size(); ++i) {
                if (!current.getNodes().get(i).getLight().isRed()) {
                    current.getNodes().get(i).getLight().toggle();
                }
            }
        }

        mPhase = idx;
        PhaseInfo newPhase = mPhases.get(idx);

        // Delays of 0.01 or less count as none. A phase with delay 2 and time 5 first waits 2 with
        // its lights red, then update calls back here with mIsDelay set and the lights stay on for
        // 5.
        if (mIsDelay || newPhase.getDelay() <= 0.01f) {
            mTimeMax = newPhase.getTime();
            mTimeTick = 0.0f;
            for (int i = 0; i < newPhase.getNodes().size(); ++i) {
                if (newPhase.getNodes().get(i).getLight().isRed()) {
                    newPhase.getNodes().get(i).getLight().toggle();
                }
            }
            mIsDelay = false;
        } else {
            mTimeMax = newPhase.getDelay();
            mTimeTick = 0.0f;
            mIsDelay = true;
        }
    }

    @Override
    public int getFilterMask() {
        return super.getFilterMask() | 8;
    }

    @Override
    public TextureRegion getTexture() {
        return Assets.get().phaserIcon;
    }

    public List<PhaseInfo> getPhases() {
        return mPhases;
    }

    public void resetPhases() {
        for (int i = 0; i < mPhases.size(); ++i) {
            mPhases.get(i).reset();
        }
    }

    @Override
    public void saveState(DefaultMap store) {
        super.saveState(store);

        // Keys are flat: "pc" is the phase count, and for phase i the keys "p{i}t", "p{i}d",
        // "p{i}s" and "p{i}c" hold time, delay, sensor flag and node count, with node j's id under
        // "p{i}l{j}", such as "p2l3".
        store.putWarnOnOverwrite("pc", mPhases.size());
        for (int i = 0; i < mPhases.size(); ++i) {
            PhaseInfo phase = mPhases.get(i);
            store.putWarnOnOverwrite("p" + i + "t", phase.getTime());
            store.putWarnOnOverwrite("p" + i + "d", phase.getDelay());
            store.putWarnOnOverwrite("p" + i + "s", phase.isSensor());

            store.putWarnOnOverwrite("p" + i + "c", phase.getNodes().size());
            for (int j = 0; j < phase.getNodes().size(); ++j) {
                store.putWarnOnOverwrite("p" + i + "l" + j, phase.getNodes().get(j).getId());
            }
        }
        store.putIfChanged("e", mEnabled, defaultEnabled);
    }

    @Override
    public void loadState(DynamicMap<Integer> pt, DefaultMap store) {
        super.loadState(pt, store);

        int pc = store.getIntOrDefault("pc", 0);
        // Missing values fall back to time 6, delay 0, the sensor flag of a new PhaseInfo and node
        // id -1; only ids are kept here, because readState resolves the nodes.
        for (int i = 0; i < pc; ++i) {
            PhaseInfo phase = new PhaseInfo();
            phase.setTime(store.getFloatOrDefault("p" + i + "t", 6.0f));
            phase.setDelay(store.getFloatOrDefault("p" + i + "d", 0.0f));
            phase.setSensor(store.getBooleanOrDefault("p" + i + "s", phase.isSensor()));
            int mc = store.getIntOrDefault("p" + i + "c", 0);
            for (int j = 0; j < mc; ++j) {
                phase.nodeIds.add(store.getIntOrDefault("p" + i + "l" + j, -1));
            }
            mPhases.add(phase);
        }

        mEnabled = store.getBooleanOrDefault("e", defaultEnabled);
    }

    @Override
    public void readState(DynamicMap<Integer> pt) {
        super.readState(pt);
        // Fill the real parts
        for (int i = 0; i < mPhases.size(); ++i) {
            PhaseInfo phase = mPhases.get(i);
            for (int j = 0; j < phase.nodeIds.size(); ++j) {
                PathNode node = pt.getAs(phase.nodeIds.get(j), PathNode.class);
                // Ids that resolve to no PathNode, or to a node that is not a light, are dropped,
                // so a phase can end up with fewer nodes than it saved.
                if (node != null && node.isLight()) {
                    phase.nodes.add(node);
                }
            }
        }
    }

    @Override
    public boolean isMoveable() {
        return true;
    }

    @Override
    public int updateVector() {
        return 0;
    }

    @Override
    public boolean matchesType(int type) {
        return true;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * Passing null turns the connection drawing in drawMain off.
     */
    public void setRenderConnections(PhaseInfo info) {
        mRenderConnections = info;
    }
}
