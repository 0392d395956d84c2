/*
 * Draws a construction crane as a vertical mast with a jib that rotates around its top. The mast
 * height is five units per floor, and the jib angle in degrees grows by each change the
 * DirectionIndicator handle reports. link reads angle, color id and floors from a property map,
 * and restore writes them back under the same keys, while onLinked copies them from another crane.
 * onTouchUp draws the crane itself and onDrag draws its ground shadow.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import app.assets.GameAssets;
import app.trafficlight.Palette;
import colors.ColorEntry;
import app.collect2.StrictMap;
import app.collect2.TypedMap;
import app.traffic.DrawContext;
import se.nornevan.software.trafficbuilder.model.extra.DirectionIndicator;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.Bounds;

public class TowerCrane extends TrafficElement {

    /**
     * Four colors with ids 1 to 4; only the id is saved.
     */
    public static final ColorEntry[] PALETTE = new ColorEntry[] {
            new ColorEntry(new Color(1.0f, 1.0f, 0.8f, 1.0f),   1),
            new ColorEntry(new Color(0.9f, 0.9f, 1.0f, 1.0f),   2),
            new ColorEntry(new Color(1.0f, 1.0f, 1.0f, 1.0f),   3),
            new ColorEntry(Palette.colorFromBytes(246, 255, 79, 255), 4),
    };

    private ColorEntry              mColor  = PALETTE[0];
    private float                   mAngle;
    /**
     * Half the jib texture width, used as the jib's rotation pivot.
     */
    private final float             mOrigin = GameAssets.getInstance().craneJib.getRegionWidth() / 2.0f;
    private int                     mFloors = 7;
    /**
     * Derived from mFloors by recalcHeight and not written by restore.
     */
    private int                     mHeight;

    private final DirectionIndicator mAngleVector = new DirectionIndicator(this) {
        @Override
        protected void onAngleChanged(float radians) {
            // The handle reports radians, which are converted and accumulated as degrees.
            TowerCrane.this.mAngle += Math.toDegrees(radians);
            recalcHeight();
        }
    };

    private void recalcHeight() {
        mAngleVector.updatePosition();
        // Five units per floor: the default of 7 floors gives a mast 35 units tall.
        mHeight = 5 * mFloors;
    }

    public TowerCrane(ExtraContext context) {
        super(context);
        // Registers the crane itself and its rotation handle as the editable points.
        setEditorPoints(this);
        setExtraPoints(mAngleVector);
        setRenderMask(12);
    }

    @Override
    public void onLinked(TrafficElement other) {
        super.onLinked(other);

        if (other instanceof TowerCrane) {
            TowerCrane crane = (TowerCrane)other;
            mColor          = crane.getColor();
            mAngle          = crane.mAngle;
            mAngleVector.rotateRad((float)Math.toRadians(mAngle));
            mFloors         = crane.mFloors;
            recalcHeight();
        }
    }

    @Override
    public Bounds getBounds() {
        return mBoundingBox;
    }

    @Override
    public void onTouchUp(DrawContext context) {
        boolean preview  = !context.isReversed();

        context.endStencil();

        TextureRegion region = GameAssets.getInstance().craneMast;
        // The mast is 4 units wide, centered on x, and runs from the jib level at y minus the
        // height to one unit past y.
        context.getBatch().draw(region, getX() - 2, getY() - mHeight, 4, mHeight + 1);

        region = GameAssets.getInstance().craneJibShadow;
        // The shadow sits one unit further in y than the jib and uses the same pivot, 1.6 scale
        // and rotation of mAngle plus 90.
        context.getBatch().draw(region,
                getX() - mOrigin, (getY() - mHeight) -mOrigin + 1, mOrigin, mOrigin,
                region.getRegionWidth(), region.getRegionHeight(),
                1.6f, 1.6f, mAngle + 90);

        region = GameAssets.getInstance().craneJib;
        context.getBatch().draw(region,
                getX() - mOrigin, (getY() - mHeight) -mOrigin, mOrigin, mOrigin,
                region.getRegionWidth(), region.getRegionHeight(),
                1.6f, 1.6f, mAngle + 90);

        // The tinted jib part and the glow are drawn only when the context is not reversed.
        if (preview) {
            context.getBatch().setColor(mColor.getColor());

            region = GameAssets.getInstance().craneJibColor;
            context.getBatch().draw(region,
                    getX() - 15, (getY() - mHeight) - 15, 15, 15,
                    region.getRegionWidth(), region.getRegionHeight(),
                    1.6f, 1.6f, mAngle + 90);
        }

        if (preview && context.isInnerShadowEnabled()) {
            context.getBatch().setColor(mColor.getColor().r, mColor.getColor().g, mColor.getColor().b, 0.25f);
            region = GameAssets.getInstance().lightGlow;
            // A 400-unit glow centered on the base, at a quarter alpha.
            context.getBatch().draw(region, getX() - 200, getY() - 200, 400, 400);
        }
    }

    @Override
    public void onDrag(DrawContext context) {
        context.endStencil();

        if (context.isOuterShadow()) {
            context.applyOuterShadowColor();

            final TextureRegion region = GameAssets.getInstance().craneMast;

            // The shadow lies along x with a length of height times the environment scale: 35
            // units at scale 0.5 give 17.5. The jib shadow is placed at that far end.
            context.getBatch().draw(region,
                    getX() - 2, getY() - 2, mHeight * context.getEnvironment().getScale(), 4);

            final TextureRegion cone = GameAssets.getInstance().craneJib;

            context.getBatch().draw(cone,
                    getX() - mOrigin + mHeight * context.getEnvironment().getScale(), getY() - mOrigin, mOrigin, mOrigin,
                    cone.getRegionWidth(), cone.getRegionHeight(),
                    1.6f, 1.6f, mAngle + 90);
        }
    }

    @Override
    public void setPlaying(boolean playing) {

    }

    @Override
    public void link(StrictMap context, TypedMap properties) {
        super.link(context, properties);
        mAngle  = properties.getFloatOr("a", mAngle);
        mColor  = ColorEntry.findById(PALETTE, properties.getIntOr("c",  mColor.getId()));
        mFloors = properties.getIntOr("h", mFloors);
        // reset refreshes the bounding box around the loaded position; then the handle is turned
        // to the loaded angle and the height is recomputed.
        reset();
        mAngleVector.rotateRad((float)Math.toRadians(mAngle));
        recalcHeight();
    }

    @Override
    public void restore(TypedMap properties) {
        super.restore(properties);
        properties.putLogged("a", mAngle);
        properties.putLogged("c", mColor.getId());
        properties.putLogged("h", mFloors);
    }

    public ColorEntry getColor() {
        return mColor;
    }

    public int getFloors() {
        return mFloors;
    }

    public void setColor10(ColorEntry color) {
        mColor = color;
    }

    public void setFloors(int floors) {
        // Height is recomputed at once so the next draw uses the new floor count.
        mFloors = floors;
        recalcHeight();
    }

    @Override
    public void setDepth(float delta) {

    }

    @Override
    public void reset() {
        super.reset();
        recalcHeight();
        // A fixed 600 by 400 box centered on the crane's position.
        mBoundingBox.setBounds(getX() - 300, getY() - 200, 600, 400);
    }
}
