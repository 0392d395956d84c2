/*
 * A street lamp drawn as a pole, a rotatable head and a coloured glow, with an editor handle that
 * sets its direction. The angle handle adds each rotation change to mAngle, and
 * updateLightPosition turns mAngle into the glow offset mLightPos that both draw methods read.
 * drawSelection draws the pole and head, plus the glow outside editor mode; drawOverlay draws the
 * shadow and a faint ground glow only during the shadow pass. The angle, two-sidedness and colour
 * id are saved under "a", "s" and "c". loadState and attachTo turn the handle to the restored
 * angle before they recompute the light position.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import se.ralnora.marcal.mixed.DefaultMap;
import se.ralnora.marcal.mixed.DynamicMap;
import se.nornevan.software.trafficbuilder.model.RenderContext;
import se.nornevan.software.trafficbuilder.model.palette.ColorEntry;
import se.nornevan.software.trafficbuilder.model.extra.AnglePoint;
import se.nornevan.software.trafficbuilder.model.extra.EffectWorldObject;
import se.nornevan.software.trafficbuilder.model.extra.ExtraEffectType;
import se.nornevan.software.trafficbuilder.model.logic.ColorUtil;
import se.nornevan.software.trafficbuilder.model.logic.EditorVector2;
import se.nornevan.software.trafficbuilder.model.pathing.base.BoundingBox;
import se.nornevan.software.trafficbuilder.view.render.assets.Assets;

public class StreetLight extends EffectWorldObject {

    /**
     * Only a preset's id is saved, and loadState looks it up again with findById, so these ids
     * must stay unique and keep their meaning or saved lamps will load with different colours.
     */
    public static final ColorEntry[] presetColors = new ColorEntry[]{
            new ColorEntry(new Color(1.0f, 1.0f, 0.8f, 1.0f), 1),
            new ColorEntry(new Color(0.9f, 0.9f, 1.0f, 1.0f), 2),
            new ColorEntry(new Color(1.0f, 1.0f, 1.0f, 1.0f), 3),
            new ColorEntry(ColorUtil.fromRgba(246, 255, 79, 255), 4),
    };

    /**
     * A static field is read once, when the class is initialised, so the Assets instance must
     * already hold its textures by then.
     */
    private static final int poleTextureHeight = Assets.getInstance().poleTexture.s();

    private ColorEntry mColor = presetColors[0];

    /**
     * Held in degrees, because the handle's radian changes go through Math.toDegrees before they
     * are added; package-private, and attachTo reads it from another lamp.
     */
    float mAngle;

    /**
     * The head rotates about this pivot: x is half of baseTexture.r() and y is baseTexture.s()
     * minus that half, so r() = 20 and s() = 50 would give a pivot of (10, 40).
     */
    private final float mOriginX = Assets.getInstance().baseTexture.r() / 2.0f;
    private final float mOriginY = Assets.getInstance().baseTexture.s() - mOriginX;

    private final Vector2 mLightPos = new Vector2();

    private boolean mTwoSided = false;

    /**
     * onAngleChanged gets a change in radians, not an absolute angle, so mAngle accumulates. Each
     * change must be followed by updateLightPosition, or the glow stays at the old direction.
     */
    private final AnglePoint mAngleVector = new AnglePoint(this) {
        @Override
        protected void onAngleChanged(float angle) {
            mAngle +=  Math.toDegrees(angle);
            updateLightPosition();
        }
    };

    public StreetLight(ExtraEffectType type) {
        super(type);
        // The object itself and the angle handle are the two points the editor can drag.
        setEditorPoints(new EditorVector2[]{this, mAngleVector});
        setRenderMask(12);
    }

    @Override
    public void updateBounds() {
        super.updateBounds();
        updateLightPosition();
        // The box is a fixed 180 by 70 centred on the position, whatever the angle or
        // two-sidedness. updateLightPosition runs first so the handle and glow offset are current
        // as well.
        mBoundingBox.set(getX() - 90, getY() - 35, 180, 70);
    }

    @Override
    public BoundingBox getBoundingBox() {
        return mBoundingBox;
    }

    /**
     * Refreshes the handle, then derives mLightPos from baseTexture.s() - 3 and mAngle. The result
     * is an offset from the object's position, not a world position.
     */
    final void updateLightPosition() {
        mAngleVector.updateVector();
        mLightPos.a(Assets.getInstance().baseTexture.s() - 3, 0);
        mLightPos.f(mAngle);
    }

    @Override
    public void update(float delta) {
    }

    @Override
    public void drawSelection(RenderContext ctx) {
        boolean editorMode = ctx.isEditorMode();
        boolean drawGlow = ! editorMode;

        ctx.pushState();

        // The pole is drawn upward from the object's position, one unit taller than its texture
        // height. The head sits at its top and is turned by 90 + mAngle about the pivot.
        if(ctx.isBaseVisible()) {
            TextureRegion pole = Assets.getInstance().poleTexture;
            ctx.getBatch().a(pole,
                    getX() - mOriginX,
                    getY() -poleTextureHeight,
                    pole.r(), poleTextureHeight + 1);

            final TextureRegion base;
            if(mTwoSided) {
                base = Assets.getInstance().baseTwoSidedTexture;
            } else {

                base = Assets.getInstance().baseTexture;
            }
            ctx.getBatch().a(base,
                    getX() - mOriginX,
                    getY() - poleTextureHeight - mOriginY,
                    mOriginX, mOriginY,
                    base.r(), base.s(), 1, 1, 90 + mAngle);
        }

        // The glow is an offset of 20 so the 40-unit sprite is centred on the light position. A
        // two-sided lamp also negates the offset and draws a second glow on the opposite side of
        // the pole.
        if(drawGlow) {
            ctx.getBatch().a(mColor.getColor());
            TextureRegion lightGlow = Assets.getInstance().lightGlowTexture;
            ctx.getBatch().a(lightGlow, getX() + mLightPos.x - 20, getY() + mLightPos.y - 20 - poleTextureHeight, 40, 40);

            if (mTwoSided) {
                ctx.getBatch().a(lightGlow, getX() - mLightPos.x - 20, getY() - mLightPos.y - 20 - poleTextureHeight, 40, 40);
            }
        }
    }

    @Override
    public void drawOverlay(RenderContext ctx) {
        boolean drawGlow = ! ctx.isEditorMode();

        ctx.pushState();

        // In the shadow pass the pole length is poleTextureHeight times the environment's shadow
        // scale. The head is shifted along x by that same amount so it sits at the end of the
        // shadow.
        if(ctx.isShadowPass()) {
            ctx.resetState();
            TextureRegion pole = Assets.getInstance().poleTexture;
            ctx.getBatch().a(pole, getX() - mOriginX, getY() - 1, poleTextureHeight * ctx.getEnvironment().getShadowScale(), pole.r());

            final TextureRegion base;
            if(mTwoSided) {
                base = Assets.getInstance().baseTwoSidedTexture;
            } else {
                base = Assets.getInstance().baseTexture;
            }

            ctx.getBatch().a(base, getX() - mOriginX + poleTextureHeight * ctx.getEnvironment().getShadowScale(), getY() - mOriginY,
                    mOriginX,  mOriginY,
                    base.r(), base.s(), 1, 1, mAngle + 90);
        }
        // The ground glow is drawn only in the shadow pass and never in editor mode, with 0.2 as
        // the fourth colour argument. A two-sided lamp places its glow around the object's
        // position; a one-sided lamp places it around the light offset. Both pass mAngle + 180 as
        // the angle.
        if(drawGlow && ctx.isShadowPass()) {
            ctx.getBatch().a(mColor.getColor().I, mColor.getColor().J, mColor.getColor().K, 0.2f);


            if(mTwoSided) {
                TextureRegion glowTwoSided = Assets.getInstance().glowTwoSidedTexture;
                ctx.getBatch().a(glowTwoSided, getX() - 88, getY() - 70, 88, 70, 176, 140, 1, 1, mAngle + 180);
            } else {
                TextureRegion glow = Assets.getInstance().glowTexture;
                ctx.getBatch().a(glow, getX() + mLightPos.x - 70, getY() + mLightPos.y - 70, 70, 70, 140, 140, 1, 1, mAngle + 180);
            }

        }
    }

    @Override
    public void setPlaying(boolean playing) {

    }

    @Override
    public void saveState(DefaultMap properties) {
        super.saveState(properties);
        properties.putWarnOnOverwrite("a", mAngle);
        properties.putWarnOnOverwrite("s", mTwoSided);
        properties.putWarnOnOverwrite("c", mColor.getId());
    }

    /**
     * Any missing key keeps the current value. The handle is turned by the full restored angle
     * only after mAngle is set, and updateLightPosition then runs again so it picks up the
     * handle's new state.
     */
    @Override
    public void loadState(DynamicMap<Integer> map, DefaultMap properties) {
        super.loadState(map, properties);
        mAngle = properties.getFloatOrDefault("a", mAngle);
        mTwoSided = properties.getBooleanOrDefault("s", mTwoSided);

        mColor = ColorEntry.findById(presetColors, properties.getIntOrDefault("c", mColor.getId()));

        updateBounds();

        mAngleVector.rotate((float) Math.toRadians(mAngle));
        updateLightPosition();
    }

    public boolean isTwoSided() {
        return mTwoSided;
    }

    /**
     * Neither setter recomputes anything; the draw methods read these fields directly, so a change
     * shows on the next frame.
     */
    public void setTwoSided(boolean mTwoSided) {
        this.mTwoSided = mTwoSided;
    }

    public ColorEntry getColor() {
        return mColor;
    }

    public void setColor(ColorEntry color) {
        mColor = color;
    }

    /**
     * Attaching to another street lamp copies its sidedness, the same ColorEntry instance and its
     * angle, then turns the handle to match. Any other kind of object only gets the inherited
     * behaviour.
     */
    @Override
    public void attachTo(EffectWorldObject other) {
        super.attachTo(other);
        if(other instanceof StreetLight) {
            setTwoSided(((StreetLight) other).isTwoSided());
            mColor = ((StreetLight) other).getColor();
            mAngle = ((StreetLight) other).mAngle;

            mAngleVector.rotate((float) Math.toRadians(mAngle));
            updateLightPosition();
        }
    }
}
