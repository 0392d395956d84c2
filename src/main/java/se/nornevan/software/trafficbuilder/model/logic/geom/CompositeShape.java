package se.nornevan.software.trafficbuilder.model.logic.geom;

/**
 * A shape made of the shapes of several linked parts, such as a vehicle and its trailers. It
 * overlaps another shape when any of its parts does.
 */
public class CompositeShape extends Bounds {

    private Bounds[] shapes;

    public CompositeShape(Bounds[] shapes) {
        this.shapes = shapes;
    }

    public void setParts(Bounds... parts) {
        this.shapes = parts;
    }

    @Override
    public Bounds[] getShapes() {
        return shapes;
    }

    /**
     * A composite has no outline of its own; its parts have.
     */
    @Override
    public Point[] getPoints() {
        return null;
    }
}
