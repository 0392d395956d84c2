package se.nornevan.software.trafficbuilder.model.logic.geom;

/**
 * A rectangle of width by height that turns about its origin, a point given in the rectangle's
 * own coordinates (0, 0 is a corner). The position places the origin in the world.
 */
public class RectBounds extends Bounds {

    private final float width;
    private final float height;
    private final float originX;
    private final float originY;
    private final Point[] points = { new Point(), new Point(), new Point(), new Point() };

    public RectBounds(float x, float y, float width, float height, float originX, float originY) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.originX = originX;
        this.originY = originY;
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /**
     * The four corners for the current position and angle, counter-clockwise from the corner at
     * (0, 0). The returned points are reused by the next call.
     */
    @Override
    public Point[] getPoints() {
        float cos = (float) Math.cos(angle);
        float sin = (float) Math.sin(angle);
        place(points[0], -originX, -originY, cos, sin);
        place(points[1], width - originX, -originY, cos, sin);
        place(points[2], width - originX, height - originY, cos, sin);
        place(points[3], -originX, height - originY, cos, sin);
        return points;
    }

    private void place(Point point, float localX, float localY, float cos, float sin) {
        // The angle turns clockwise.
        point.set(x + localX * cos + localY * sin, y - localX * sin + localY * cos);
    }
}
