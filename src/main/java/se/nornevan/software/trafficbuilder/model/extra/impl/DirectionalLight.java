/*
 * Models a placeable light as a body sprite with a rotatable light head, plus a tinted halo and
 * beam, optionally mirrored to both sides. The head angle is kept in degrees in mAngle. The
 * attached direction indicator adds rotation to it, and updateLightPosition then turns it into
 * mLightPos, the light's offset from the element point. onDrag draws the shadow pass and the halo,
 * and onTouchUp draws the body, head and beam. link reads the angle, two-sided flag and colour id
 * from properties under the keys "a", "s" and "c", and restore writes them back under the same
 * keys.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import app.assets.GameAssets;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import colors.ColorEntry;
import app.collect2.StrictMap;
import app.collect2.TypedMap;
import app.traffic.DrawContext;
import se.nornevan.software.trafficbuilder.model.extra.DirectionIndicator;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.Bounds;
import app.trafficlight.Palette;

public class DirectionalLight extends TrafficElement {

    /**
     * Read once when the class is initialised, so the assets singleton must already hold
     * bodyRegion before the first DirectionalLight is used.
     */
    private static final int regionHeight = GameAssets.getInstance().bodyRegion.getRegionHeight();

    /**
     * Colours are looked up by their id (1 to 4) when a saved light is linked, so ids must stay
     * unique and stable.
     */
    public static final ColorEntry[] colors = new ColorEntry[]{
            new ColorEntry(new Color(1, 1f, 0.8f, 1f), 1),
            new ColorEntry(new Color(0.9f, 0.9f, 1f, 1f), 2),
            new ColorEntry(new Color(1, 1f, 1f, 1f), 3),
            new ColorEntry(Palette.colorFromBytes(246, 255, 79, 255), 4), // yellow
    };

    private float mAngle;
    private ColorEntry mColor = colors[0];
    private final float mOriginX;
    private final float mOriginY;
    private final Vector2 mLightPos = new Vector2();
    private boolean mTwoSided = false;

    private final DirectionIndicator mAngleVector = new DirectionIndicator(this) {
        @Override
        protected void onAngleChanged(float radians) {
            // The callback gets a change in radians, so it is added to the stored degrees rather
            // than replacing them; the light offset is then rebuilt from the new total.
            mAngle += Math.toDegrees(radians);
            updateLightPosition();
        }
    };

    public DirectionalLight(ExtraContext mapView) {
        super(mapView);
        // The rotation pivot sits on the head's centre line, half the region width from its top.
        // For a 20x50 region this gives (10, 40).
        mOriginX = GameAssets.getInstance().lightRegion.getRegionWidth() / 2f;
        mOriginY = GameAssets.getInstance().lightRegion.getRegionHeight() - mOriginX;
        setEditorPoints(this);

        setExtraPoints(mAngleVector);
        setRenderMask(12);
    }

    private void updateLightPosition() {
        // Moves the indicator first, then rebuilds the offset: the region height minus 3 along +x,
        // rotated by mAngle. For a height of 33 and an angle of 90 this gives (0, 30).
        mAngleVector.updatePosition();
        mLightPos.set(GameAssets.getInstance().lightRegion.getRegionHeight() - 3, 0);
        mLightPos.rotate(mAngle);
    }

    @Override
    public void onLinked(TrafficElement copyOf) {
        super.onLinked(copyOf);
        if (copyOf instanceof DirectionalLight) {
            DirectionalLight r = (DirectionalLight) copyOf;
            // Copies the flag, colour and angle from another light, then aligns the indicator and
            // the light offset with the copied angle.
            setTwoSided(r.isTwoSided());
            mColor = r.getColor();
            mAngle = r.mAngle;
            mAngleVector.rotateRad((float) Math.toRadians(mAngle));
            updateLightPosition();
        }
    }

    @Override
    public Bounds getBounds() {
        return mBoundingBox;
    }

    @Override
    public void onDrag(DrawContext rc) {
        // Reversed contexts get no halo, but the shadow is still drawn.
        boolean drawHalo = !rc.isReversed();
        rc.endStencil();
        if (rc.isInnerShadowEnabled()) {
            // the shadow
            rc.applyShadowColor();
            {
                TextureRegion region = GameAssets.getInstance().bodyRegion;
                rc.getBatch().draw(region, getX() - mOriginX, getY() - 1, regionHeight * rc.getEnvironment().getScale(), region.getRegionWidth());
                region = mTwoSided ? GameAssets.getInstance().twoSidedLightRegion : GameAssets.getInstance().lightRegion;
                // The head is rotated about (mOriginX, mOriginY) by mAngle plus a fixed 90
                // degrees, the same offset used in onTouchUp.
                rc.getBatch().draw(region, getX() - mOriginX + regionHeight * rc.getEnvironment().getScale(), getY() - mOriginY, mOriginX, mOriginY, region.getRegionWidth(), region.getRegionHeight(), 1.0f, 1.0f, mAngle + 90);
            }
        }
        if (drawHalo && rc.isInnerShadowEnabled()) {
            // The halo takes the chosen colour at 20% alpha.
            rc.getBatch().setColor(mColor.getColor().r, mColor.getColor().g, mColor.getColor().b, 0.2f);
            if (mTwoSided) {
                TextureRegion region = GameAssets.getInstance().twoSidedHaloRegion;
                // The two-sided halo is 176x140 and centred on the element point. The one-sided
                // halo is 140x140 and centred on the light offset. Both turn by 180 plus mAngle
                // about their own centre.
                rc.getBatch().draw(region, getX()-88, getY()-70, 88, 70, 176, 140, 1.0f, 1.0f, 180+mAngle);
            }
            else {
                TextureRegion region = GameAssets.getInstance().haloRegion;
                rc.getBatch().draw(region, getX()+mLightPos.x-70, getY()+mLightPos.y-70, 70, 70, 140, 140, 1.0f, 1.0f, 180+mAngle);
            }
        }
    }

    @Override
    public void onTouchUp(DrawContext rc) {
        // The beam is skipped in reversed contexts; the body is still drawn when blurring is on.
        boolean drawBeam = !rc.isReversed();
        rc.endStencil();
        if (rc.isBlurred()) {
            TextureRegion region = GameAssets.getInstance().bodyRegion;
            // Body and head are drawn shifted down by regionHeight from the element point, and the
            // beam below uses the same shift.
            rc.getBatch().draw(region, getX()-mOriginX, getY()-regionHeight, region.getRegionWidth(), regionHeight + 1);
            region = mTwoSided ? GameAssets.getInstance().twoSidedLightRegion : GameAssets.getInstance().lightRegion;
            rc.getBatch().draw(region, getX()-mOriginX, getY()-regionHeight-mOriginY, mOriginX, mOriginY, region.getRegionWidth(), region.getRegionHeight(), 1.0f, 1.0f, mAngle+90);
        }

        if (drawBeam) {
            rc.getBatch().setColor(mColor.getColor());
            TextureRegion beam = GameAssets.getInstance().beamRegion;
            // Draws a 40x40 beam centred on the light offset. In two-sided mode a second beam is
            // drawn mirrored through the element point.
            rc.getBatch().draw(beam, getX() + mLightPos.x - 20, getY() + mLightPos.y - 20 - regionHeight, 40, 40);
            if (mTwoSided) {
                rc.getBatch().draw(beam, getX() - mLightPos.x - 20, getY() - mLightPos.y - 20 - regionHeight, 40, 40);
            }
        }
    }

    public ColorEntry getColor() {
        return mColor;
    }

    @Override
    public void setPlaying(boolean playing) {

    }

    public boolean isTwoSided() {
        return mTwoSided;
    }

    @Override
    public void link(StrictMap rc, TypedMap properties) {
        super.link(rc, properties);
        // Each missing key keeps the current value, so a partial property map only changes what it
        // names.
        mAngle = properties.getFloatOr("a", mAngle);
        mTwoSided = properties.getBoolean("s", mTwoSided);
        mColor = ColorEntry.findById(colors, properties.getIntOr("c", mColor.getId()));
        // reset refreshes the bounds and offset before the indicator is turned to the loaded
        // angle; the offset is then rebuilt once more.
        reset();
        mAngleVector.rotateRad((float) Math.toRadians(mAngle));
        updateLightPosition();
    }

    @Override
    public void setDepth(float depth) {
    }

    @Override
    public void reset() {
        super.reset();
        updateLightPosition();
        // Fixed 180x70 box centred on the element point, whatever the angle.
        mBoundingBox.setBounds(getX() - 90, getY() - 35, 180, 70);
    }

    @Override
    public void restore(TypedMap properties) {
        super.restore(properties);
        properties.put("a", mAngle);
        properties.put("s", mTwoSided);
        properties.put("c", mColor.getId());
    }

    public void setColor(ColorEntry color) {
        mColor = color;
    }

    public void setTwoSided(boolean twoSided) {
        mTwoSided = twoSided;
    }
}
