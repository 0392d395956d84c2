package se.nornevan.software.trafficbuilder.model.logic.geom;

/**
 * The shape of an object that takes no room, such as a vehicle not yet placed. There is one
 * instance, so callers compare against it by identity.
 */
public final class EmptyBounds extends Bounds {

    private static final EmptyBounds INSTANCE = new EmptyBounds();

    private EmptyBounds() {
    }

    public static EmptyBounds getInstance() {
        return INSTANCE;
    }

    @Override
    public Point[] getPoints() {
        return null;
    }

    @Override
    public Bounds[] getShapes() {
        return new Bounds[0];
    }
}
