/*
 * Keeps a fixed set of pedestrian path nodes placed relative to a vehicle body, and draws each
 * node as a small red mark when path debugging is on. Each node index gets a PathAnchor through
 * addAnchor. updatePaths asks every anchor to move its node to the body's origin plus an offset
 * rotated by the body's heading, with the side chosen by the forward flag. drawPaths replays the
 * last forward flag, so the drawn marks follow the body each frame. Every index needs an anchor
 * before updatePaths or drawPaths runs, since the anchors are dereferenced without a null check.
 */
package app.paths;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.math.Vector2;

import app.ingame.MeshDrawer;

import app.assets.GameAssets;

import app.trafficlight.GeometryUtils;

import app.traffic.DrawContext;

import app.vehicle.VehicleActor;

import se.nornevan.software.trafficbuilder.GameSettings;

import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
import se.nornevan.software.trafficbuilder.model.pathing.PathType;

/** Pedestrian path nodes placed relative to a body; drawn only when path debugging is on */
public class PathOverlay implements PathTracker {

    private final PathNode[] paths;
    private final PathAnchor[] anchors;
    /**
     * Last forward flag passed to updatePaths; drawPaths reuses it so the drawn nodes stay on the
     * side last requested.
     */
    private boolean active;

    public PathOverlay(int paths) {
        this.paths = new PathNode[paths];
        this.anchors = new PathAnchor[paths];

        for (int i=0; i<this.paths.length; i++) {
            // Nodes are created once here and then moved in place, so each call to updatePaths
            // returns the same node objects.
            this.paths[i] = PathType.PEDESTRIAN_PATH_ACTUAL.createPath();
        }
    }

    @Override
    public void setHighlighted (boolean highlighted) {

    }

    @Override
    public void clear() {

    }

    @Override
    public boolean isAllowed (boolean start, boolean end) {
        return true;
    }

    @Override
    public PathNode[] updatePaths(boolean forward) {
        active = forward;

        for (int i=0; i<paths.length; i++) {
            // Throws NullPointerException for any index whose anchor was never added.
            anchors[i].apply(paths[i], forward);
        }

        return paths;
    }

    /**
     * Draw the path nodes when path debugging is enabled
     */
    public void drawPaths(Batch batch, float delta, DrawContext drawContext) {

        if (GameSettings.debugPaths == false) {
            return;
        }

        batch.setColor(Color.RED);

        // Recomputes the positions before drawing, so the marks track the body even if nothing
        // else called updatePaths this frame.
        PathNode[] paths = updatePaths(active);

        for (int i=0; i<paths.length; i++) {
            float x = paths[i].x;
            float y = paths[i].y;

            // Short diagonal from (x-1, y-1) to (x+1, y+1), giving a mark 2 units across centred
            // on the node.
            MeshDrawer.drawLine(batch, x - 1f, y - 1f, x + 1f, y + 1f, 1f, GameAssets.getInstance().knobRegion);
        }
    }

    public void addAnchor (int index, int offsetX, int offsetY, VehicleActor body, Vector2 origin) {
        this.anchors[index] = new PathAnchor(offsetX, offsetY, body, origin);
    }

    private static class PathAnchor {

        private final VehicleActor body;
        private final Vector2 origin;
        private final int offsetY;
        private final int offsetX;

        public PathAnchor(int offsetX, int offsetY, VehicleActor body, Vector2 origin) {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            this.body = body;
            this.origin = origin;
        }

        public void apply(PathNode node, boolean forward) {
            // Uses a shared scratch vector instead of allocating; the result is copied into node
            // before apply returns.
            Vector2 out = GeometryUtils.scratchOut;
            // Offset in the body's local frame: along the body it is measured back from the body's
            // length, and across it is mirrored when forward is false. For example, length 40,
            // offsetX 10 and offsetY 6 give (30, 6) when forward and (30, -6) otherwise.
            out.set(body.getLength() - offsetX, (forward ? offsetY : -offsetY));
            // Rotates the local offset by the heading in radians, turning it into world axes.
            out.rotateRad(body.getHeading());
            // The node becomes origin plus the rotated offset; origin is held by reference and
            // read on each call, so moving that vector moves the node.
            node.set(origin).add(out);
        }
    }
}
