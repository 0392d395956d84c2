package app.vehicle;

import com.badlogic.gdx.math.Vector2;

import app.assets.Junction;
import app.ui.anim.Binding;
import app.traffic.DrawContext;
import app.traffic.spawn.PathSequence;
import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;
import se.nornevan.software.trafficbuilder.model.logic.geom.Bounds;
import se.nornevan.software.trafficbuilder.model.logic.geom.CompositeShape;
import se.nornevan.software.trafficbuilder.model.pathing.RoadAgent;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner.VehicleType;

/**
 * Tows at most one ExhaustVehicle; while one is attached, radius, half width and center describe
 * the pair, and events, drawing, depth and route end are passed on to it.
 */
public class TrailerVehicle extends VehicleActor {

    /**
     * Shared by every instance, so move must not run on several threads at once.
     */
    private static final Vector2 scratchVector = new Vector2();

    private ExhaustVehicle trailer;
    private float combinedLength;
    private final CompositeShape shape;

    public TrailerVehicle(VehicleType type, Junction junction, WeatherEffect environment, Binding binding) {
        super(type, junction, environment, binding);
        // super.getShape is used because the override returns the shape field, which is still null
        // here.
        Bounds[] shapes = {super.getShape(true)};
        shape = new CompositeShape(shapes);
    }

    @Override
    public void move(float delta) {
        // only moves while the route has not ended
        if (!isRouteEnded()) {
            // move main vehicle
            super.move(delta);
            // adjust trailer position to stay connected face to face
            RoadAgent trailer = this.trailer;
            // super.getCenter is needed because getCenter returns the trailer's center while one
            // is attached.
            if (trailer != null) {
                // the trailer's front is placed at this vehicle's center
                trailer.getPosition2().set(super.getCenter());

                // the center is X in vector X--O, where O=fixed position that we need to place X
                Vector2 scratchVector = TrailerVehicle.scratchVector;
                // Points from the trailer's center to its front, so its angle is the heading the
                // trailer is pulled into.
                scratchVector.set(trailer.getPosition2()).sub(trailer.getCenter());
                // the angle will always be the same in place of O
                float angle = scratchVector.angle();
                // calculate the length we need from the "real position of the vehicle"
                scratchVector.setLength(this.trailer.getRadius() - this.trailer.getLength() - this.trailer.getHalfWidth());

                // sub the length to the "tip vector" of the vehicle
                trailer.getCenter().set(trailer.getPosition2()).sub(scratchVector);

                trailer.setPositionAndRotation(trailer.getCenter().x, trailer.getCenter().y, angle);
                // The trailer's geometry changed here, so its shape must be rebuilt.
                this.trailer.markGeometryDirty();
            }
        }
    }

    @Override
    public void handleEvent(int event, DrawContext context) {
        super.handleEvent(event, context);
        if (trailer != null) {
            trailer.handleEvent(event, context);
        }
    }

    /**
     * Both parts are refreshed so the composite matches current geometry; the composite is always
     * returned, with parts set in attachTrailer or startRoute.
     */
    @Override
    public Bounds getShape(boolean force) {
        super.getShape(force);
        VehicleActor trailer = this.trailer;
        if (trailer != null) {
            trailer.getShape(force);
        }
        return shape;
    }

    @Override
    public void drawFront(int event, DrawContext context) {
        super.drawFront(event, context);
        if (this.trailer != null) {
            this.trailer.drawFront(event, context);
        }
    }

    /**
     * Any trailer is dropped here, so attachTrailer must be called after startRoute.
     */
    @Override
    public void startRoute(PathSequence route) {
        super.startRoute(route);
        // detach any previous trailer
        this.trailer = null;
        // make sure to reset the shape info
        this.shape.setParts(super.getShape(true));
        // super.getRadius is used because getRadius returns this field.
        this.combinedLength = super.getRadius();
    }

    @Override
    public float getRadius() {
        return this.combinedLength;
    }

    @Override
    public void setDepth(float depth) {
        super.setDepth(depth);
        if (this.trailer != null) {
            this.trailer.setDepth(depth);
        }
    }

    /**
     * The trailer is released before it is attached. Example: pulling radius 6, half width 1,
     * trailer radius 5, length 2 gives a combined radius of 6 - 1 + 5 - 2 = 8.
     */
    public void attachTrailer(ExhaustVehicle trailer) {
        trailer.releaseAll();
        // attach
        this.trailer = trailer;
        // update shape parts
        this.shape.setParts(super.getShape(true), trailer.getShape(true));
        // radius is pulling vehicle plus trailer length
        this.combinedLength = super.getRadius() - super.getHalfWidth() + trailer.getRadius() - trailer.getLength();
    }

    /**
     * The trailer ends its route too and is detached, so later calls see no trailer.
     */
    @Override
    public void finishRoute() {
        super.finishRoute();
        if (this.trailer != null) {
            this.trailer.finishRoute();
            this.trailer = null;
        }
    }

    /**
     * move reads the trailer's half width directly rather than through this method.
     */
    @Override
    public float getHalfWidth() {
        VehicleActor trailer = this.trailer;
        // with a trailer attached, the trailer's half width is reported
        if (trailer != null) {
            return trailer.getHalfWidth();
        }
        // no trailer attached, should be reported as driver's width
        return super.getHalfWidth();
    }

    @Override
    public Vector2 getCenter() {
        RoadAgent trailer = this.trailer;
        // with a trailer attached, its center is the reference point
        if (trailer != null) {
            return trailer.getCenter();
        }
        // no trailer attached, reference point should then be driving vehicle
        return super.getCenter();
    }
}
