/*
 * A placeable lamp effect drawn in one of two passes, chosen by the render context's layer bits:
 * an upper pass with the post, the rotated lamp head and glowing light spots, and a ground pass
 * with the post's shadow and a tinted light cone. The object itself is one edit point and an
 * AnglePoint handle is the other; when the handle reports an angle, mAngle grows by it in degrees
 * and the light offset is recomputed. Angle, two-sidedness and palette color id are saved under
 * short keys, and loadState restores them before re-syncing bounds, handle and offset.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import se.ralnora.marcal.mixed.DefaultMap;
import se.ralnora.marcal.mixed.DynamicMap;
import se.nornevan.software.trafficbuilder.model.RenderContext;
import se.nornevan.software.trafficbuilder.model.color.ColorChoice;
import se.nornevan.software.trafficbuilder.model.color.ColorChoices;
import se.nornevan.software.trafficbuilder.model.extra.AnglePoint;
import se.nornevan.software.trafficbuilder.model.extra.EffectWorldObject;
import se.nornevan.software.trafficbuilder.model.extra.ExtraEffectType;
import se.nornevan.software.trafficbuilder.model.logic.ColorUtils;
import se.nornevan.software.trafficbuilder.model.logic.EditorVector2;
import se.nornevan.software.trafficbuilder.model.pathing.base.BoundingBox;
import se.nornevan.software.trafficbuilder.view.graphics.assets.Assets;

public class FreeLight extends EffectWorldObject {

    /**
     * Four lamp tints with ids 1 to 4; the trailing 0x0001 matches the first choice's id.
     */
    public static final ColorChoices<ColorChoice> colorPalette = new ColorChoices<ColorChoice>(new ColorChoice[] {
            new ColorChoice(new Color(1.0f, 1.0f, 0.8f, 1.0f), 0x0001),
            new ColorChoice(new Color(0.9f, 0.9f, 1.0f, 1.0f), 0x0002),
            new ColorChoice(new Color(1.0f, 1.0f, 1.0f, 1.0f), 0x0003),
            new ColorChoice(ColorUtils.fromRgba(246, 255, 79, 255), 0x0004)
    }, 0x0001);

    private ColorChoice mColor = colorPalette.getDefault();
    /**
     * Static, so it is read from the lamp post region once, when the class is first initialized.
     */
    private static final int lightHeight = Assets.getInstance().lampPost.getRegionHeight();
    /**
     * Rotation origin of the lamp head: its horizontal centre, and half a width below its top
     * edge; a 10x30 region gives origin (5, 25).
     */
    private final float mOriginX = Assets.getInstance().lampHead.getRegionWidth() / 2.0f;
    private final float mOriginY = Assets.getInstance().lampHead.getRegionHeight() - mOriginX;
    /**
     * Held in degrees; the handle works in radians.
     */
    float mAngle;
    /**
     * Offset from the post top to the light spot, already rotated by mAngle.
     */
    private final Vector2 mLightPos = new Vector2();
    private boolean mTwoSided = false;

    private final AnglePoint mAngleVector = new AnglePoint(this) {
        @Override
        protected void onAngleChanged(float angle) {
            // The radians value is added rather than assigned, so each callback is handled as a
            // change of angle.
            FreeLight.this.mAngle += Math.toDegrees(angle);
            updateLightPosition();
        }
    };

    public FreeLight(ExtraEffectType extra) {
        super(extra);
        setEditPoints(new EditorVector2[]{
                this, mAngleVector
        });
    }

    @Override
    public void updateBounds() {
        super.updateBounds();
        updateLightPosition();
        // The box has a fixed size of 180x70 centred on the position and does not follow the
        // angle.
        mBoundingBox.set(getX() - 90, getY() - 35, 180, 70);
    }

    @Override
    public BoundingBox getBoundingBox() {
        return mBoundingBox;
    }

    final void updateLightPosition() {
        mAngleVector.updatePosition();
        // The offset lies along the x axis at the head height minus 3, then turns by mAngle; with
        // a 23 px head and mAngle 90 it becomes (0, 20).
        mLightPos.set(Assets.getInstance().lampHead.getRegionHeight() - 3, 0);
        mLightPos.rotate(mAngle);
    }

    @Override
    public void update(float deltaTime) {
    }

    @Override
    public int getRenderLayer() {
        return 48;
    }

    @Override
    public void draw(Batch batch, float parentAlpha, RenderContext context) {
        final boolean shouldAnimate = !context.isLightingDisabled();
        // When bit 0x20 is set the elevated pass is drawn; otherwise the ground pass.
        final boolean hasLayerLightAbove = (context.getLayers() & 0x20) != 0;

        if (hasLayerLightAbove) { // lamp and light spot
            if (context.isDrawingObjects()) {
                TextureRegion triangle = Assets.getInstance().lampPost;
                // The post is drawn one pixel taller than lightHeight, ending at the position.
                context.getBatch().draw(
                        triangle,
                        getX() - mOriginX,
                        getY() - lightHeight,
                        triangle.getRegionWidth(),
                        lightHeight + 1);

                final TextureRegion skin = mTwoSided ? Assets.getInstance().lampHeadTwoSided : Assets.getInstance().lampHead;
                // The head sits at the top of the post and turns about (mOriginX, mOriginY) by
                // mAngle + 90.
                context.getBatch().draw(
                        skin,
                        getX() - mOriginX,
                        getY() - lightHeight - mOriginY,
                        mOriginX, mOriginY,
                        skin.getRegionWidth(),
                        skin.getRegionHeight(), 1, 1, mAngle + 90);
            }

            if (shouldAnimate) {
                context.getBatch().setColor(mColor.getColor().r, mColor.getColor().g, mColor.getColor().b, 0.6f);

                final TextureRegion lightSpot = Assets.getInstance().lightGlow;
                // A 40x40 glow centred on the light offset, lifted by lightHeight like the head.
                context.getBatch().draw(
                        lightSpot,
                        getX() + mLightPos.x - 20,
                        getY() + mLightPos.y - 20 - lightHeight,
                        40,
                        40);
                if (mTwoSided) {
                    // The second glow uses the negated offset, mirroring the first through the
                    // post top.
                    context.getBatch().draw(
                            lightSpot,
                            getX() - mLightPos.x - 20,
                            getY() - mLightPos.y - 20 - lightHeight,
                            40,
                            40);
                }
            }
        } else { // shadow and light cone on the ground
            if (context.isDrawingShadows()) {
                // Shadows are drawn black with the context's shadow alpha.
                context.getBatch().setColor(0, 0, 0, context.getShadow().getAlpha());
                TextureRegion triangle = Assets.getInstance().lampPost;
                // Width and height are swapped, so the post shadow lies along +x with a length of
                // lightHeight times the shadow length factor.
                context.getBatch().draw(
                        triangle,
                        getX() - mOriginX,
                        getY() - 1,
                        lightHeight * context.getShadow().getLengthFactor(),
                        triangle.getRegionWidth()
                );

                final TextureRegion skin = mTwoSided ? Assets.getInstance().lampHeadTwoSided : Assets.getInstance().lampHead;
                // The head shadow is shifted to the far end of the post shadow.
                context.getBatch().draw(
                        skin,
                        getX() - mOriginX + lightHeight * context.getShadow().getLengthFactor(),
                        getY() - mOriginY,
                        mOriginX, mOriginY,
                        skin.getRegionWidth(),
                        skin.getRegionHeight(), 1, 1, mAngle + 90);
            }

            if (shouldAnimate) {
                context.getBatch().setColor(mColor.getColor().r, mColor.getColor().g, mColor.getColor().b, 0.2f);
                if (mTwoSided) {
                    final TextureRegion lightGradient2 = Assets.getInstance().lightConeTwoSided;
                    // The two-sided cone is 176x140, centred on the position and turned about its
                    // own centre.
                    context.getBatch().draw(
                            lightGradient2,
                            getX() - 88,
                            getY() - 70,
                            88,
                            70,
                            176,
                            140,
                            1,
                            1,
                            mAngle + 180);
                } else {
                    final TextureRegion lightGradient = Assets.getInstance().lightCone;
                    // The one-sided cone is 140x140, centred on the light offset and turned about
                    // its centre by mAngle + 180.
                    context.getBatch().draw(
                            lightGradient,
                            getX() + mLightPos.x - 70,
                            getY() + mLightPos.y - 70,
                            70,
                            70,
                            140,
                            140,
                            1,
                            1,
                            mAngle + 180);
                }
            }
        }
    }

    @Override
    public void setHighlighted(boolean highlighted) {
        // ignored
    }

    @Override
    public void saveState(DefaultMap data) {
        super.saveState(data);
        data.put("a", Float.valueOf(mAngle));
        data.put("s", Boolean.valueOf(mTwoSided));
        data.put("c", Integer.valueOf(mColor.getId()));
    }

    @Override
    public void loadState(DynamicMap<Integer> extras, DefaultMap data) {
        super.loadState(extras, data);
        // A missing key keeps the field's current value.
        mAngle = data.getFloat("a", mAngle);
        mTwoSided = data.getBoolean("s", mTwoSided);
        // The color is looked up by id among the palette's choices, defaulting to the current id.
        mColor = ColorChoice.findById(colorPalette.getChoices(), data.getInt("c", mColor.getId()));

        // updateBounds runs before the handle gets its angle, so updateLightPosition is called
        // again afterwards to place the handle and offset for the restored angle.
        updateBounds();
        mAngleVector.setAngle((float) Math.toRadians(mAngle));
        updateLightPosition();
    }

    public boolean isTwoSided() {
        return mTwoSided;
    }

    public void setTwoSided(boolean twoSided) {
        // Only draw reads this flag, so no bounds or offset update is needed.
        mTwoSided = twoSided;
    }

    public ColorChoice getColor() {
        return mColor;
    }

    public void setColor(ColorChoice color) {
        mColor = color;
    }
}
