/*
 * Holds a pseudo 3D object made of side faces, optional crane arms and shadow segments, turned by
 * a draggable AnglePoint. Each angle change runs updateBounds, which refreshes the parts and
 * derives mRenderOrder from the angle's quadrant. drawSides and drawShadows then walk the parts in
 * that order. setSides must be called before updateBounds runs, including through loadState, which
 * sets the angle, and setShadows before drawShadows. The angle is saved in radians under "an".
 */
package se.nornevan.software.trafficbuilder.model.extra;

import com.badlogic.gdx.math.Vector2;

import se.ralnora.marcal.mixed.DefaultMap;
import se.ralnora.marcal.mixed.DynamicMap;
import se.nornevan.software.trafficbuilder.model.RenderContext;

/**
 * Abstract class for a "3D" object that can be placed in the level.
 */
public abstract class SpecificVertObject extends EffectWorldObject {
    private static final long serialVersionUID = 1L;
    private SideFace[] mSides;
    private CraneArm[] mTops;
    private ShadowSegment[] mShadows;
    private final AnglePoint mAngleVector;
    private final int[] mRenderOrder = new int[4];
    private int mShadowId = -1;

    public SpecificVertObject(final ExtraEffectType type) {
        super(type);
        // Offset by 90 degrees; dragging it calls updateBounds through onAngleChanged so the parts
        // follow the handle.
        mAngleVector = new AnglePoint(true, this) {
            private static final long serialVersionUID = 1L;

            @Override
            protected void onAngleChanged(final float radDiff) {
                SpecificVertObject.this.updateBounds();
            }
        };
        // The object itself and its angle handle are the two editor points.
        setEditorPoints(this, mAngleVector);
    }


    protected void setSides(final SideFace[] sides) {
        mSides = sides;
    }

    protected void setTops(final CraneArm[] tops) {
        mTops = tops;
    }

    protected void setShadows(final ShadowSegment[] shadows) {
        mShadows = shadows;
    }

    @Override
    public void updateBounds() {
        super.updateBounds();
        mAngleVector.updateVector();
        for (int i = 0; i < mSides.length; i++) {
            mSides[i].update();
        }
        if (mTops != null) {
            for (int i = 0; i < mTops.length; i++) {
                mTops[i].update();
            }
        }
        final float deg = getAngle2();
        // Quadrant of the angle in degrees: below -90 gives 0, below 0 gives 1, below 90 gives 2,
        // otherwise 3.
        final int x = deg < -90 ? 0 : deg < 0 ? 1 : deg < 90 ? 2 : 3;
        for (int i = 0; i < mRenderOrder.length; i++) {
            // Rotates the order 0 to 3 by that quadrant; e.g. 45 degrees gives x = 2 and the order
            // 2, 3, 0, 1.
            mRenderOrder[i] = (i + x) % 4;
        }
        // Forgets the cached shadow id so the next drawShadows checks against -1.
        mShadowId = -1;
    }



    public void setAngleRadians(final float radAngle) {
        mAngleVector.setAngleRadians(radAngle);
        // Needed because setting the angle from code does not trigger onAngleChanged.
        updateBounds();
    }

    /** Return the current angle in radians */
    public float getAngleRadians2() {
        return mAngleVector.getAngleRadians();
    }

    /** Get the current angle in degrees */
    public float getAngle2() {
        return mAngleVector.getAngle();
    }

    public void drawSides(final RenderContext context) {
        for (int i = 0; i < mRenderOrder.length; i++) {
            // Color comes from the sides at order positions 2 and 3 in turn; mSides needs at least
            // four entries.
            context.setColor(mSides[mRenderOrder[2 + (i % 2)]].color);
            mSides[mRenderOrder[i]].draw(context);
        }
        if (mTops != null) {
            for (int i = 0; i < mTops.length; i++) {
                mTops[i].draw(context);
            }
        }
    }

    public void drawShadows(final RenderContext context) {
        if (context.getShadowState().isOutdated(mShadowId)) {
            mShadowId = context.getShadowState().getId();
            for (int i = 0; i < mShadows.length; i++) {
                // Picks a neighbouring side: e.g. order entry 3 gives side 0 for a negative
                // direction and side 2 otherwise; mShadows can have at most four entries.
                final int sideId = context.getShadowState().getDirection() < 0 ? (mRenderOrder[i] + 1) % 4 : (mRenderOrder[i] + 3) % 4;
                mShadows[i].update(mSides[sideId], context.getShadowState());
            }
            for (int i = 0; i < mSides.length; i++) {
                mSides[i].drawShadow(context);
            }
        }
        // Segments are drawn on every call; only their update waits for an outdated shadow state.
        for (int i = 0; i < mShadows.length; i++) {
            mShadows[i].draw(context);
        }
        if (mTops != null) {
            for (int i = 0; i < mTops.length; i++) {
                mTops[i].drawShadow(context);
            }
        }
    }


    @Override
    public void saveState(final DefaultMap map) {
        super.saveState(map);
        map.putWarnOnOverwrite("an", getAngleRadians2());
    }

    @Override
    public void loadState(final DynamicMap<Integer> idMap, final DefaultMap map) {
        super.loadState(idMap, map);
        setAngleRadians(map.getFloatOrDefault("an", 0f));
    }

    // Temp vars
    static final Vector2 tempVector = new Vector2();
    static final Vector2 tempVector2 = new Vector2();
}
