package se.nornevan.software.trafficbuilder.model.logic.geom;

import com.badlogic.gdx.math.Intersector;

/**
 * The outline a moving object occupies, placed at a position and turned by an angle, and tested
 * against other outlines for overlap. A shape is either a convex polygon (its points), a
 * composite of other shapes, or empty.
 */
public abstract class Bounds {

    protected float x;
    protected float y;
    /**
     * In radians, turning clockwise: callers pass the negated heading of the object.
     */
    protected float angle;

    public void setX(float x) {
        this.x = x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getAngle() {
        return angle;
    }

    /**
     * The corners in order around the outline, or null for a shape with no outline of its own.
     */
    public abstract Point[] getPoints();

    /**
     * The convex parts this shape is made of: itself for a polygon.
     */
    public Bounds[] getShapes() {
        return new Bounds[] { this };
    }

    /**
     * True when any part of this shape overlaps any part of the other. Shapes that only touch
     * overlap; an empty shape overlaps nothing.
     */
    public boolean intersects(Bounds other) {
        Point[] mine = getPoints();
        if (mine == null) {
            Bounds[] parts = getShapes();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i] != null && parts[i] != this && parts[i].intersects(other)) {
                    return true;
                }
            }
            return false;
        }
        Point[] theirs = other.getPoints();
        if (theirs == null) {
            Bounds[] parts = other.getShapes();
            for (int i = 0; i < parts.length; i++) {
                if (parts[i] != null && parts[i] != other && intersects(parts[i])) {
                    return true;
                }
            }
            return false;
        }
        return overlap(mine, theirs);
    }

    private static boolean overlap(Point[] a, Point[] b) {
        if (a == null || b == null || a.length < 3 || b.length < 3) {
            return false;
        }
        return Intersector.overlapConvexPolygons(toVertices(a), 0, a.length * 2, toVertices(b), 0, b.length * 2, null);
    }

    private static float[] toVertices(Point[] points) {
        float[] vertices = new float[points.length * 2];
        for (int i = 0; i < points.length; i++) {
            vertices[i * 2] = points[i].getX();
            vertices[i * 2 + 1] = points[i].getY();
        }
        return vertices;
    }
}
