/*
 * A zero-length agent tied to a lead vehicle that renders a bar swinging around the lead's
 * position. Each move advances it with the lead's config, then turns the bar's angle, relative to
 * the lead heading, toward a target. The target comes from the active signal path set in
 * applyNode, or is zero when there is none. handleEvent draws the bar only on the lead's base
 * level.
 */
package render.actors;

import com.badlogic.gdx.math.Vector2;

import app.assets.GameAssets;
import app.traffic.DrawContext;
import app.traffic.spawn.PathSequence;
import app.trafficlight.GeometryUtils;
import app.vehicle.RoadPathActor;
import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;
import se.nornevan.software.trafficbuilder.model.pathing.RoadAgent;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;

public class TurningVehicleActor extends RoadAgent {

    // Scratch
    private static final Vector2 tmpBase = new Vector2();
    /**
     * Shared scratch: tmpBase is also written by getBasePoint, so anything built in it must be
     * used before that call.
     */
    private static final Vector2 tmpTarget = new Vector2();

    private final RoadAgent lead;

    private PathElement nextNode;
    /**
     * Non-null only while the current node belongs to an active RoadPathActor, and nextNode is
     * then non-null as well.
     */
    private RoadPathActor signal;

    /**
     * Bar angle in degrees relative to baseAngle, which is the lead heading converted from
     * radians.
     */
    private float angle;
    private float baseAngle;

    private final Vector2 pivot2;

    private final Vector2 nearPoint;
    private final Vector2 farPoint;

    /**
     * Set only when there is no signal and the angle has settled. Target is then 0, so the angle
     * is snapped to it each frame.
     */
    private boolean locked = false;

    public TurningVehicleActor(RoadAgent leadVehicle, WeatherEffect env) {
        super(leadVehicle.getConfig(), env, 0, false,  leadVehicle.getContext());

        this.lead = leadVehicle;
        this.nearPoint = new Vector2();
        this.farPoint = new Vector2();
        this.pivot2 = new Vector2();
    }

    private Vector2 getBasePoint() {
        return tmpBase.set(lead.getRenderPosition()).add(0, -4);
    }

    private void updateAngle(float delta) {

        baseAngle = lead.getHeading() * 57.295776f;

        float target = 0;

        if(signal != null && ! isRouteEnded()) {

            locked = false;

            updateLevels();

            // Samples two polyline points at the path distance plus the next node's last-point
            // distance. It projects the agent's offset onto their direction and shifts the foot 8
            // down to get the pivot the bar points from.
            signal.samplePolyline(getPathDistance() + nextNode.getLastPoint().getDistanceToMajorOriginal(), nearPoint, farPoint);

            Vector2 t1 = tmpBase.set(farPoint).sub(nearPoint);
            Vector2 t2 = tmpTarget.set(getPosition2()).sub(nearPoint);
            Vector2 lead = GeometryUtils.project(t1, t2);

            pivot2.set(lead).add(nearPoint).add(0, -8);

            target = GeometryUtils.angleDegBetween(pivot2, getBasePoint()) - baseAngle;

        } else {

            // Without a signal, pivot2 is pulled onto a circle of radius 38 around the lead's
            // center, keeping its direction from the lead's render position.
            pivot2.sub(lead.getRenderPosition()).setLength(this.getRadius()).add(lead.getCenter());
        }

        if(locked) {
            angle = target;
        } else if(! Float.isNaN(target)) {

            // A NaN target skips this branch, so the angle keeps its last value.
            float diff = GeometryUtils.shortestAngleDeg(angle, target);
            // Turns at most 90 degrees per second: with delta 0.1 the step is 9, so a diff of 30
            // moves the angle by 9.
            float step = 90f * delta;

            angle += Math.max(-step, Math.min(step, diff)); // Clamp

            if(signal == null && GeometryUtils.isWithin(diff, target, 0.01f)) {
                locked = true;
            }
        }
    }

    @Override
    public void move(float delta) {
        // Moving first lets the angle use the updated position.
        super.move(delta);
        updateAngle(delta);
    }

    @Override
    public void handleEvent(int baseLevel, DrawContext ctx) {

        if(baseLevel == lead.getBaseLevel()) {

            Vector2 basePoint = getBasePoint();

            float w = getRadius();
            float h = 4.5f;

            // The bar is radius long and 9 high, with its origin at the right end and mid-height.
            // It swings about the base point by the lead heading plus angle.
            ctx.getBatch().draw(GameAssets.getInstance().barRegion, basePoint.x - w, basePoint.y - h, w, h, w, h * 2, 1, 1, baseAngle + angle);
        }
    }

    @Override
    public void startRoute(PathSequence seq) {
        super.startRoute(seq);

        // Starts radius units from the lead, in the direction from the node's second point to its
        // first.
        getPosition2().set(getCurrentNode().getFirstPoint())
                .sub(getCurrentNode().getPoint(1))
                .setLength(getRadius())
                .add(lead.getRenderPosition());

        pivot2.set(getPosition2());
    }

    @Override
    public float getLength() {
        return 0;
    }

    @Override
    public RoadAgent getRoot() {
        return lead;
    }

    @Override
    public float getRadius() {
        return 38;
    }

    @Override
    public float getJitterX() {
        return 0;
    }

    @Override
    public float getJitterY() {
        return 0;
    }

    @Override
    public float getAcceleration() {
        return getRadius();
    }

    @Override
    protected void applyNode(PathElement prevNode, PathElement node) {
        super.applyNode(prevNode, node);

        nextNode = node;
        signal = null;

        if(node != null) {
            if(node.getRoot() instanceof RoadPathActor) {
                if(((RoadPathActor)node.getRoot()).isActive()) {
                    signal = (RoadPathActor)node.getRoot();
                }
            }
        }
    }

    @Override
    public boolean isRouteEnded() {
        // Route end follows the lead through getRoot.
        return getRoot().isRouteEnded();
    }

    @Override
    public float getHalfWidth() {
        return 0;
    }
}
