/*
 * Builds and draws the highlighted route along a chain of road segments. updateRoute walks the
 * chain both ways from a segment to find its two ends, makes one end's renderer the selected one
 * and deselects every segment in between. The selected end then builds one textured quad per pair
 * of consecutive points from the path data of the two end segments. Each road segment's junction
 * info is one of these renderers, so calls hop between instances; only the selected instance
 * draws, in the junction hover pass, and refreshOwner repeats the walk from the stored first end.
 */
package se.nornevan.software.trafficbuilder.model.pathing.base;

import app.assets.GameAssets;
import app.ingame.MeshDrawer;
import app.roads.util.SegmentWalker;
import app.traffic.DrawContext;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.model.pathing.SwitchedPath;

public class RouteRenderer {
    /**
     * Every quad is filled with this tint: black at 40% alpha.
     */
    private static final Color shadowColor = new Color(0, 0, 0, 0.4f);
    private final TextureRegion texture;

    private final SegmentWalker traversal = new SegmentWalker();
    /**
     * The two chain ends adopted by the last walk; they are also compared against a new walk to
     * skip rebuilding when nothing changed.
     */
    private PathElement firstNode, secondNode;

    /**
     * forward and flipped record the walker's direction at each end and choose whether each end
     * segment's points are read in their stored order or reversed.
     */
    private boolean forward, flipped, selected = false;
    /**
     * One batch buffer per quad; null until the first rebuild, and render skips drawing while it
     * is null.
     */
    private float[][] vertices;

    public void updateRoute(PathElement currentNode) {
        // Everything is gated on fullscreen mode; outside it no state changes and any mesh built
        // earlier stays as it was.
        if (GameSettings.isFullscreenMode) {
            PathElement startNode, lastNode;

            // The walk with false ends at the end stored as secondNode and sets flipped; the walk
            // with true ends at the end stored as firstNode and sets forward. Both flags are the
            // negation of the walker's isFlipped at the end it reached.
            traversal.start(currentNode, false);
            lastNode = traversal.getLast();
            flipped = !traversal.isFlipped();

            traversal.start(currentNode, true);
            startNode = traversal.getLast();
            forward = !traversal.isFlipped();

            if (startNode == firstNode && lastNode == secondNode)
                return; // nothing changed

            // A new pair of ends is adopted only when both ends already have x values on the
            // outgoing path at point index 1; otherwise the previous ends and mesh are kept.
            if (startNode.getPoint(1).getOutgoing(0).getXValues() != null &&
                    lastNode.getPoint(1).getOutgoing(0).getXValues() != null) {
                firstNode = startNode;
                secondNode = lastNode;

                // Selection is adjusted and the mesh rebuilt only when the walk began at one of
                // the ends; starting from a middle segment only records the new ends.
                if (currentNode == firstNode || currentNode == secondNode) {
                    // Equal flags mean both ends or neither end is selected. In either case the
                    // first end wins, so afterwards one end holds the selection.
                    if (((RoadSegment) firstNode).getJunctionInfo().isSelected() == ((RoadSegment) secondNode).getJunctionInfo().isSelected()) { // select the first end only
                        ((RoadSegment) firstNode).getJunctionInfo().setSelected(true);
                        // For a one-segment chain, first and second are the same segment, so
                        // skipping the deselect keeps it selected.
                        if (firstNode != secondNode)
                            ((RoadSegment) secondNode).getJunctionInfo().setSelected(false);
                    }

                    // The walker restarts at firstNode with the inverse of forward, and the loop
                    // below steps it with next() until it returns null.
                    traversal.start(firstNode, !forward);

                    for (PathElement node = firstNode; node != null; node = traversal.next()) { // disable all in between nodes
                        // Ends are skipped by identity, so the selection set just above survives
                        // the sweep.
                        if (node == firstNode || node == secondNode)
                            continue;
                        ((RoadSegment) node).getJunctionInfo().setSelected(false);
                    }

                    // When the segment passed in is not the selected end, the rebuild is handed to
                    // the selected end's renderer with that end as its current node, so the mesh
                    // always lives on the selected instance.
                    if (!((RoadSegment) currentNode).getJunctionInfo().isSelected()) {
                        RouteRenderer info;
                        PathElement renderedNode;
                        if (((RoadSegment) firstNode).getJunctionInfo().isSelected()) {
                            info = ((RoadSegment) firstNode).getJunctionInfo();
                            renderedNode = firstNode;
                        } else {
                            info = ((RoadSegment) secondNode).getJunctionInfo();
                            renderedNode = secondNode;
                        }
                        info.updateRoute(renderedNode);
                    } else {
                        // One quad per pair of consecutive points on the first end: a segment with
                        // 4 points gets 3 buffers.
                        vertices = new float[firstNode.getPointCount() - 1][];
                        SwitchedPath firstSegment, nextSegment;
                        // The local vertices shadows the field; the field is reached as
                        // this.vertices.
                        float[] first, last, vertices;
                        // Worked example of the u range for 5 points (4 quads), i = 1, not
                        // mirrored: u goes from U + 0.25 * (U2 - U) to U + 0.5 * (U2 - U); when
                        // mirrored it goes from 0.75 to 0.5 of the width.
                        for (int i = 0; i < firstNode.getPointCount() - 1; i++) {
                            if (forward) {
                                // Forward reads points 0, 1, 2 and so on; only point 0 looks up
                                // this segment's outgoing index with indexOfSegment, and later
                                // points use outgoing 0.
                                firstSegment = firstNode.getPoint(i).getOutgoing(i > 0 ? 0 : firstNode.getPoint(i).indexOfSegment(firstNode));
                            } else {
                                // Backward reads points from pointCount - 2 down to 0; only the
                                // last iteration, at point 0, looks up the outgoing index with
                                // indexOfSegment.
                                firstSegment = firstNode.getPoint(firstNode.getPointCount() - 2 - i).getOutgoing(i < firstNode.getPointCount() - 2 ? 0 : firstNode.getPoint(0).indexOfSegment(firstNode));
                            }
                            first = firstSegment.getXValues();

                            // The second end is read the same way, in stored order when flipped
                            // and reversed otherwise, so both ends index their points in step with
                            // i.
                            if (flipped)
                                nextSegment = secondNode.getPoint(i).getOutgoing(i > 0 ? 0 : secondNode.getPoint(i).indexOfSegment(secondNode));
                            else
                                nextSegment = secondNode.getPoint(secondNode.getPointCount() - 2 - i).getOutgoing(secondNode.getPointCount() - 2 - i > 0 ? 0 : secondNode.getPoint(0).indexOfSegment(secondNode));
                            last = nextSegment.getXValues();

                            // Each quad gets a fresh batch buffer, stored in the field slot and
                            // written through the local alias; a rebuild replaces every buffer.
                            vertices = this.vertices[i] = MeshDrawer.newBatchBuffer();


                            // Four corners are picked from the two path arrays, which are read at
                            // offsets 0/1, 3/4, 6/7 and 9/10. Direction decides which pair is
                            // taken from each array: first end, second end, second end, first end,
                            // in the order fillQuadUv takes them.
                            final float[] keyValues = new float[]{
                                    forward ? first[0] : first[6],
                                    forward ? first[1] : first[7],
                                    flipped ? last[3] : last[9],
                                    flipped ? last[4] : last[10],
                                    flipped ? last[6] : last[0],
                                    flipped ? last[7] : last[1],
                                    forward ? first[9] : first[3],
                                    forward ? first[10] : first[4]
                            };

                            // u runs along the route, mirrored when walking against the point order
                            MeshDrawer.fillQuadUv(shadowColor, texture, vertices, keyValues[0], keyValues[1], keyValues[2], keyValues[3], keyValues[4], keyValues[5], keyValues[6], keyValues[7],
                                    texture.getU() + (forward != (firstNode.getFirstPoint().getId() < firstNode.getLastPoint().getId()) ? (1f - (float) i / (firstNode.getPointCount() - 1)) : (float) i / (firstNode.getPointCount() - 1)) * (texture.getU2() - texture.getU()),
                                    texture.getV(),
                                    texture.getU() + (forward != (firstNode.getFirstPoint().getId() < firstNode.getLastPoint().getId()) ? (1f - (float) i / (firstNode.getPointCount() - 1)) : (float) i / (firstNode.getPointCount() - 1)) * (texture.getU2() - texture.getU()),
                                    texture.getV2(),
                                    texture.getU() + (forward != (firstNode.getFirstPoint().getId() < firstNode.getLastPoint().getId()) ? (1f - (float) (i + 1) / (firstNode.getPointCount() - 1)) : (float) (i + 1) / (firstNode.getPointCount() - 1)) * (texture.getU2() - texture.getU()),
                                    texture.getV2(),
                                    texture.getU() + (forward != (firstNode.getFirstPoint().getId() < firstNode.getLastPoint().getId()) ? (1f - (float) (i + 1) / (firstNode.getPointCount() - 1)) : (float) (i + 1) / (firstNode.getPointCount() - 1)) * (texture.getU2() - texture.getU()),
                                    texture.getV());
                        }
                        // Bounds are updated only after a rebuild, and on the segment the call
                        // came in with, which here is the selected end.
                        currentNode.updateBounds();
                    }
                }
            }
        }
    }

    public PathElement getFirstNode() {
        return firstNode;
    }

    public PathElement getSecondNode() {
        return secondNode;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Every instance draws with the shared route texture from the asset singleton.
     */
    public RouteRenderer() {
        texture = GameAssets.getInstance().routeTexture;
    }

    public void render(DrawContext dc) {
        // A renderer draws only while it is selected and has built a mesh, so deselected segments
        // draw nothing even if they kept old buffers.
        if (selected && vertices != null) {
            // Each quad buffer is submitted separately with the same texture.
            for (float[] vertices : vertices)
                MeshDrawer.drawVerticesTexture(dc.getBatch(), vertices, texture);
        }
    }

    /**
     * Only the flag changes; the mesh is not rebuilt here.
     */
    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * The segment whose passes draw the route: the chain's first end while the route is selected.
     */
    public PathElement getHoverTarget() {
        return selected ? firstNode : null;
    }

    /**
     * The route mesh is drawn in the junction pass of its first end.
     */
    public void drawJunctionHover(DrawContext dc, PathElement segment) {
        render(dc);
    }

    /*
     * The label, debug and edge passes draw nothing of the route: it is drawn once, in the
     * junction pass.
     */
    public void drawLabelHover(DrawContext dc, PathElement segment) {
    }

    public void drawDebugHover(DrawContext dc, PathElement segment) {
    }

    public void drawEdgeHover(DrawContext dc, PathElement segment) {
    }

    /**
     * After the chain was relinked, the route is walked again from its known first end.
     */
    public void refreshOwner() {
        // Before any route has been built, firstNode is null and this does nothing.
        if (firstNode != null) {
            updateRoute(firstNode);
        }
    }
}
