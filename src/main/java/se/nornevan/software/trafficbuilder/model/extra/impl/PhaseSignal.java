/*
 * Runs a timed signal controller that steps through an ordered list of phases, each holding links
 * to traffic lights, a duration, an optional delay and a conditional flag. Saved phase data is
 * read into id lists by link, resolved into light points by unlink, and written back under the
 * same keys by restore. Starting play drops links to lights the model no longer controls, rebuilds
 * each phase's light list and enters phase 0. From then on setDepth adds each step to a tick
 * counter and, when the counter reaches the current limit, ends a delay or picks the next phase.
 * switchToPhase advances lights as phases are left and entered, and onTouchUp draws the connection
 * arrows for one chosen phase.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;
import java.util.List;

import app.assets.GameAssets;
import app.collect2.SwapRemoveList;
import app.collect2.StrictMap;
import app.collect2.TypedMap;
import app.ingame.MeshDrawer;
import app.trafficlight.TrafficLight;
import app.trafficlight.TrafficLightPoint;
import app.traffic.DrawContext;
import app.traffic.TrafficModel;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContract;
import se.nornevan.software.trafficbuilder.model.extra.TexturedElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

/**
 * A traffic signal controller that cycles through a list of phases.
 *
 */

public class PhaseSignal extends TexturedElement implements ExtraContract {

    private static boolean defaultEnabled = true;

    private static final long serialVersionUID = 4771842649781729094L;

    /**
     * Length of the current period: the phase duration, or its delay while mIsDelay is set.
     * setDepth sets it to 0 when no next phase qualifies, so the choice is tried again on the next
     * step.
     */
    private float mTimeMax;

    /**
     * Time accumulated in the current period from the values passed to setDepth; it is reset to 0
     * whenever a period starts or ends.
     */
    private float mTimeTick;

    private List<Phase> mPhases = new ArrayList<>();

    /**
     * Index into mPhases of the current phase, or -1 before any phase has been entered.
     */
    private int mPhase = -1;

    /**
     * True while the current phase waits out its delay. setPlaying also sets it just before
     * entering phase 0, so that phase starts its duration at once.
     */
    private boolean mIsDelay;

    private boolean mEnabled = defaultEnabled;

    /**
     * Phase whose light connections onTouchUp draws as arrows; null draws none.
     */
    private Phase mRenderConnections = null;

    /**
     * Model read by Phase.removeInvalidLinks; while it is null, no links are pruned.
     */
    private TrafficModel mModel;

    public void setModel(TrafficModel model) {
        mModel = model;
    }

    @Override
    public void onTouchUp(DrawContext renderContext) {
        // Arrows run from this signal to each linked light's stop point and exit point, each drawn
        // only when present.
        if (mRenderConnections != null && GameSettings.getInstance().isLightConnectionsShown()) {
            for (int i=0 ; i < mRenderConnections.getLinks().size() ; i++) {
                TrafficLight trafficLight = ((TrafficLightPoint) mRenderConnections.getLinks().get(i)).getTrafficLight();
                if (trafficLight.getStopPoint() != null)
                    MeshDrawer.drawArrowLine(renderContext, this, trafficLight.getStopPoint());
                if (trafficLight.getExitPoint() != null)
                    MeshDrawer.drawArrowLine(renderContext, this, trafficLight.getExitPoint());
            }
        }
        // While playing, the texture is drawn only when the label style's resolved layer shares a
        // bit with getLayerMask.
        if (!isPlaying() || (renderContext.getLabelStyle().resolveLayer() & getLayerMask()) != 0)
            drawTexture(renderContext);
    }

    @Override
    public void setPlaying(boolean playing) {
        super.setPlaying(playing);
        // Order matters: stale links are dropped before the light lists are rebuilt from them, and
        // the index is cleared so switchToPhase finds no previous phase to handle.
        pruneMissingLinks();
        refreshPhases();
        mPhase = -1;
        if (isEnabled() && playing) {
            // With the delay flag set, switchToPhase(0) skips both the previous-phase handling and
            // phase 0's own delay.
            mIsDelay = true;
            switchToPhase(0);
        }
    }

    // A phase first waits out its delay, then switches its lights and runs for its duration.
    private void switchToPhase(int i) {
        // Re-entering the running phase is ignored unless its delay has just ended.
        if (mIsDelay == false && mPhase == i)
            return;
        if (i < 0 || i >= mPhases.size())
            return;
        // When a phase is left outside a delay, each light of the old phase that is not green and
        // is not in the new phase is advanced. Lights shared by both phases are left alone.
        if (mIsDelay == false) {
            if (mPhase >= 0 && mPhase >= 0 && mPhase < mPhases.size()) {
                Phase detail1 = mPhases.get(i);
                Phase detail2 = mPhases.get(mPhase);

                for (int l=0 ; l < detail2.getLinkIds().size() ; l++) {
                    TrafficLight key = (TrafficLight) detail2.getLinkIds().get(l);
                    if  (!key.isGreen() && !detail1.getLinkIds().contains(key))
                        key.advance();
                }
            }
        }

        mPhase = i;

        Phase p = mPhases.get(mPhase);
        // A delay at or below 0.01 counts as none. Example: a phase with delay 2 and duration 6
        // first gets mTimeMax 2 with the flag set. When setDepth reaches 2, it calls back here
        // with the flag still set, which sets mTimeMax to 6, advances the phase's green lights and
        // clears the flag.
        if (mIsDelay == true || p.getDelay() <= .01f) {
            mTimeMax = p.getDuration();
            mTimeTick = 0;
            for (int l=0 ; l < p.getLinkIds().size() ; l++) {
                if (((TrafficLight) p.getLinkIds().get(l)).isGreen())
                    ((TrafficLight) p.getLinkIds().get(l)).advance();
            }
            mIsDelay = false;
        } else {
            mTimeMax = p.getDelay();
            mTimeTick = 0;
            mIsDelay = true;
        }
    }

    // True when a vehicle is close to one of the phase's lights.
    private boolean isPhaseBlocked(Phase phase) {
        for (int l=0 ; l < phase.getLinks().size() ; l++) {
            TrafficLightPoint point = (TrafficLightPoint) phase.getLinks().get(l);
            TrafficLight key = point.getTrafficLight();
            // The distance limit is the larger of offset squared over 100 and 40. An offset of 100
            // gives 100; an offset of 50 gives 25, so 40 applies.
            if (key.hasVehicle() && (key.getNearestDistance() < (key.getNearestOffset() * .01f) * key.getNearestOffset() || key.getNearestDistance() < 40))
                return true;
        }
        return false;
    }

    @Override
    public int getLayer() {
        return 0;
    }

    @Override
    public boolean acceptsLayer(int layer) {
        return true;
    }

    @Override
    public int getLayerMask() {
        // Adds bit 8 to the inherited mask; onTouchUp tests this mask against the label style's
        // layer.
        return super.getLayerMask() | 8;
    }

    @Override
    public void link(StrictMap map, TypedMap typedMap) {
        super.link(map, typedMap);
        // Keys for each phase p are p{p}t for duration, p{p}d for delay, p{p}s for conditional,
        // p{p}c for link count and p{p}l{c} for each link id. Missing values keep the Phase
        // defaults, and a missing id becomes -1. Only ids are stored here; unlink turns them into
        // links.
        int phases = typedMap.getIntOr("pc", 0);
        for (int p=0 ; p < phases ; p++) {
            Phase data = new Phase();
            data.setDuration(typedMap.getFloatOr("p" + p + "t", data.getDuration()));
            data.setDelay(typedMap.getFloatOr("p" + p + "d", data.getDelay()));
            data.setConditional(typedMap.getBoolean("p" + p + "s", data.isConditional()));
            int containers = typedMap.getIntOr("p" + p + "c", 0);
            for (int c=0 ; c < containers ; c++) {
                data.registered.add(typedMap.getIntOr("p" + p + "l" + c, -1));
            }
            mPhases.add(data);
        }
        mEnabled = typedMap.getBoolean("e", defaultEnabled);
    }

    @Override
    public void unlink(StrictMap map) {
        super.unlink(map);
        // Each stored id is looked up in the map. A light-controlled PathNode or a
        // TrafficLightExtra becomes a TrafficLightPoint; any other or missing object is skipped.
        // linkIds is not rebuilt here, since refreshPhases does that when play starts.
        for (int p=0 ; p < mPhases.size() ; p++) {
            Phase phase = mPhases.get(p);
            for (int c=0 ; c < phase.registered.size() ; c++) {
                Object o = map.get(phase.registered.get(c));
                if (o instanceof PathNode && ((PathNode) o).isLightControlled()) {
                    PathNode node = (PathNode) o;
                    TrafficLightPoint point = new TrafficLightPoint(node.getNodeQueue(), node, node);
                    phase.links.add(point);
                } else if (o instanceof TrafficLightExtra) {
                    TrafficLightExtra free = (TrafficLightExtra) o;
                    TrafficLightPoint point = new TrafficLightPoint(free.getTrafficLight(), free);
                    phase.links.add(point);
                }
            }
        }
    }


    @Override
    public TextureRegion getTexture() {
        return GameAssets.getInstance().extraRegion;
    }


    @Override
    public void setDepth(float depth) {
        // Reached when a delay was armed but no phase was entered, for example when there are no
        // phases. The flag is cleared and phase 0 is tried again.
        if (mIsDelay == true && mPhase == -1) {
            mIsDelay = false;
            switchToPhase(0);
            return;
        }

        if (!isEnabled())
            return;
        // The value passed in is added as elapsed time.
        mTimeTick += depth;
        if (mTimeTick >= mTimeMax) {
            mTimeTick = 0;
            if (mIsDelay == false) {
                int phaseBefore = mPhase;

                // Candidates are taken in cyclic order after the current phase, which is itself
                // excluded: with 3 phases and phase 2 running, phase 0 is tried, then phase 1. A
                // conditional phase is taken only when isPhaseBlocked finds a vehicle near one of
                // its lights.
                for (int i = 1 ; i < mPhases.size() ; i++) {
                    int nextPhase = (mPhase + i) % mPhases.size();
                    if (!mPhases.get(nextPhase).isConditional() || isPhaseBlocked(mPhases.get(nextPhase))) {
                        switchToPhase(nextPhase);
                        break;
                    }
                }

                // No candidate qualified, so the current phase stays, and a zero limit makes the
                // next step search again.
                if (mPhase == phaseBefore)
                    mTimeMax = 0;
            } else {
                // The delay has ended. Because mIsDelay is still true, switchToPhase starts the
                // same phase's duration.
                switchToPhase(mPhase);
            }
        }
    }

    @Override
    public void restore(TypedMap store) {
        super.restore(store);
        store.putLogged("pc", mPhases.size());
        for (int p=0 ; p < mPhases.size() ; p++) {
            Phase phase = mPhases.get(p);
            store.putLogged("p" + p + "t", phase.getDuration());
            store.putLogged("p" + p + "d", phase.getDelay());
            store.putLogged("p" + p + "s", phase.isConditional());
            // The count and the ids come from the resolved links, so stored ids that unlink could
            // not resolve are not written back.
            store.putLogged("p" + p + "c", phase.getLinks().size());
            for (int c=0 ; c < phase.getLinks().size() ; c++) {
                TrafficLightPoint light = (TrafficLightPoint) phase.getLinks().get(c);
                // Points built from a path node are saved by the node's id, and others by their
                // free light's id.
                if (light.getPathNode() != null) {
                    store.putLogged("p" + p + "l" + c, light.getPathNode().getId());
                } else {
                    store.putLogged("p" + p + "l" + c, light.getFreeLight().getId());
                }
            }
        }
        // Enabled is written only when it differs from the default.
        store.putIfChanged("e", mEnabled, defaultEnabled);
    }

    @Override
    public boolean isMoveable() {
        return true;
    }

    /**
     * Rebuilds every phase's linkIds from its links. switchToPhase reads linkIds, so this must run
     * after links change outside toggleLink.
     */
    public void refreshPhases() {
        for (int i=0 ; i < mPhases.size() ; i++) {
            Phase phase = mPhases.get(i);
            phase.rebuildIds();
        }
    }


    public List getPhases() {
        return mPhases;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public void setRenderConnections(Phase renderConnections) {
        mRenderConnections = renderConnections;
    }

    /**
     * Drops, in every phase, any link whose light is not among the model's light controllers.
     */
    public void pruneMissingLinks() {
        for (int i=0 ; i < mPhases.size() ; i++) {
            mPhases.get(i).removeInvalidLinks();
        }
    }


    public PhaseSignal(ExtraContext context) {
        super(context);
        setRenderMask(16);
    }


    /**
     * A non-static inner class, so removeInvalidLinks can reach the outer mModel. links holds
     * TrafficLightPoint entries, linkIds holds the matching TrafficLight objects in the same
     * order, and registered holds the ids read by link.
     */
    public class Phase {

        private List links = new SwapRemoveList();

        private List linkIds = new SwapRemoveList();

        private List registered = new SwapRemoveList();

        private float duration = 6;

        private float delay = 0;

        private boolean conditional;


        /**
         * Lights are matched by identity. If the entry's light is already linked, that link is
         * removed and false is returned; otherwise the entry is added and true is returned.
         * linkIds is rebuilt either way.
         */
        public boolean toggleLink(TrafficLightPoint entry) {
            int index = -1;
            for (int i = 0 ; i < links.size() ; i++) {
                TrafficLightPoint detail = (TrafficLightPoint) links.get(i);
                if (detail.getTrafficLight() == entry.getTrafficLight()) {
                    index = i;
                    break;
                }
            }
            if (index != -1) {
                links.remove(index);
                rebuildIds();
                return false;
            }
            links.add(entry);
            rebuildIds();
            return true;
        }

        public void rebuildIds() {
            linkIds.clear();
            for (int i = 0 ; i < links.size() ; i++) {
                TrafficLightPoint point = (TrafficLightPoint) links.get(i);
                linkIds.add(point.getTrafficLight());
            }
        }

        public float getDelay() {
            return delay;
        }


        public List getLinks() {
            return links;
        }

        public List getLinkIds() {
            return linkIds;
        }


        public float getDuration() {
            return duration;
        }

        public boolean isConditional() {
            return conditional;
        }

        public void setDelay(float delay) {
            this.delay = delay;
        }

        public void setConditional(boolean conditional) {
            this.conditional = conditional;
        }

        public void setDuration(float duration) {
            this.duration = duration;
        }

        /**
         * The index advances only when a link is kept, so after a removal the element now at that
         * index is checked next.
         */
        public void removeInvalidLinks() {
            if (mModel == null)
                return;
            int l = 0;
            while (l < links.size()) {
                TrafficLightPoint point = (TrafficLightPoint) links.get(l);
                boolean isValid = false;
                for (int i=0 ; i < mModel.getLightControllers().size() ; i++) {
                    if (((TrafficLightPoint) mModel.getLightControllers().get(i)).getTrafficLight() == point.getTrafficLight()) {
                        isValid = true;
                        break;
                    }
                }
                if (isValid)
                    l++;
                else
                    links.remove(l);
            }
        }

    }

}
