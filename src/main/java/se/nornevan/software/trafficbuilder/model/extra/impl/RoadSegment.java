/*
 * Models a road piece between the element's own point and a second end point, mOtherPoint. A
 * straight piece becomes one textured quad. A curved piece becomes a chain of mitred segments
 * through spline points. reset rebuilds the mesh and bounding box from the end points, the variant
 * and the points, and it must run after any of these change. A single static control point,
 * ownerProxy, serves whichever road makeCurrent last selected; only that road regenerates its
 * spline from it. Other curved roads redraw from the points they already hold. link and restore
 * move the variant, end point, tint, straight flag and points through a property map under
 * matching keys.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import app.game.Catalog;
import app.game.GameMath;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import app.ingame.MeshDrawer;
import colors.ColorEntry;
import app.collect2.StrictMap;
import app.collect2.TypedMap;
import app.traffic.DrawContext;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.Bounds;
import app.ui.selection.Identifiable;
import app.trafficlight.MapEntity;
import app.trafficlight.GeometryUtils;

public class RoadSegment extends TrafficElement {

    /**
     * Shared scratch vectors let reset and its geometry steps avoid allocation; their contents are
     * not kept between calls.
     */
    private static final Vector2 scratchA = new Vector2();
    private static final Vector2 scratchB = new Vector2();
    private static final Vector2 scratchC = new Vector2();
    private static final Vector2 scratchD = new Vector2();

    /**
     * Saved tints are matched by id against these styles, with DrawContext.presetStyles also
     * passed to the lookup.
     */
    public static final DrawContext.ColorStyle[] tintOptions = new DrawContext.ColorStyle[]{
            DrawContext.defaultStyle,
            DrawContext.yellowStyle,
            DrawContext.charcoalStyle,
            DrawContext.greenStyle,
            DrawContext.redStyle,
            DrawContext.blueStyle,
    };

    /**
     * The road being edited, set by makeCurrent; it stays null until a road is selected.
     */
    private static RoadSegment current;

    static RoadSegment getCurrent() {
        return current;
    }

    /**
     * One catalogue road type. The image is a 1.4-scaled picture for selection, and region is the
     * texture for the mesh. width is the road's breadth, and tileLength is the length one texture
     * repeat covers. repeating chooses whole or fractional tiling on straight pieces.
     */
    public static class RoadVariant implements Identifiable {

        private final int variantId;
        private final Image image;
        private final TextureRegion region;
        private final float width;
        private final boolean repeating;
        private final float tileLength;

        public RoadVariant(int variantId, TextureRegion image, TextureRegion region, float width, boolean repeating, float tileLength) {
            this.variantId = variantId;
            this.image = new Image(image);
            this.image.setScale(1.4f);
            this.region = region;
            this.width = width;
            this.repeating = repeating;
            this.tileLength = tileLength;
        }

        public Image getImage() {
            return image;
        }

        @Override
        public int getId() {
            return variantId;
        }
    }

    /**
     * Read from the catalogue when the instance is created, so the catalogue must hold at least
     * one variant by then.
     */
    private RoadVariant mVariant = Catalog.getInstance().variants[0];
    /**
     * mVerts holds the straight quad. mCalVerts holds one 12-float buffer per curved segment.
     * mPoints holds the curve's points, and it is null while straight.
     */
    private float[] mVerts;
    private float[][] mCalVerts;
    private float[][] mPoints;
    private DrawContext.ColorStyle mColor = tintOptions[0];
    private boolean mStraight = true;

    // control point shared by the road that is currently being edited
    private static final CornerOwnedPoint ownerProxy = new CornerOwnedPoint() {
        @Override
        public TrafficElement getOwner() {
            return getCurrent();
        }

        @Override
        public void reset() {
            if (getCurrent() != null) {
                getCurrent().reset();
            }
        }
    };

    private final CornerOwnedPoint mOtherPoint = new CornerOwnedPoint() {
        @Override
        public TrafficElement getOwner() {
            return RoadSegment.this;
        }

        @Override
        public void reset() {
            RoadSegment.this.reset();
        }
    };

    @Override
    public void onLinked(TrafficElement copyOf) {
        super.onLinked(copyOf);
        if (copyOf instanceof RoadSegment) {
            RoadSegment r = (RoadSegment) copyOf;
            setVariantId(r.getVariantId());
            setColor(r.getColor());
            // Keeps the copied road's end offset but moves it to this road's position. A source at
            // (100,100) with its end at (150,120), copied to (10,10), ends at (60,30). The
            // straight flag and the points are not copied.
            mOtherPoint.set(r.mOtherPoint.x - copyOf.x, r.mOtherPoint.y - copyOf.y).add(x, y);
        }
    }

    @Override
    public Bounds getBounds() {
        return mBoundingBox;
    }

    @Override
    public void onDragStart(DrawContext rc) {
        rc.applyStyle(mColor);
        // Curved roads draw nothing until reset has built mCalVerts.
        if (mStraight) {
            MeshDrawer.drawVerticesShifted(rc.getBatch(), 0.0f, 0.0f, mVerts, mVariant.region);
        }
        else if (mCalVerts != null) {
            for (int i = 0; i < mCalVerts.length; ++i) {
                MeshDrawer.drawVerticesTransformed(rc.getBatch(), 0.0f, 0.0f, mCalVerts[i], mVariant.region, true);
            }
        }
    }

    @Override
    public void setPlaying(boolean playing) {

    }

    @Override
    public void link(StrictMap rc, TypedMap properties) {
        super.link(rc, properties);

        mVariant = (RoadVariant) GameMath.findById(Catalog.getInstance().variants, properties.getIntOr("f", mVariant.getId()));
        // With no saved end point, the road runs 50 units to the right of its own point.
        mOtherPoint.set(properties.getFloatOr("ox", getX()+50), properties.getFloatOr("oy", getY()));
        mColor = (DrawContext.ColorStyle) ColorEntry.findById(tintOptions, DrawContext.presetStyles, properties.getIntOr("c", mColor.getId()));
        mStraight = properties.getBoolean("s", true);
        if (!mStraight) {
            // A curved road needs "pc", since it is read without a default. Any missing point
            // coordinate becomes 0.
            mPoints = new float[properties.getInt("pc")][2];
            for (int i = 0; i < mPoints.length; ++i) {
                mPoints[i][0] = properties.getFloatOr("ptx" + i, 0);
                mPoints[i][1] = properties.getFloatOr("pty" + i, 0);
            }
        }
        reset();
    }

    public DrawContext.ColorStyle getColor() {
        return mColor;
    }

    @Override
    public void setDepth(float depth) {
    }

    @Override
    public void reset() {
        super.reset();
        if (mStraight) {
            mPoints = null;
            float tiles;
            if (mVariant.repeating) {
                // Repeating textures use a whole number of tiles. The 1 subtracted first stops
                // exact multiples adding a tile: with tileLength 32, both 64 and 65 give 2 tiles.
                // Non-repeating textures stretch fractionally, so a length of 48 gives 1.5.
                tiles = (int) Math.ceil((scratchA.set(mOtherPoint).sub(this).len() - 1) / mVariant.tileLength);
            }
            else {
                tiles = scratchA.set(mOtherPoint).sub(this).len() / mVariant.tileLength;
            }
            mVerts = MeshDrawer.newBatchBuffer();
            Vector2 origin = scratchA.set(mOtherPoint).sub(this);
            // mag
            origin.setLength(mVariant.width / 2f);
            origin.rotate(90);

            Color c = Color.WHITE;

            TextureRegion r = mVariant.region;
            // U runs from 0 at this point to the tile count at the far end. V spans the region's V
            // to V2 across the road.
            MeshDrawer.fillQuadUv(c, r, mVerts,
                    getX() + origin.x, getY() + origin.y,
                    mOtherPoint.x + origin.x, mOtherPoint.y + origin.y,
                    mOtherPoint.x - origin.x, mOtherPoint.y - origin.y,
                    getX() - origin.x, getY() - origin.y,
                    0, mVariant.region.getV(), tiles,
                    mVariant.region.getV(), tiles,
                    mVariant.region.getV2(), 0, mVariant.region.getV2());

            // Axis-aligned box around both ends, padded by 20.
            mBoundingBox.setCorners(Math.min(x, mOtherPoint.x) - 20, Math.min(y, mOtherPoint.y) - 20, Math.max(x, mOtherPoint.x) + 20, Math.max(y, mOtherPoint.y) + 20);
        }
        else {
            if (current == this) {
                // a is the heading from this point to the control point, and b is the heading from
                // the control point to the far end. diff is the turn between them in degrees.
                float a = scratchA.set(ownerProxy.x, ownerProxy.y).sub(x, y).angleRad();
                float b = scratchA.set(mOtherPoint.x, mOtherPoint.y).sub(ownerProxy.x, ownerProxy.y).angleRad();
                double diff = Math.abs(Math.toDegrees(GeometryUtils.shortestAngleRad(a, b)));

                // The point count grows with the log of the turn and is clamped to at least 5. A
                // 90-degree turn gives ln 90 / 0.3 ≈ 15 points; a 10-degree turn gives 7. A zero
                // turn gives log 0 = negative infinity, which the cast and clamp bring to 5.
                int side = (int) (Math.log(diff) / .3f);
                if (side < 5) {
                    side = 5;
                }
                mPoints = new float[side][2];
                // The spline starts at the far end, bends toward the control point and ends at
                // this point, and it fills mPoints in place.
                GeometryUtils.fillSpline(mOtherPoint.x, mOtherPoint.y, ownerProxy.x, ownerProxy.y, x, y, mPoints);
                // Clearing the buffers forces them to be rebuilt at the new point count.
                mCalVerts = null;
            }

            if (mPoints != null) {
                if (mCalVerts == null) {
                    // Buffers are only allocated when absent, so their count matches mPoints only
                    // because every change to the points clears them.
                    mCalVerts = new float[mPoints.length - 1][12];
                }

                float dist = 0;
                for (int i = 0; i < mPoints.length - 1; ++i) {
                    Vector2 a = scratchC.set(mPoints[i][0], mPoints[i][1]);
                    Vector2 b = scratchD.set(mPoints[i + 1][0], mPoints[i + 1][1]);
                    // The previous and next points let each joint be mitred; they are null at the
                    // two ends.
                    Vector2 c = i == 0 ? null : scratchA.set(mPoints[i - 1][0], mPoints[i - 1][1]);
                    Vector2 d = i == mPoints.length - 2 ? null : scratchB.set(mPoints[i + 2][0], mPoints[i + 2][1]);

                    // dist carries the texture distance along the chain, so tiling continues
                    // across segments.
                    dist = MeshDrawer.fillMitredSegment(a, b, c, d, mVariant.width, mVariant.region, dist, mCalVerts[i], 0, 0, mVariant.tileLength / 32f);
                }

                float minX = 0;
                float minY = 0;
                float maxX = 0;
                float maxY = 0;
                for (int i = 0; i < mPoints.length; ++i) {
                    // The first point seeds all four extremes; later points only widen them.
                    if (i == 0 || minX > mPoints[i][0]) {
                        minX = mPoints[i][0];
                    }
                    if (i == 0 || minY > mPoints[i][1]) {
                        minY = mPoints[i][1];
                    }
                    if (i == 0 || maxX < mPoints[i][0]) {
                        maxX = mPoints[i][0];
                    }
                    if (i == 0 || maxY < mPoints[i][1]) {
                        maxY = mPoints[i][1];
                    }
                }
                mBoundingBox.setCorners(minX - 20, minY - 20, maxX + 20, maxY + 20);
            }
        }
    }

    @Override
    public void restore(TypedMap properties) {
        super.restore(properties);
        properties.put("ox", mOtherPoint.x);
        properties.put("oy", mOtherPoint.y);
        properties.put("f", mVariant.getId());
        properties.put("c", mColor.getId());
        // Also stores "s" as true when a road is curved but has no points yet, so link reads it
        // back as straight and does not expect "pc".
        properties.putIfChanged("s", mStraight || mPoints == null, Boolean.TRUE);

        // Points are written under the same "pc", "ptx" and "pty" keys that link reads.
        if (!mStraight && mPoints != null) {
            properties.put("pc", mPoints.length);
            for (int i = 0; i < mPoints.length; ++i) {
                properties.put("ptx" + i, mPoints[i][0]);
                properties.put("pty" + i, mPoints[i][1]);
            }
        }
    }

    public float[][] getPoints() {
        return mPoints;
    }

    public MapEntity asPoint() {
        return this;
    }

    public MapEntity getOtherPoint() {
        return mOtherPoint;
    }

    public int getVariantId() {
        return mVariant.getId();
    }

    public boolean isStraight() {
        return mStraight;
    }

    public void setColor(DrawContext.ColorStyle color) {
        mColor = color;
    }

    /**
     * Makes this road the owner of the shared control point; its next reset regenerates the curve
     * from that point.
     */
    public void makeCurrent() {
        current = this;
    }

    public void setStraight(boolean isStraight) {
        mStraight = isStraight;
    }

    public void setVariantId(int variantId) {
        mVariant = (RoadVariant) GameMath.findById(Catalog.getInstance().variants, variantId);
    }

    /**
     * Returns the same static proxy for every road.
     */
    public MapEntity getOwnerProxy() {
        return ownerProxy;
    }

    public RoadSegment(ExtraContext mapElements) {
        super(mapElements);
        // The end point starts 50 units along x, and both points are registered for editing.
        mOtherPoint.set(50, 0);
        setEditorPoints(this, mOtherPoint);
        setRenderMask(2);
    }
}
