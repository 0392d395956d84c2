/*
 * Builds and draws a textured lane strip for each outgoing link of a path node, plus start and
 * finish markers. adjustSpeed fills each matching link's X vertex buffer, and refreshLinks only
 * allocates missing ones. drawPendingLanes fills a separate Y buffer, so a preview never
 * overwrites the committed strip. The draw methods then render whichever buffer they read.
 * computeLaneWeight picks the neighbours that shape each strip, using the two angle searches when
 * the segment model's strict-connect flag is off.
 */
package se.nornevan.software.trafficbuilder.model.pathing.base;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import app.assets.GameAssets;
import app.trafficlight.GeometryUtils;
import app.trafficlight.MapEntity;
import app.ingame.MeshDrawer;
import app.traffic.DrawContext;
import se.nornevan.software.trafficbuilder.model.pathing.PathType;
import se.nornevan.software.trafficbuilder.model.pathing.SwitchedPath;
import app.collect2.StrictMap;
import app.collect2.TypedMap;

public abstract class AbstractPathNode extends PathNode {
    private static final long serialVersionUID = 7012376550044226523L;
    /**
     * Last vStart given to adjustSpeed and returned by getBaseOffset; it stays 0 until adjustSpeed
     * runs.
     */
    private float mVStart = 0.0f;
    /**
     * Persisted under the "la" key, with true as the default both when reading and when writing.
     */
    private boolean mLamp = true;

    /**
     * Fills vertices with the strip from this node to the link's target and returns MeshDrawer's
     * result, or vStart if the branch fills nothing. A strip gets a capped start when there is no
     * node before, a capped end when there is none after, and both-sided shaping otherwise. With
     * strict connect on, the neighbours are incoming 0 and the target's outgoing 0. With it off,
     * the segment's first node and the link into its last node find them by angle instead.
     */
    private float computeLaneWeight(float vStart, SwitchedPath link, float[] vertices, float offsetX, float offsetY) {
        float alphaScale = getAlphaScale();
        PathNode target = link.getTarget();
        PathElement segment = resolveSegment();
        if (countIncoming() <= 0 && segment.getModel().isStrictConnect()) {
            // If the target has no outgoing link either, vertices are left unfilled and vStart
            // comes back as is.
            return target.countOutgoing() > 0 ? MeshDrawer.fillCappedStart(Color.WHITE, this, target, target.mSegment.getStartOffset(), target.getOutgoing(0).getTarget(), segment.getDrawWidth(), GameAssets.getInstance().laneRegion, vStart, vertices, offsetX, offsetY, alphaScale) : vStart;
        } else if (target.countOutgoing() <= 0 && segment.getModel().isStrictConnect()) {
            return MeshDrawer.fillCappedEnd(Color.WHITE, this, target, getIncomingRef(0).getPoint(), this.mSegment.getEndOffset(), segment.getDrawWidth(), GameAssets.getInstance().laneRegion, vStart, vertices, offsetX, offsetY, alphaScale);
        } else if (!segment.getModel().isStrictConnect() && segment.getFirstPoint() == this) {
            // This node starts a non-strict segment, so the node before it is whichever neighbour
            // lines up with this → target; it is null if none does.
            PathNode previous = findPrevNode(target, this);
            Color color = Color.WHITE;
            if (target.countOutgoing() <= 0) {
                // A null predecessor leaves nothing to shape the end cap against, so vStart is
                // returned unfilled.
                return previous == null ? vStart : MeshDrawer.fillCappedEnd(color, this, target, previous, this.mSegment.getEndOffset(), segment.getDrawWidth(), GameAssets.getInstance().laneRegion, vStart, vertices, offsetX, offsetY, alphaScale);
            }
            return previous == null ? MeshDrawer.fillCappedStart(color, this, target, target.mSegment.getStartOffset(), target.getOutgoing(0).getTarget(), segment.getDrawWidth(), GameAssets.getInstance().laneRegion, vStart, vertices, offsetX, offsetY, alphaScale) : MeshDrawer.fillCappedBoth(color, this, target, previous, target.getOutgoing(0).getTarget(), segment.getDrawWidth(), GameAssets.getInstance().laneRegion, vStart, vertices, offsetX, offsetY, alphaScale);
        } else if (segment.getModel().isStrictConnect() || segment.getLastPoint() != target) {
            // Covers the middle of a segment and the remaining strict case; both incoming 0 and
            // the target's outgoing 0 are read.
            return MeshDrawer.fillCappedBoth(Color.WHITE, this, target, getIncomingRef(0).getPoint(), target.getOutgoing(0).getTarget(), segment.getDrawWidth(), GameAssets.getInstance().laneRegion, vStart, vertices, offsetX, offsetY, alphaScale);
        } else {
            // The link ends at the last point of a non-strict segment, so the node after the
            // target is found by angle.
            PathNode next = findNextNode(this, target);
            Color color = Color.WHITE;
            PathNode point = getIncomingRef(0).getPoint();
            return next == null ? MeshDrawer.fillCappedEnd(color, this, target, point, this.mSegment.getEndOffset(), segment.getDrawWidth(), GameAssets.getInstance().laneRegion, vStart, vertices, offsetX, offsetY, alphaScale) : MeshDrawer.fillCappedBoth(color, this, target, point, next, segment.getDrawWidth(), GameAssets.getInstance().laneRegion, vStart, vertices, offsetX, offsetY, alphaScale);
        }
    }

    // A neighbour within 8 degrees of the incoming direction counts as the straight continuation.
    private PathNode findNextNode(PathNode previous, PathNode node) {
        int i = 0;
        // Outgoing targets are tried first, and the first one within tolerance wins. For example,
        // with previous → node heading 90 degrees, a target at 95 differs by 5 and is returned,
        // while one at 100 differs by 10 and is skipped.
        for (int j = 0; j < node.countOutgoing(); j++) {
            PathNode target = node.getOutgoing(j).getTarget();
            if (Math.abs(GeometryUtils.shortestAngleDeg(GeometryUtils.angleDegBetween(previous, node), GeometryUtils.angleDegBetween(node, target))) <= 8.0f) {
                return target;
            }
        }
        // Incoming points are searched only after every outgoing target failed; the result is null
        // once i reaches countIncoming.
        while (true) {
            if (i >= node.countIncoming()) {
                return null;
            }
            PathNode point = node.getIncomingRef(i).getPoint();
            if (point != previous && Math.abs(GeometryUtils.shortestAngleDeg(GeometryUtils.angleDegBetween(previous, node), GeometryUtils.angleDegBetween(node, point))) <= 8.0f) {
                return point;
            }
            i++;
        }
    }

    // A neighbour within 8 degrees of the outgoing direction counts as the straight predecessor.
    private PathNode findPrevNode(PathNode next, PathNode node) {
        int i = 0;
        // Incoming points come first here, comparing point → node with node → next.
        for (int j = 0; j < node.countIncoming(); j++) {
            PathNode point = node.getIncomingRef(j).getPoint();
            if (Math.abs(GeometryUtils.shortestAngleDeg(GeometryUtils.angleDegBetween(point, node), GeometryUtils.angleDegBetween(node, next))) <= 8.0f) {
                return point;
            }
        }
        // The fallback measures target → node, so a link leaving the node can stand in as the
        // straight predecessor.
        while (true) {
            if (i >= node.countOutgoing()) {
                return null;
            }
            PathNode target = node.getOutgoing(i).getTarget();
            if (target != next && Math.abs(GeometryUtils.shortestAngleDeg(GeometryUtils.angleDegBetween(target, node), GeometryUtils.angleDegBetween(node, next))) <= 8.0f) {
                return target;
            }
            i++;
        }
    }

    /**
     * Draws a 40 by 40 region centred on the node in translucent dark grey, turning the angle from
     * radians to degrees. The scale 2 / line width shrinks the marker as the width grows: a width
     * of 4 gives 0.5, so the marker is 20 units wide.
     */
    private void drawMarker(DrawContext drawContext, TextureRegion textureRegion, float angle) {
        drawContext.getBatch().setColor(0.2f, 0.2f, 0.2f, 0.5f);
        drawContext.getBatch().draw(textureRegion, this.x - 20.0f, this.y - 20.0f, 20.0f, 20.0f, 40.0f, 40.0f, 2.0f / drawContext.getLineWidth(), 2.0f / drawContext.getLineWidth(), angle * 57.295776f);
    }

    /**
     * Passed as the alpha argument of every fill in computeLaneWeight; subclasses may override it.
     */
    protected float getAlphaScale() {
        return 1.0f;
    }

    /**
     * Preview fill: only links ending at the target are filled, starting from vStart 0 at the
     * given offset. It leaves mVStart and the X buffers alone.
     */
    public void drawPendingLanes(float offsetX, float offsetY, PathNode target) {
        for (int i = 0; i < countOutgoing(); i++) {
            SwitchedPath outgoing = getOutgoing(i);
            if (outgoing.getTarget() == target) {
                if (outgoing.getYValues() == null) {
                    outgoing.setYValues(MeshDrawer.newQuadBuffer());
                }
                computeLaneWeight(0.0f, outgoing, outgoing.getYValues(), offsetX, offsetY);
            }
        }
    }

    /**
     * A null pathElement selects every link, and a null region draws nothing. pending reads the Y
     * buffer and skips it while unallocated; otherwise the X buffer is drawn.
     */
    public void drawLaneIcons(TextureRegion textureRegion, DrawContext drawContext, PathElement pathElement, boolean pending) {
        if (textureRegion != null) {
            for (int i = 0; i < countOutgoing(); i++) {
                SwitchedPath outgoing = getOutgoing(i);
                if (pathElement == null || outgoing.getTarget().mSegment == pathElement) {
                    if (pending) {
                        if (outgoing.getYValues() != null) {
                            MeshDrawer.drawVerticesAtOrigin(drawContext.getBatch(), outgoing.getYValues(), textureRegion);
                        }
                    } else {
                        MeshDrawer.drawVerticesAtOrigin(drawContext.getBatch(), outgoing.getXValues(), textureRegion);
                    }
                }
            }
        }
    }

    @Override
    public float getBaseOffset() {
        return this.mVStart;
    }

    @Override
    public void link(StrictMap strictMap, TypedMap typedMap) {
        super.link(strictMap, typedMap);
        this.mLamp = typedMap.getBoolean("la", true);
    }

    @Override
    public void restore(TypedMap typedMap) {
        super.restore(typedMap);
        typedMap.putIfChanged("la", this.mLamp, Boolean.TRUE);
    }

    @Override
    public float adjustSpeed(float vStart, PathElement pathElement) {
        // Stored before any fill, so getBaseOffset reflects this call even when no link matches.
        this.mVStart = vStart;
        float result = vStart;
        // Each matching link starts from the same vStart rather than from the previous result.
        // Only the last filled link's value is returned, and vStart is returned when nothing
        // matches. The null test comes first, so the later pathElement calls never see null.
        for (int i = 0; i < countOutgoing(); i++) {
            SwitchedPath outgoing = getOutgoing(i);
            if (pathElement == null || outgoing.getTarget().mSegment == pathElement || outgoing.getTarget() == pathElement.getLastPoint()) {
                if (outgoing.getXValues() == null) {
                    outgoing.setXValues(MeshDrawer.newQuadBuffer());
                }
                result = computeLaneWeight(vStart, outgoing, outgoing.getXValues(), 0.0f, 0.0f);
            }
        }
        return result;
    }

    @Override
    public void drawLineTo(Batch batch, MapEntity mapEntity) {
        for (int i = 0; i < countOutgoing(); i++) {
            SwitchedPath outgoing = getOutgoing(i);
            // Only the first link reaching mapEntity counts, and the loop stops there even if its
            // X buffer is null.
            if (outgoing.getTarget() == mapEntity) {
                if (outgoing.getXValues() != null) {
                    MeshDrawer.drawVerticesAtOrigin(batch, outgoing.getXValues(), GameAssets.getInstance().arrowRegion);
                    return;
                }
                return;
            }
        }
    }

    @Override
    public void drawStatus(TextureRegion textureRegion, DrawContext drawContext, PathElement pathElement) {
        drawLaneIcons(textureRegion, drawContext, pathElement, false);
    }

    @Override
    public void drawDetail(TextureRegion textureRegion, DrawContext drawContext, PathElement pathElement, float offsetX, float offsetY) {
        // Unlike drawLaneIcons, the X buffers are drawn shifted by offsetX and offsetY rather than
        // at the origin.
        if (textureRegion != null) {
            for (int i = 0; i < countOutgoing(); i++) {
                SwitchedPath outgoing = getOutgoing(i);
                if (pathElement == null || outgoing.getTarget().mSegment == pathElement) {
                    MeshDrawer.drawVertices(drawContext.getBatch(), offsetX, offsetY, outgoing.getXValues(), textureRegion);
                }
            }
        }
    }

    @Override
    protected void refreshLinks() {
        // Allocates only; the contents are filled later by adjustSpeed.
        for (int i = 0; i < countOutgoing(); i++) {
            SwitchedPath outgoing = getOutgoing(i);
            if (outgoing.getXValues() == null) {
                outgoing.setXValues(MeshDrawer.newQuadBuffer());
            }
        }
    }

    @Override
    public void drawShadow(DrawContext drawContext) {
        // A node that is both finish and start-end gets the combined marker. It is turned by the
        // end offset when this node is the segment's last point, and by the start offset
        // otherwise. There is no marker without a resolved segment.
        if (isFinishNode() && isStartEnd()) {
            if (resolveSegment() != null) {
                if (resolveSegment().getLastPoint() == this) {
                    drawMarker(drawContext, GameAssets.getInstance().startEndRegion, resolveSegment().getEndOffset());
                } else {
                    drawMarker(drawContext, GameAssets.getInstance().startEndRegion, resolveSegment().getStartOffset());
                }
            }
        } else if (isFinishNode()) {
            if (resolveSegment() != null) {
                drawMarker(drawContext, GameAssets.getInstance().finishRegion, resolveSegment().getStartOffset());
            }
        } else if (isStartEnd() && resolveSegment() != null) {
            drawMarker(drawContext, GameAssets.getInstance().startRegion, resolveSegment().getEndOffset());
        }
        // Runs in every case, after any marker.
        super.drawShadow(drawContext);
    }

    public AbstractPathNode(PathType pathType) {
        super(pathType);
    }
}
