/*
 * Draws roadwork over one linked path: cracked asphalt across the whole path, a grey asphalt patch
 * laid segment by segment up to a chosen distance, and a list of traffic cones. highlightNode sets
 * the path and sizes mRenderData to one quad slot per segment, fillRenderData fills those slots,
 * and drawLabel draws them, so highlightNode must receive a non-null node before the other two
 * run. setAlphas fixes both opacities. startFadeOut instead lets setDepth lower the patch opacity
 * to zero, after which the path is unlinked.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

import app.assets.GameAssets;
import app.roads.util.RoadUtils;
import app.roads.util.ArcPoint;
import app.trafficlight.Palette;
import app.ingame.MeshDrawer;
import app.traffic.DrawContext;
import se.nornevan.software.trafficbuilder.model.extra.ElementLayerRenderer;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.NodeLink;
import se.nornevan.software.trafficbuilder.model.extra.TexturedElement;
import se.nornevan.software.trafficbuilder.model.extra.impl.clutter.FlashingBeacon;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

public class RoadworkOverlay extends TexturedElement implements ElementLayerRenderer {

    private static final Color          ASPHALT_COLOR = Palette
                                              .colorFromBytes(70, 70, 70, 255);
    /**
     * Scratch objects shared by every instance and overwritten on each fillRenderData call.
     */
    private static final Vector2        SCRATCH_VECTOR = new Vector2();
    private static final ArcPoint       SCRATCH_HIT  = new ArcPoint();
    private final NodeLink              mSegmentEffectHelper = new NodeLink(this);
    /**
     * Cones owned by this overlay. setDepth animates them, and the underlay and selection passes
     * draw their bases and trails.
     */
    private final List<FlashingBeacon>  mCones       = new ArrayList<FlashingBeacon>();

    private float[][]                   mRenderData;

    /* Effect parameters */
    private float                       mCrackedAlpha;
    private float                       mAsphaltAlpha;
    private float                       mFadeOutTick;
    /**
     * A positive value means a fade of that length is running; -1 means none.
     */
    private float                       mFadeOutMax;

    public RoadworkOverlay(ExtraContext context) {
        super(context);
    }

    /**
     * Copies src.length values, so dest must be at least as long.
     */
    private void copyFloats(float[] src, float[] dest) {
        for (int i = 0; i < src.length; i++)
            dest[i] = src[i];
    }

    @Override
    public void onStart() {
        super.onStart();
        mSegmentEffectHelper.clear();
    }

    @Override
    public void reset2() {

    }

    @Override
    public TextureRegion getTexture() {
        return null;
    }

    public void addCone(PathNode pos) {
        // The created element is cast, so TRAFFIC_CONE must produce a FlashingBeacon.
        FlashingBeacon cone = (FlashingBeacon) ExtraContext.TRAFFIC_CONE.createAt(
                pos.x, pos.y);
        cone.setPlaying(true);
        mCones.add(cone);
    }

    public PathElement getPath() {
        return mSegmentEffectHelper.getNode();
    }

    public void clearCones() {
        mCones.clear();
    }

    public void removeLastCone() {
        if (!mCones.isEmpty())
            mCones.remove(mCones.size() - 1);
    }

    public void setAlphas(float crackedAlpha, float asphaltAlpha) {
        // Cancels any running fade so setDepth does not overwrite the given alphas.
        mFadeOutMax = -1;
        this.mCrackedAlpha = crackedAlpha;
        this.mAsphaltAlpha = asphaltAlpha;
    }

    @Override
    public void drawUnderlay(Batch batch, float delta, DrawContext context) {
        for (int i = 0; i < mCones.size(); i++)
            mCones.get(i).drawBase(context);
    }

    /**
     * Walks the segments while summing their lengths. Each segment ending within distance gets the
     * full quad of its start point's first outgoing edge. The first one ending past it keeps its
     * quad but has its far edge moved to the point at distance; the walk then stops, and later
     * slots keep their old contents. For segment lengths 10, 10, 10 and distance 15, slot 0 is
     * whole, slot 1 is cut at 15 and slot 2 is left alone.
     */
    public void fillRenderData(float distance) {
        final PathElement node = getPath();
        float traveledDist = 0;

        if (distance <= 0)
            return;

        for (int i = 0; i < node.getPointCount() - 1; i++) {
            PathNode current = node.getPoint(i);

            traveledDist += current.dst(getPath().getPoint(i + 1));
            // A segment ending exactly at distance counts as whole.
            if (!(traveledDist > distance)) {
                if (mRenderData[i] == null)
                    mRenderData[i] = MeshDrawer.newQuadBuffer();

                copyFloats(current.getOutgoing(0).getVertices(), mRenderData[i]);
            } else {
                // An already filled slot is not recopied; only its far-edge vertices below are
                // replaced.
                if (mRenderData[i] == null) {
                    mRenderData[i] = MeshDrawer.newQuadBuffer();
                    copyFloats(current.getOutgoing(0).getVertices(), mRenderData[i]);
                }

                // Cut the far edge of this segment's quad at the given distance
                ArcPoint hit = RoadUtils.getPointAtDistance(getPath(),
                        distance, -1, SCRATCH_HIT);
                if (hit != null) {
                    // Half the draw width, rotated by hit.length, gives the offset to each side of
                    // the path at the cut point. Indices 6, 7 and 9, 10 take the x and y of those
                    // two corners.
                    Vector2 scratch = SCRATCH_VECTOR
                            .set(0, getPath().getDrawWidth() / 2)
                            .rotate(hit.length);
                    mRenderData[i][6] = hit.position.x + scratch.x;
                    mRenderData[i][7] = hit.position.y + scratch.y;
                    mRenderData[i][9] = hit.position.x - scratch.x;
                    mRenderData[i][10] = hit.position.y - scratch.y;
                }
                return;
            }
        }
    }

    /**
     * A time of zero or less starts no fade, since setDepth runs it only while mFadeOutMax is
     * positive.
     */
    public void startFadeOut(float time) {
        this.mFadeOutMax = time;
        this.mFadeOutTick = 0;
    }

    @Override
    public void setDepth(float delta) {
        for (int i = 0; i < mCones.size(); i++)
            mCones.get(i).setDepth(delta);

        if (mFadeOutMax > 0) {
            // When the fade ends, the tick is clamped, the fade is marked finished, and the path's
            // handler and node link are cleared; mRenderData stays allocated.
            if ((mFadeOutTick += delta) > mFadeOutMax) {
                mFadeOutTick = mFadeOutMax;
                mFadeOutMax = -1;
                mAsphaltAlpha = 0;

                if (getPath() != null) {
                    getPath().setHandler(null);
                    highlightNode(null);
                }
            } else {
                // Opacity falls linearly from 1, whatever it was before: a fade of 2 with 0.5
                // elapsed gives 0.75.
                mAsphaltAlpha = 1 - (mFadeOutTick / mFadeOutMax);
            }
        }
    }

    @Override
    public void reset() {
        super.reset();
        // Snaps this element to the middle of the linked node after the base reset.
        mSegmentEffectHelper.getAnchor(this);
    }

    @Override
    public void drawOverlay(Batch batch, float delta, DrawContext context) {

    }

    @Override
    public void drawSelection(Batch batch, float delta, DrawContext context) {
        for (int i = 0; i < mCones.size(); i++)
            mCones.get(i).drawTrail(context);
    }

    @Override
    public void drawLabel(Batch batch, float delta, DrawContext context) {

        // Cracked asphalt is drawn first so the patches cover it; empty slots are skipped.
        if (mCrackedAlpha > 0) {
            context.setAlpha(mCrackedAlpha);
            getPath().drawRegion(GameAssets.getInstance().crackedAsphalt, context);
        }

        if (mAsphaltAlpha > 0) {
            context.setTintedColor(ASPHALT_COLOR);
            context.setAlpha(mAsphaltAlpha);

            final TextureRegion paint = GameAssets.getInstance().asphaltPatch;

            for (int i = 0; i < mRenderData.length; i++) {
                float[] data = mRenderData[i];
                if (data != null)
                    MeshDrawer.drawVerticesAtOrigin(context.getBatch(), data,
                            paint);
            }
        }
    }

    @Override
    public void highlightNode(PathElement node) {
        mSegmentEffectHelper.setNode(node);
        // Allocated afresh for every non-null node, dropping earlier quads. Its length matches the
        // segment loop bound in fillRenderData.
        if (node != null)
            mRenderData = new float[node.getPointCount() - 1][];
    }
}
