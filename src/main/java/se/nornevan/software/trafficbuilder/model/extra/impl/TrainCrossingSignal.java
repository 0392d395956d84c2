/*
 * Models a level crossing signal as a textured 3D block whose span of 1, 2 or 3 sets its side
 * textures, its footprint and how many light pairs it draws. Linked train segments come from saved
 * ids: loadState fills mTrainId, readState resolves the ids, and addPathNodes drops stale segments
 * and rebuilds mIntersectionPoints with one entry per segment. update reads both lists by the same
 * index and sets mOn when a vehicle or queue is on the segment's side of that intersection. While
 * mOn holds, mTick advances and mAlpha pulses, and drawOverlay draws two sets of glows with alphas
 * mAlpha and 1 - mAlpha so they alternate. Changes to rotation, span and flip go through
 * updateLightPositions, whose vectors the drawing methods read.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

import se.ralnora.marcal.mixed.DefaultMap;
import se.ralnora.marcal.mixed.DynamicMap;
import se.nornevan.software.trafficbuilder.MathUtil;
import se.nornevan.software.trafficbuilder.controlled.effects.EffectManager;
import se.nornevan.software.trafficbuilder.model.LevelContext;
import se.nornevan.software.trafficbuilder.model.RenderContext;
import se.nornevan.software.trafficbuilder.model.palette.ColorEntry;
import se.nornevan.software.trafficbuilder.model.extra.EffectWorldObject;
import se.nornevan.software.trafficbuilder.model.extra.ExtraEffectType;
import se.nornevan.software.trafficbuilder.model.pathing.Intersection;
import se.nornevan.software.trafficbuilder.model.pathing.base.BoundingBox;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathSegment;
import se.nornevan.software.trafficbuilder.view.graphics.MeshUtil;
import se.nornevan.software.trafficbuilder.view.graphics.assets.Assets;

/**
 * A crossing signal whose lights flash while a train is at one of its intersections
 */
public class TrainCrossingSignal extends SpecificTextureBlock3D {

    /**
     * Selectable light colors; loadState finds the saved entry by id and falls back to the first
     * one.
     */
    public static final ColorEntry[] COLORS = {
            new ColorEntry(Color.z, 1),
            new ColorEntry(Color.v, 2),
            new ColorEntry(Color.s, 3),
    };

    private ColorEntry mColor;

    /**
     * The shown size, 1, 2, 3.
     * This affects which side textures that has been set
     */
    private int mSize;

    /**
     * If the textures should be used flipped
     */
    private boolean mFlip;

    /**
     * The ids of the associated train segments
     */
    private int[] mTrainId;

    /**
     * Resolved segments in the same order as mTrainId; after addPathNodes they run in parallel
     * with mIntersectionPoints.
     */
    private final List<PathSegment> mTrainSegments;

    /**
     * True while a train occupies a watched intersection; update sets it and setPlaying clears it.
     */
    private boolean mOn;

    /**
     * Phase of the flashing pulse; it grows only while mOn is true.
     */
    private float mTick;

    /**
     * Half of the pole asset's r() value, used to center the thin pole texture on mPolePos.
     */
    private float mOriginX;

    /**
     * The current alpha for the lights
     */
    private float mAlpha;

    /**
     * The intersections with the train segments that will trigger it
     */
    private final List<Intersection> mIntersectionPoints;

    /**
     * When true, drawMain draws debug lines to each linked train segment.
     */
    private boolean mRenderConnections;

    /**
     * Calculated offsets for rendering
     */
    private final Vector2 mLightOffset, mPolePos, mPoleLightPos, mCantileverLightPos1, mCantileverLightPos2;

    public TrainCrossingSignal(ExtraEffectType type) {
        super(type,
                new TextureRegion(), new TextureRegion(), new TextureRegion(),
                new TextureRegion(), new TextureRegion(), 16.0f, 70.0f, 3.0f, Color.c);

        mOriginX = Assets.get().pole.r() / 2.0f;

        mLightOffset = new Vector2();
        mPolePos = new Vector2();
        mPoleLightPos = new Vector2();
        mCantileverLightPos1 = new Vector2();
        mCantileverLightPos2 = new Vector2();
        mOn = false;
        mColor = COLORS[0];
        mSize = 1;
        mFlip = false;
        mRenderConnections = false;

        mTick = 0.0f;
        mAlpha = 0.0f;

        mIntersectionPoints = new ArrayList<Intersection>();
        mTrainSegments = new ArrayList<PathSegment>();

        setUseCustomShadowTextures(true);
        mForcedTopShadow = true;

        // wrapSide(1) sets the span-1 textures and footprint, and through setRotation the light
        // positions, now that the vectors exist.
        wrapSide(1);
        setRenderMask(12);
    }

    /**
     * Assigns textures to the sides of the wrapper box based on our
     * size {@link #mSize}
     *
     * @param span the size, 1, 2 or 3
     */
    public void wrapSide(int span) {
        // ml and mr hold the left and right textures for the chosen span, so they can be swapped
        // when flipped.
        TextureRegion ml = null, mr = null;

        mSize = span;

        // Footprint width grows with span, 6, 35 and 70 for spans 1, 2 and 3, with the same 3.0
        // second value.
        switch (mSize) {
            case 1: {
                mTextureTop.setRegion(Assets.get().crossingSignalTop1);
                mTextureFront.setRegion(Assets.get().crossingSignalFront1);
                mTextureBack.setRegion(Assets.get().crossingSignalBack1);
                ml = Assets.get().crossingSignalLeft1;
                mr = Assets.get().crossingSignalRight1;
                setFootprint(getX(), getY(), 6, 3.0f);
            }
            break;
            case 2: {
                mTextureTop.setRegion(Assets.get().crossingSignalTop2);
                mTextureFront.setRegion(Assets.get().crossingSignalFront2);
                mTextureBack.setRegion(Assets.get().crossingSignalBack2);
                ml = Assets.get().crossingSignalLeft2;
                mr = Assets.get().crossingSignalRight2;
                setFootprint(getX(), getY(), 35, 3.0f);
            }
            break;
            case 3: {
                mTextureTop.setRegion(Assets.get().crossingSignalTop3);
                mTextureFront.setRegion(Assets.get().crossingSignalFront3);
                mTextureBack.setRegion(Assets.get().crossingSignalBack3);
                ml = Assets.get().crossingSignalLeft3;
                mr = Assets.get().crossingSignalRight3;
                setFootprint(getX(), getY(), 70, 3.0f);
            }
            break;
        }

        // Flipping swaps the left and right side textures and mirrors the others horizontally, so
        // the signal faces the other way.
        mTextureLeft.setRegion(mFlip ? mr : ml);
        mTextureRight.setRegion(mFlip ? ml : mr);

        mTextureTop.flip(mFlip, false);
        mTextureFront.flip(mFlip, false);
        mTextureBack.flip(mFlip, false);

        // Reapplies the rotation from mAngleRotationVector plus 90, converted to radians; the
        // setRotation override also recomputes the light positions for the new span and flip.
        setRotation((float) Math.toRadians(mAngleRotationVector.k() + 90));
    }

    /**
     * Returns the span; attachTo uses it to copy another signal's size.
     */
    public int updateShadowColors() {
        return mSize;
    }

    @Override
    public void updateBounds() {
        super.updateBounds();
        updateLightPositions();
        // The box is a fixed 160 by 50 around the position, whatever the span or rotation.
        mBoundingBox.set(getX() - 80.0f, getY() - 25.0f, 160.0f, 50.0f);
    }

    @Override
    public BoundingBox getBoundingBox() {
        return mBoundingBox;
    }

    @Override
    public void setRotation(float rotation) {
        super.setRotation(rotation);
        updateLightPositions();
    }

    private void updateLightPositions() {
        // Returns early while the vectors are still null, which is the case if this runs before
        // the constructor has created them.
        if (mPolePos == null) return;
        float rot = mAngleRotationVector.k();
        float fly = -3.0f;
        mLightOffset.set(1.5f, 0).f(rot + 90);
        // fly shifts every position along the arm by span: -3 for span 1, -17.5 for span 2 and -35
        // for span 3. With span 3 unflipped the pole sits at 3 - 35 = -32, and the cantilever
        // lights at 30 - 35 = -5 and 65 - 35 = 30.
        if (mSize > 1) fly += -14.5f;
        if (mSize > 2) fly += -17.5f;
        // n is -1 when flipped, which mirrors every arm offset to the other side.
        float n = mFlip ? -1 : 1;
        mPolePos.set(3.0f * n + fly * n, 0).f(rot + 90).add(getX(), getY());
        // The vertical lifts of -6.5 and -13.5 are added after the f call, so unlike the arm
        // offsets they do not pass through it.
        mPoleLightPos.set(3.0f * n + fly * n, -1.5f).f(rot + 90).add(0.0f, -6.5f).add(getX(), getY());
        mCantileverLightPos1.set(30.0f * n + fly * n, -1.5f).f(rot + 90).add(0.0f, -13.5f).add(getX(), getY());
        mCantileverLightPos2.set(65.0f * n + fly * n, -1.5f).f(rot + 90).add(0.0f, -13.5f).add(getX(), getY());
    }


    @Override
    public void addPathNodes(LevelContext ctx, List<PathNode> nodes, List<PathSegment> segments) {
        super.addPathNodes(ctx, nodes, segments);
        // Stale segments are removed first so the intersection list built below matches
        // mTrainSegments index for index.
        removeStaleSegments(ctx);

        mIntersectionPoints.clear();

        for (int i = 0; i < mTrainSegments.size(); ++i) {
            PathSegment current = mTrainSegments.get(i).getMainSegment();
            // Only the first intersection of each segment's main segment is watched; a segment
            // with none gets null, which keeps the indices aligned.
            mIntersectionPoints.add(current.getIntersections().isEmpty() ? null : current.getIntersections().get(0));
        }
    }

    /**
     * Clears out train segments which no longer exists in the level
     *
     * @param ctx the level to check against
     */
    public void removeStaleSegments(LevelContext ctx) {
        PathSegment current;
        int i = 0;
        // The index advances only when an entry is kept, because remove shifts the next entry into
        // slot i; removing entry 1 of [a, b, c] leaves c at index 1 to be checked next.
        while (i < mTrainSegments.size()) {
            current = mTrainSegments.get(i);
            if (current == null || !ctx.getSegments().contains(current)) {
                mTrainSegments.remove(i);
            } else {
                ++i;
            }
        }
    }

    @Override
    public void update(float deltaTime) {
        // The flash animation runs on the previous frame's mOn, and an effect is emitted at the
        // signal on each frame while it is on.
        if (mOn) {
            // 2.5 * PI per second
            mTick += 7.853982f * deltaTime;
            mAlpha = MathUtil.pulse(mTick);
            EffectManager.get().emitAt(getX(), getY());
        }

        // mOn is recomputed from scratch on each update and relies on mIntersectionPoints and
        // mTrainSegments having the same length, as addPathNodes leaves them.
        mOn = false;
        for (int i = 0; i < mIntersectionPoints.size(); ++i) {
            Intersection is = mIntersectionPoints.get(i);
            PathSegment segment = mTrainSegments.get(i).getMainSegment();
            if (is != null) {
                // The A side is checked when the watched segment is the intersection's segment A,
                // and any other segment uses the B side; a vehicle there or a queue above 0 turns
                // the signal on.
                if (is.getSegmentA() == segment) {
                    if (is.getVehicleA() != null || is.getQueueA() > 0) {
                        mOn = true;
                        break;
                    }
                } else {
                    if (is.getVehicleB() != null || is.getQueueB() > 0) {
                        mOn = true;
                        break;
                    }
                }
            }
        }
    }

    @Override
    public void drawSelection(RenderContext renderContext) {
        drawBaseShadow(renderContext);

        if (renderContext.hasShadows()) {
            // The pole shadow length scales with span, 12 for span 1 and 16 otherwise, times the
            // shadow length setting.
            int span = mSize == 1 ? 12 : 16;
            renderContext.applyShadowColor();
            renderContext.beginBatch();
            drawTopShadow(renderContext, false);
            TextureRegion poleTex = Assets.get().thinPole;
            renderContext.getBatch().draw(poleTex, mPolePos.x - mOriginX, mPolePos.y - 1.0f,
                    span * renderContext.getShadowSettings().getLength(), poleTex.r());
        }
    }

    @Override
    public void drawOverlay(RenderContext renderContext) {
        renderContext.beginBatch();

        // Length of the pole
        int span = mSize == 1 ? 12 : 16;
        // Draw thin pole
        TextureRegion poleTex = Assets.get().thinPole;
        // Draws the thin pole span + 1 tall, starting span units above mPolePos.
        renderContext.getBatch().draw(poleTex, mPolePos.x - mOriginX, mPolePos.y - span,
                poleTex.r(), span + 1);

        // Draw selection
        drawHighlight(renderContext);

        // Draw lights
        if (mOn) {
            Color c = mColor.getColor();
            TextureRegion tex = Assets.get().lightGlow;
            // Each glow is 26 by 26, offset by 13 so it is centered. The first set sits at
            // +mLightOffset with alpha mAlpha and the second at -mLightOffset with 1 - mAlpha, so
            // as one set brightens the other dims. Span 2 adds the first cantilever light and span
            // 3 adds the second.
            renderContext.getBatch().setColor(c.r, c.g, c.b, mAlpha);
            renderContext.getBatch().draw(tex, mPoleLightPos.x + mLightOffset.x - 13, mPoleLightPos.y + mLightOffset.y - 13, 26, 26);
            if (mSize > 1)
                renderContext.getBatch().draw(tex, mCantileverLightPos1.x + mLightOffset.x - 13, mCantileverLightPos1.y + mLightOffset.y - 13, 26, 26);
            if (mSize > 2)
                renderContext.getBatch().draw(tex, mCantileverLightPos2.x + mLightOffset.x - 13, mCantileverLightPos2.y + mLightOffset.y - 13, 26, 26);
            renderContext.getBatch().setColor(c.r, c.g, c.b, 1 - mAlpha);
            renderContext.getBatch().draw(tex, mPoleLightPos.x - mLightOffset.x - 13, mPoleLightPos.y - mLightOffset.y - 13, 26, 26);
            if (mSize > 1)
                renderContext.getBatch().draw(tex, mCantileverLightPos1.x - mLightOffset.x - 13, mCantileverLightPos1.y - mLightOffset.y - 13, 26, 26);
            if (mSize > 2)
                renderContext.getBatch().draw(tex, mCantileverLightPos2.x - mLightOffset.x - 13, mCantileverLightPos2.y - mLightOffset.y - 13, 26, 26);
            // Resets the batch tint to opaque white so later draws are not colored.
            renderContext.getBatch().setColor(1.0f, 1.0f, 1.0f, 1.0f);
        }
    }

    @Override
    public void drawMain(RenderContext renderContext) {
        if (mRenderConnections) {
            // Render debug data for the train path segments
            for (int i = 0; i < mTrainSegments.size(); ++i) {
                PathSegment segment = mTrainSegments.get(i);
                // Each line goes to the middle point of its segment, for example index 2 of 5
                // points.
                MeshUtil.drawConnection(renderContext, this, segment.getPoint(segment.getPointCount() / 2));
            }
            return;
        }
    }

    @Override
    public void setPlaying(boolean playing) {
        // Starting or stopping only clears mOn; the next update recomputes it from the
        // intersections.
        mOn = false;
    }

    @Override
    public void saveState(DefaultMap store) {
        super.saveState(store);
        store.putWarnOnOverwrite("c", mColor.getId());

        // The count is written only when it is not 0; loadState reads a missing "tc" as 0 and
        // leaves mTrainId null.
        store.putIfChanged("tc", mTrainSegments.size(), 0);
        for (int i = 0; i < mTrainSegments.size(); ++i) {
            store.putWarnOnOverwrite("tp" + i, mTrainSegments.get(i).getId());
        }

        store.putWarnOnOverwrite("s", mSize);
        store.putWarnOnOverwrite("m", mFlip);
    }

    @Override
    public void loadState(DynamicMap<Integer> pt, DefaultMap store) {
        super.loadState(pt, store);
        // A missing or unknown color id falls back to the first palette entry.
        mColor = ColorEntry.byId(COLORS, store.getIntOrDefault("c", COLORS[0].getId()));

        int tc = store.getIntOrDefault("tc", 0);
        if (tc > 0) {
            mTrainId = new int[tc];
            for (int i = 0; i < mTrainId.length; ++i) {
                mTrainId[i] = store.getIntOrDefault("tp" + i, -1);
            }
        } else {
            mTrainId = null;
        }
        // Flip is read before wrapSide so the textures are mirrored for the loaded orientation; a
        // missing size keeps the current span.
        mFlip = store.getBooleanOrDefault("m", mFlip);
        updateShadows(-1);
        wrapSide(store.getIntOrDefault("s", mSize));

        updateLightPositions();
    }

    @Override
    public void readState(DynamicMap<Integer> pt) {
        super.readState(pt);
        mTrainSegments.clear();
        // Ids that resolve to no PathSegment are skipped; mIntersectionPoints is rebuilt in
        // addPathNodes, not here.
        if (mTrainId != null && mTrainId.length > 0) {
            for (int i = 0; i < mTrainId.length; ++i) {
                PathSegment current = pt.getAs(mTrainId[i], PathSegment.class);
                if (current != null) {
                    mTrainSegments.add(current);
                }
            }
        }
    }

    public ColorEntry getColor() {
        return mColor;
    }

    public void setColor(ColorEntry color) {
        mColor = color;
    }

    /**
     * Returns the same list the signal uses, so a caller's changes alter which segments are
     * watched.
     */
    public List<PathSegment> getTrainSegments() {
        return mTrainSegments;
    }

    public boolean isFlip() {
        return mFlip;
    }

    public void setFlip(boolean flip) {
        this.mFlip = flip;
    }

    public void setRenderConnections(boolean renderConnections) {
        this.mRenderConnections = renderConnections;
    }

    @Override
    public void attachTo(EffectWorldObject obj) {
        super.attachTo(obj);
        // Copies color, flip and span from another crossing signal; flip is set before wrapSide so
        // the copied span is mirrored to match.
        if (obj instanceof TrainCrossingSignal) {
            setColor(((TrainCrossingSignal) obj).getColor());
            setFlip(((TrainCrossingSignal) obj).isFlip());
            wrapSide(((TrainCrossingSignal) obj).updateShadowColors());
        }
    }
}
