/*
 * Simulates a broken fire hydrant. start scans the weather model's path elements for candidate
 * road segments and places hydrant extras beside some of them. Each restart then picks one hydrant
 * at random and runs a timed state machine that sprays water, slows the paths the water crosses,
 * and fades the water decal in and out. State 10 is idle and is what isFinished reports; restart
 * enters 1, and tick moves 1 to 2 to 3 and ends in 10. Entering state 1 claims the endpoints of
 * the affected paths in the shared physics list, and only state 10 releases them and restores the
 * lowered limits.
 */
package app.emergency;

import com.badlogic.gdx.math.Vector2;

import agents.TrafficLight;
import app.game.GameMath;
import app.map.TrafficSettings;
import app.roads.util.RoadUtils;
import app.traffic.TrafficModel;
import app.traffic.base.Event;
import app.traffic.base.EventList;
import app.vehicle.TrafficAgent;

import java.util.ArrayList;
import java.util.List;

import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.impl.SpinningParticles;
import se.nornevan.software.trafficbuilder.model.extra.impl.WaterSurface;
import se.nornevan.software.trafficbuilder.model.pathing.base.MutableBounds;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
import se.nornevan.software.trafficbuilder.model.pathing.base.SelectionListener;

public class BrokenHydrantEvent extends Event {

    private final TrafficModel world;
    private final EventList physics;

    /**
     * Current phase: 10 is idle and is the value isFinished tests, while 1, 2 and 3 are the
     * fade-in, hold and fade-out phases that tick advances.
     */
    private int state = 10;
    /**
     * Length in seconds of the current timed phase, set by resetTimer; stateTimer counts up toward
     * it.
     */
    private float stateDuration = 0.0F;
    private float stateTimer = 0.0F;

    /**
     * HydrantGroup entries built by start and cleared by begin; restart draws one of them at
     * random.
     */
    private final List hydrants = new ArrayList();

    /**
     * Scratch objects shared by all instances and overwritten on each use inside start, so their
     * values only hold right after being set.
     */
    private final static Vector2 tmpVector = new Vector2();
    private final static MutableBounds tmpSegment = new MutableBounds();

    /**
     * Limit applied to every crossed path during a spray, converted from 20 km/h into the model's
     * internal units.
     */
    private final static int spacing = (int) GameMath.kmhToInternal(20.0);

    /**
     * Hydrant of the current run, or null while idle or after a run is abandoned because its paths
     * were already claimed.
     */
    private HydrantGroup group;
    /**
     * Spray effect created on first use and reused by later runs; state 1 adds it to the world and
     * state 10 removes it.
     */
    private SpinningParticles spray;

    /**
     * One original limit cap per SelectionListener node, in group order.
     */
    private final List savedValues = new ArrayList();
    /**
     * Two nodes per group path, first point then last, claimed in physics for the length of a run.
     */
    private final List savedPositions = new ArrayList();

    public BrokenHydrantEvent(float x, float y, EventList physics, TrafficModel model) {
        super(x, y);
        this.physics = physics;
        this.world = model;
    }

    /**
     * Walks group.nodes in the same order and with the same SelectionListener filter used when the
     * caps were saved, so index w lines up with each saved value. Clearing the list afterwards
     * makes a second call do nothing, which is why state 10 can call it after state 3 already has.
     */
    private void restoreValues() {
        if(this.group != null) {
            if(!this.savedValues.isEmpty()) {
                int w = 0;
                for(int i = 0; i < this.group.nodes.size(); i++) {
                    PathElement o = (PathElement) this.group.nodes.get(i);
                    if(o instanceof SelectionListener) {
                        SelectionListener sl = (SelectionListener)o;
                        sl.onSelect((Integer) this.savedValues.get(w++));
                    }
                }
                this.savedValues.clear();
            }
        }
    }

    private void resetTimer(float limit) {
        this.stateTimer = 0.0F;
        this.stateDuration = limit;
    }

    private void setState(int nextState) {
        this.state = nextState;
        switch(nextState) {

            // Idle: removes the spray, releases the claimed positions, hides the decal and
            // restores any limits still lowered. With group already null, only the spray is
            // removed.
            case 10: {
                if(this.spray != null) {
                    this.world.removeExtra(this.spray);
                }
                if(this.group != null) {
                    removeAll(this.physics, this.savedPositions);
                    this.group.hydrant.setWaterDecalAlpha(0.0F);
                    this.restoreValues();
                    this.group = null;
                }
                break;
            }

            // Hold phase: the decal stays at its full alpha of 0.12 for 20 seconds.
            case 2: {
                this.group.hydrant.setWaterDecalAlpha(0.12F);
                this.resetTimer(20.0F);
                break;
            }

            // Fade-out phase: the spray stops and the limits return at once, while tick lowers the
            // decal over 10 seconds.
            case 3: {
                this.spray.setEnabled(false);
                this.restoreValues();
                this.resetTimer(10.0F);
                break;
            }

            // Collects both endpoints of every affected path. If physics already holds any of
            // them, the run is dropped by clearing group and going idle, with resetElapsed called.
            case 1: {
                this.savedPositions.clear();
                for(int i = 0; i < this.group.nodes.size(); i++) {
                    PathElement o = (PathElement) this.group.nodes.get(i);
                    this.savedPositions.add(o.getFirstPoint());
                    this.savedPositions.add(o.getLastPoint());
                }
                if(!containsNone(this.physics, this.savedPositions)) {
                    this.group = null;
                    this.setState(10);
                    this.resetElapsed();
                } else {
                    addAll(this.physics, this.savedPositions);
                    if(this.spray == null) {
                        this.spray = (SpinningParticles) ExtraContext.WATER_SPRAY.create();
                    }
                    // The spray sits 3 units lower in y than the hydrant and is aimed along the
                    // hydrant's water angle.
                    this.spray.set(this.group.hydrant.x, this.group.hydrant.y - 3.0F);
                    this.spray.setScale(0.3F);
                    this.spray.setAngle(this.group.hydrant.getWaterAngle());
                    this.spray.setPlaying(true);
                    this.group.hydrant.setWaterDecalAlpha( 0.0F );
                    this.world.addExtra(this.spray);
                    this.savedValues.clear();
                    // Lower the limit on every path the water crosses, keeping the old values
                    for(int i = 0; i < this.group.nodes.size(); i++) {
                        PathElement o = (PathElement) this.group.nodes.get(i);
                        if(o instanceof SelectionListener) {
                            SelectionListener sl = (SelectionListener)o;
                            this.savedValues.add(o.getLimitCap());
                            sl.onSelect(spacing);
                        }
                    }
                    // Two-second fade-in, driven by tick.
                    this.resetTimer(2.0F);
                }
                break;
            }

        }
    }

    @Override
    public void start() {
        super.start();
        // begin removes hydrants left over from an earlier start, so repeated starts do not stack
        // extras.
        this.begin();
        // Starting at 7 gives the first qualifying candidate a hydrant. It reads 7 and resets the
        // counter to 0, the next candidates read 0 to 6, and the ninth reads 7 again, so
        // candidates 1, 9, 17 and so on are chosen.
        int counter = 7;
        int i = 0;
        for( ; i < this.world.getWeatherModel().getElements().size(); i++) {
            PathElement e = (PathElement) this.world.getWeatherModel().getElements().get(i);
            if(e instanceof TrafficAgent) {
                TrafficAgent ta = (TrafficAgent)e;
                // A candidate must lie wholly inside the viewport with a 100 unit margin, have
                // priority 0, and be neither selected nor linked.
                if(this.world.isInsideViewport( ta.getFirstPoint().x, ta.getFirstPoint().y, 100.0F )
                        && this.world.isInsideViewport( ta.getLastPoint().x, ta.getLastPoint().y, 100.0F )
                        && ta.getPriority() == 0 && !ta.isSelected() && !ta.isLinked()) {
                    // Counts the unlinked, unselected segments leaving the first point and
                    // entering the last point; more than one in either direction rejects the
                    // segment.
                    int outgoing = 0;
                    for(int w = 0; w < ta.getFirstPoint().countOutgoing(); w++) {
                        PathElement q = ta.getFirstPoint().getOutgoing(w).getLink().resolveSegment();
                        if(!q.isLinked() && !q.isSelected()) {
                            outgoing += 1;
                        }
                    }
                    int incoming = 0;
                    for(int w = 0; w < ta.getLastPoint().countIncoming(); w++) {
                        PathElement q = ta.getLastPoint().getIncomingRef(w).getLink().resolveSegment();
                        if(!q.isLinked() && !q.isSelected()) {
                            incoming += 1;
                        }
                    }
                    if(outgoing <= 1 && incoming <= 1) {
                        HydrantGroup group;
                        // The neighbouring path on the traffic side, found from the segment's
                        // root, must be an unlinked TrafficLight for the segment to qualify.
                        Object superior = ta.getRoot();
                        boolean rightHandTraffic = this.world.getViewport().isRightHandTraffic();
                        if(rightHandTraffic) {
                            superior = RoadUtils.findSharedRightAtPath((PathElement) superior);
                        } else {
                            superior = RoadUtils.findSharedLeftAtPath((PathElement) superior);
                        }
                        if((superior instanceof TrafficLight) && !((PathElement) superior).isLinked()) {
                            // only every eighth candidate gets a hydrant
                            int counter2 = counter;
                            counter = counter2 + 1;
                            if(counter2 == 7) {
                                counter = 0;
                                TrafficAgent trafficAgent = ta;
                                // Places the hydrant off the segment's middle point, perpendicular
                                // to the node angle. For example, width 8 gives an offset of 8/2 +
                                // 4 = 8 units; the offset is turned by pi for left-hand traffic.
                                PathNode node = trafficAgent.getPoint(trafficAgent.getPointCount() / 2);
                                float angle = RoadUtils.getNodeAngle(node);
                                tmpVector.set(0.0F, ta.getWidth() / 2 + 4).rotateRad(rightHandTraffic ? angle : 3.1415927F + angle);
                                tmpVector.add(node);
                                group = new HydrantGroup();
                                group.hydrant = (WaterSurface) ExtraContext.FIRE_HYDRANT.createAt(tmpVector.x, tmpVector.y);
                                group.hydrant.setPlaying( true );
                                group.hydrant.setLayer(0);

                                this.hydrants.add(group);
                                this.world.addExtra(group.hydrant);
                                // Water points a quarter turn from the road angle, toward opposite
                                // sides for right-hand and left-hand traffic.
                                if(rightHandTraffic) {
                                    group.hydrant.setWaterAngle(angle - 1.5707964F);
                                } else {
                                    group.hydrant.setWaterAngle(angle + 1.5707964F);
                                }
                                // Builds a 130 unit line along the water angle. Every priority 0
                                // element it crosses joins the group, and later has its limit
                                // lowered and its endpoints claimed.
                                tmpVector.set(130.0F, 0.0F);
                                tmpVector.rotateRad(group.hydrant.getWaterAngle());
                                tmpSegment.setCorners(group.hydrant.x, group.hydrant.y, group.hydrant.x + tmpVector.x, group.hydrant.y + tmpVector.y);
                                int t = 0;
                                while(t < this.world.getWeatherModel().getElements().size()) {
                                    PathElement r = (PathElement) this.world.getWeatherModel().getElements().get(t);
                                    if(r.getPriority() == 0) {
                                        if(RoadUtils.crossesArea(group.hydrant.x, group.hydrant.y, group.hydrant.x + tmpVector.x, group.hydrant.y + tmpVector.y, tmpSegment, r)) {
                                            group.nodes.add(r);
                                        }
                                    }
                                    t++;
                                }
                            }
                        }
                    }
                }
            }
        }
        System.out.println(">>>>>> Broken fire hydrant potential : " + this.hydrants.size());
    }

    @Override
    public boolean advance(float dt) {
        return TrafficSettings.ICON_4.isEnabled() && super.advance( dt );
    }

    @Override
    public void begin() {
        for(int i = 0; i < this.hydrants.size(); i++) {
            HydrantGroup g = (HydrantGroup) this.hydrants.get(i);
            this.world.removeExtra(g.hydrant);
        }
        this.hydrants.clear();
    }

    @Override
    public void finish() {
        this.setState(10);
    }

    @Override
    public boolean isFinished() {
        return this.state == 10;
    }

    @Override
    public void restart() {
        super.restart();
        int nextState;
        if(this.hydrants.isEmpty()) {
            nextState = 10;
        } else {
            this.group = (HydrantGroup) GameMath.randomElement(this.hydrants);
            nextState = 1;
        }
        this.setState(nextState);
    }

    @Override
    public void tick(float dt) {
        switch( this.state ) {

            case 3: {
                this.stateTimer += dt;
                // Progress is capped at 1 and mapped onto a falling alpha. For example, 2.5
                // seconds into the 10 second fade-out gives (1 - 0.25) * 0.12 = 0.09.
                float q = this.stateTimer / this.stateDuration;
                if(q > 1.0F) {
                    q = 1.0F;
                }
                this.group.hydrant.setWaterDecalAlpha( (1.0F - q) * 0.12F );
                // The strict comparison ends the phase on the first tick past the duration.
                if(this.stateTimer > this.stateDuration) {
                    this.setState(10);
                }
                break;
            }

            case 2: {
                this.stateTimer += dt;
                if(this.stateTimer > this.stateDuration) {
                    this.setState(3);
                }
                break;
            }

            case 1: {
                this.stateTimer += dt;
                // For example, 1 second into the 2 second fade-in gives 0.5 * 0.12 = 0.06.
                float q = this.stateTimer / this.stateDuration;
                if(q > 1.0F) {
                    q = 1.0F;
                }
                this.group.hydrant.setWaterDecalAlpha( q * 0.12F );
                if(this.stateTimer > this.stateDuration) {
                    this.setState(2);
                }
                break;
            }

        }
    }

    /**
     * Pairs a hydrant extra with the path elements its water line crosses.
     */
    private final class HydrantGroup {
        private WaterSurface hydrant;
        private List nodes;

        public HydrantGroup() {
            this.nodes = new ArrayList();
        }
    }
}
