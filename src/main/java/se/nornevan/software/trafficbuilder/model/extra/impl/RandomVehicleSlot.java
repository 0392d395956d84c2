/*
 * Places an optional vehicle, chosen at random or fixed, at one point and angle in the traffic
 * scene. link reads the chance, angle, fixed model and forced colours from a property map, and
 * restore writes the same keys back. When play starts, setPlaying rolls the chance once; on
 * success it picks a model and calls setupVehicle, which positions and tints every layer actor
 * around the slot's pivot. onDragEnd then draws those layers in a fixed order while playing, or
 * only the red marker when not playing, and onDragStart draws the shadow in glow passes. The
 * marker image's rotation is the one stored slot angle: every layer, the pillars and both effects
 * copy it during setup.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import render.actors.TailLight;
import render.actors.ToggleActor;
import app.assets.GameAssets;
import app.assets.Junction;
import app.assets.RoadType;
import app.collect2.StrictMap;
import app.collect2.TypedMap;
import app.trafficlight.Palette;
import app.effects.Effect;
import app.game.GameMath;
import colors.ColorEntry;
import app.traffic.DrawContext;
import se.nornevan.software.trafficbuilder.model.extra.DirectionIndicator;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.pathing.VehicleSpawner;
import se.nornevan.software.trafficbuilder.model.pathing.base.Bounds;
import app.ui.SpriteActor;

/**
 * Element whose vehicle is decided anew each time play starts; between plays only the marker and
 * the editor handle are shown.
 */
public class RandomVehicleSlot extends TrafficElement {

    private static final long serialVersionUID = 1L;

    /**
     * Forced-colour choices. Each entry pairs a palette colour with the id that link looks up and
     * restore writes under "fc" and "fcb".
     */
    public static final ColorEntry[] COLOR_OPTIONS = new ColorEntry[12];

    static {
        COLOR_OPTIONS[0] = new ColorEntry(Palette.WHITE, 2);

        COLOR_OPTIONS[1] = new ColorEntry(Palette.PALE_BLUE, 3);
        COLOR_OPTIONS[2] = new ColorEntry(Palette.CHARCOAL, 4);

        COLOR_OPTIONS[3] = new ColorEntry(Palette.RED, 5);
        COLOR_OPTIONS[4] = new ColorEntry(Palette.SALMON, 6);

        COLOR_OPTIONS[5] = new ColorEntry(Palette.STEEL_BLUE, 7);
        COLOR_OPTIONS[6] = new ColorEntry(Palette.SLATE, 8);

        COLOR_OPTIONS[7] = new ColorEntry(Palette.TEAL, 9);
        COLOR_OPTIONS[8] = new ColorEntry(Palette.DARK_GRAY, 10);

        COLOR_OPTIONS[9] = new ColorEntry(Palette.SAND, 11);
        COLOR_OPTIONS[10] = new ColorEntry(Palette.BROWN, 12);

        COLOR_OPTIONS[11] = new ColorEntry(Palette.GOLD, 13);
    }

    /**
     * Static scratch objects shared by every instance; a value written into them lasts only until
     * the next setupVehicle call overwrites it.
     */
    private static final Vector2 tempVector = new Vector2();
    private static final Color tempColor = new Color();

    // ------------------------------------------------------------------- [ RENDERING ] ---------------------------------------------------------------------------

    private SpriteActor mLowerBack;
    /**
     * Body layers built by setupVehicle. Layers the current model lacks are kept but made fully
     * transparent.
     */
    private SpriteActor mMiddleBack;
    private SpriteActor mMiddleDetail;
    private SpriteActor mOverBack;

    /**
     * Second-colour layers, prepared and drawn only when the current model reports isHidden; they
     * pivot getSize units further left than the main layers.
     */
    private SpriteActor mLowerBackB;
    private SpriteActor mMiddleBackB;
    private SpriteActor mOverBackB;

    /**
     * Drawn only in glow passes by onDragStart, which moves its x on every draw.
     */
    private SpriteActor mShadow;

    /**
     * Both are replaced on every setupVehicle call and left null when the model or its style
     * supplies none; the draw code and setDepth check for null.
     */
    private ToggleActor mAdditionalLights;
    private Effect mRoofDetail;

    /**
     * Created on first use and kept across vehicles. In inverted passes the front set is drawn
     * only for selectable models and the back set only for visible ones.
     */
    private TailLight mFrontPillars;
    private TailLight mBackPillars;

    /**
     * When null, the model's own palette colour is used. The B colour tints only the B layers,
     * plus the roof detail when the model is hidden.
     */
    private ColorEntry mForcedColor;
    private ColorEntry mForcedColorB;

    // ------------------------------------------------------------------- [ HELPERS ] -----------------------------------------------------------------------------

    private boolean mPlay = false;
    /**
     * Result of the last chance roll in setPlaying; false until play starts.
     */
    private boolean mHasVehicle;
    /**
     * Kept in step with mSpecificVehicle by setSpecificVehicle. link sets it from the "sc" key
     * before it resolves the model.
     */
    private boolean mUsesSpecificVehicle = false;

    // ------------------------------------------------------------------- [ CONFIGURATION ] -----------------------------------------------------------------------

    private float mChance = .3f;
    /**
     * Fixed model used instead of a random pick. When its priority is 0 or more, that priority
     * also selects the roof detail style.
     */
    private RoadType mSpecificVehicle;

    protected final Image mLogicEffect = new Image(GameAssets.getInstance().logicMarkerRegion); // Marker drawn while not playing; its rotation is the slot's angle
    /**
     * Editor handle. Its callback turns the marker by each angle change, converted to degrees,
     * which is how dragging the handle turns the slot.
     */
    private final DirectionIndicator mAngleVector;
    /**
     * Model from the last successful roll. A failed roll leaves it unchanged, so it describes the
     * drawn vehicle only while mHasVehicle is true.
     */
    private Junction mCurrentVehicle;

    /**
     * Copies chance, angle, fixed model and both forced colours when the source is another slot of
     * this type; other sources get only the base behaviour.
     */
    @Override
    public void onLinked(TrafficElement source) {
        super.onLinked(source);

        if (source instanceof RandomVehicleSlot) {
            RandomVehicleSlot random = (RandomVehicleSlot) source;
            setChance(random.getChance());
            mLogicEffect.setRotation(random.mLogicEffect.getRotation());
            // Turns the editor handle to the copied marker angle, converting degrees to radians.
            mAngleVector.rotateRad((float) Math.toRadians(mLogicEffect.getRotation()));
            setSpecificVehicle(random.getSpecificVehicle());
            setForcedColor(random.getForcedColor());
            setForcedColorB(random.getForcedColorB());
        }
    }

    /**
     * The box that reset sets to 100 by 100, centred on the slot.
     */
    @Override
    public Bounds getBounds() {
        return mBoundingBox;
    }

    /**
     * In glow passes with a vehicle shown, ends the stencil and draws only the shadow in the glow
     * colour. The shadow's x becomes slot x plus scale × (column − 1) minus its pivot: scale 2 and
     * column 3 give x + 4 − originX.
     */
    @Override
    public void onDragStart(DrawContext context) {
        if (mPlay && mHasVehicle && context.isGlowing()) {
            context.endStencil();
            context.applyGlowColor();

            mShadow.setX(getX() + context.getEnvironment().getScale() * (mCurrentVehicle.getColumn() - 1) - mShadow.getOriginX());
            mShadow.draw(context.getBatch(), 1f);
        }
    }

    /**
     * Playing with a vehicle draws the layers back to front. Not playing draws the angle marker.
     * Playing without a vehicle draws nothing.
     */
    @Override
    public void onDragEnd(DrawContext context) {
        if (mPlay) {
            if (mHasVehicle) {
                context.endStencil();

                // Lower back layers are drawn only in stroked passes. The middle detail needs an
                // inverted pass as well and is drawn with the disabled style, which resetBaseColor
                // clears again before the next layer.
                if (context.isStroked()) {
                    mLowerBack.draw(context.getBatch(), 1f);
                    context.resetBaseColor();
                    if (mCurrentVehicle.isHidden()) mLowerBackB.draw(context.getBatch(), 1f);
                    if (context.isInverted()) {
                        context.applyStyle(DrawContext.disabledStyle);
                        mMiddleDetail.draw(context.getBatch(), 1f);
                    }
                    context.resetBaseColor();
                }

                // Subclass hook, drawn above the lower layers and below the middle body; here it
                // does nothing.
                drawExtras(context);

                context.resetBaseColor();
                // The middle body swaps its drawable on each draw: the focus drawable in stroked
                // passes, the disabled one otherwise, replacing the one setupVehicle set.
                mMiddleBack.setDrawable(context.isStroked() ? mCurrentVehicle.getFocusDrawable() : mCurrentVehicle.getDisabledDrawable());
                mMiddleBack.draw(context.getBatch(), 1f);

                context.resetBaseColor();
                if (mCurrentVehicle.isHidden()) {
                    mMiddleBackB.draw(context.getBatch(), 1f);
                    context.resetBaseColor();
                }

                mOverBack.draw(context.getBatch(), 1f);
                if (mCurrentVehicle.isHidden()) {
                    context.resetBaseColor();
                    mOverBackB.draw(context.getBatch(), 1f);
                }

                // Pillar lights and the extra light sign appear only in inverted passes.
                if (context.isInverted()) {
                    if (mCurrentVehicle.isSelectable()) mFrontPillars.drawLights(context, 1f);
                    if (mCurrentVehicle.isVisible()) mBackPillars.drawLights(context, 1f);

                    if (mAdditionalLights != null) mAdditionalLights.drawSign(context);
                }
                context.resetBaseColor();
                if (mRoofDetail != null) {
                    mRoofDetail.draw4(context);
                }
            }
        } else {
            mLogicEffect.draw(context.getBatch(), 1f);
        }
    }

    /**
     * Starting play rolls once. A chance of 1 or more always spawns; otherwise nextRandomA() <
     * chance decides, so with 0.3 a roll of 0.29 spawns and 0.3 does not. Stopping play clears
     * mHasVehicle.
     */
    @Override
    public void setPlaying(boolean playing) {
        mPlay = playing;

        if (playing && (mChance >= 1f || GameMath.nextRandomA() < mChance)) {
            int segment = -1;
            boolean singleLane = false;

            // A fixed model takes its lane count as the region index and its one-way flag as
            // singleLane.
            if (isUsesSpecificVehicle()) { // Fixed model
                mCurrentVehicle = getSpecificVehicle().getJunction();
                segment = getSpecificVehicle().getLanes();
                singleLane = getSpecificVehicle().isOneWay();
            } else { // Random model
                mCurrentVehicle = VehicleSpawner.pickCarModel();
            }
            // A random pick, or a fixed model whose lane count is negative, draws a region index
            // uniformly: with 4 lookups, a roll of 0.6 gives (int)(2.4) = 2. With no lookups the
            // index stays −1, and setupVehicle then hides the over-back layer.
            if (segment < 0) {
                if (mCurrentVehicle.getRegionLookups() != null) {
                    segment = (int) ((GameMath.nextRandomA() * mCurrentVehicle.getRegionLookups().length));
                }
            }

            // setupVehicle reads mCurrentVehicle, not its argument, so the field must be assigned
            // first.
            setupVehicle(mCurrentVehicle, segment, singleLane);

            mHasVehicle = true;

        } else {
            mHasVehicle = false;
        }
    }

    /**
     * Reads the keys restore writes: "c" for chance, "a" for angle in degrees, "sc" for the
     * fixed-model id (absent or negative means random), and "fc" and "fcb" for forced colour ids.
     */
    @Override
    public void link(StrictMap ids, TypedMap properties) {
        super.link(ids, properties);
        mChance = properties.getFloatOr("c", mChance); // Chance
        mLogicEffect.setRotation(properties.getFloatOr("a", 0)); // Orientation
        int specificIndex = properties.getIntOr("sc", -1); // Specific vehicle
        mUsesSpecificVehicle = specificIndex >= 0;
        if (mUsesSpecificVehicle) {
            setSpecificVehicle(RoadType.findById(GameAssets.getInstance().elements, specificIndex));
        }
        // reset repositions the marker and bounds for the loaded position; then the handle is
        // turned to the loaded angle.
        reset();
        mAngleVector.rotateRad((float) Math.toRadians(mLogicEffect.getRotation()));
        // Color
        if (properties.containsKey("fc")) {
            // Ids are looked up among COLOR_OPTIONS and the preset styles. An absent key leaves
            // the current forced colour as it is.
            mForcedColor = ColorEntry.findById(COLOR_OPTIONS, DrawContext.presetStyles, properties.getInt("fc"));
        }
        if (properties.containsKey("fcb")) {
            mForcedColorB = ColorEntry.findById(COLOR_OPTIONS, DrawContext.presetStyles, properties.getInt("fcb"));
        }
    }

    // ------------------------------------------------------------------- [ HELPERS ] -----------------------------------------------------------------------------

    protected Image prepareImage(Image mImage, float originX, float originY, float translateY, TextureRegionDrawable focusDrawable, Color baseColor) {
        // Creates the image on first use, sizes it to its region and pivots it at (originX,
        // originY). It is placed so the pivot lands on the slot, shifted by translateY, and
        // rotated to the marker's angle.
        mImage = mImage == null ? new Image() : mImage;

        mImage.setDrawable(focusDrawable);
        mImage.setSize(focusDrawable.getRegion().getRegionWidth(), focusDrawable.getRegion().getRegionHeight());
        mImage.setOrigin(originX, originY); // Set to pivot only

        mImage.setRotation(mLogicEffect.getRotation());
        mImage.setPosition(this.x - originX, this.y - originY + translateY);

        mImage.setColor(baseColor);

        return mImage;
    }

    protected SpriteActor prepareVehicleImage(SpriteActor mImage, float originX, float originY, float translateY, TextureRegionDrawable focusDrawable, Color baseColor) {
        // SpriteActor version of prepareImage. Callers must keep the returned actor, because a
        // null argument yields a new one. With origin (23, 10), slot (100, 50) and translateY −4,
        // it is placed at (77, 36).
        mImage = mImage == null ? new SpriteActor() : mImage;

        mImage.setDrawable(focusDrawable);
        mImage.setSize(focusDrawable.getRegion().getRegionWidth(), focusDrawable.getRegion().getRegionHeight());
        mImage.setOrigin(originX, originY); // Set to pivot only

        mImage.setRotation(mLogicEffect.getRotation());
        mImage.setPosition(this.x - originX, this.y - originY + translateY);

        mImage.setColor(baseColor);

        return mImage;
    }

    protected void setupVehicle(Junction vehicle, int subIndex, boolean singleLane) {
        // Positions and tints every layer for the chosen model around a shared pivot. subIndex
        // picks the region lookup used by the over-back layer and the pillars, and singleLane
        // activates the roof detail.
        Junction.SegmentStyle style = null;
        // A forced color overrides the model's own back color; setBackColor writes the model's
        // first palette colour into tempColor.
        if (mForcedColor == null) {
            // setBackColor fills tempColor. backColor below only aliases tempColor, so it changes
            // if tempColor is overwritten later.
            mCurrentVehicle.setBackColor(tempColor);
        } else {
            tempColor.set(mForcedColor.getColor());
        }
        Color backColor = tempColor;
        // Shared pivot: px = padding/2 + count and py = row/2 + minWidth, so padding 30 and count
        // 8 give px 23. Layers then drop by 0, gy (height) or gx (column) through translateY.
        float px = mCurrentVehicle.getPadding() / 2f + mCurrentVehicle.getCount();
        float py = (mCurrentVehicle.getRow() / 2f) + mCurrentVehicle.getMinWidth();
        int gy = mCurrentVehicle.getHeight();
        int gx = mCurrentVehicle.getColumn();

        // Lower back
        mLowerBack = mLowerBack == null ? new SpriteActor() : mLowerBack;

        // onDragEnd draws these layers without checking the model's flags, so a missing layer is
        // made fully transparent instead of being skipped.
        if (mCurrentVehicle.isEnabled()) {
            // isDirty decides whether the lower back takes the body colour or stays white;
            // isLocked and isMovable do the same for the middle and over layers.
            mLowerBack = prepareVehicleImage(mLowerBack, px, py, 0f, mCurrentVehicle.getHighlightDrawable(), mCurrentVehicle.isDirty() ? backColor : Color.WHITE);
        } else {
            mLowerBack.setColor(0, 0, 0, 0);
        }

        // Middle detail
        mMiddleDetail = mMiddleDetail == null ? new SpriteActor() : mMiddleDetail;

        if (mCurrentVehicle.isRemovable()) {
            mMiddleDetail = prepareVehicleImage(mMiddleDetail, px, py, -1, mCurrentVehicle.getDownDrawable(), Color.WHITE);
        } else {
            mMiddleDetail.setColor(0, 0, 0, 0);
        }

        mMiddleDetail.setEnabled(mCurrentVehicle.isRemovable());

        // Middle back
        mMiddleBack = mMiddleBack == null ? new SpriteActor() : mMiddleBack;

        if (mCurrentVehicle.isActive()) {
            mMiddleBack = prepareVehicleImage(mMiddleBack, px, py, -gy, mCurrentVehicle.getFocusDrawable(), mCurrentVehicle.isLocked() ? backColor : Color.WHITE);
        } else {
            mMiddleBack.setColor(0, 0, 0, 0);
        }

        // Over back
        mOverBack = mOverBack == null ? new SpriteActor() : mOverBack;

        // style stays null when subIndex is negative, and the additional lights below are then
        // cleared.
        if (subIndex >= 0) {
            style = mCurrentVehicle.getRegionLookups()[subIndex];
            mOverBack = prepareVehicleImage(mOverBack, px, py, -gx, style.getBackground(), mCurrentVehicle.isMovable() ? backColor : Color.WHITE);
        } else {
            mOverBack.setColor(0, 0, 0, 0);
        }

        // Front and back pillars
        if (mCurrentVehicle.isSelectable()) {
            if (mFrontPillars == null) {
                mFrontPillars = new TailLight();
            }
            // Front pillars use the style's max size less half the padding; back pillars use
            // padBottom less half the padding. Both sit gy below the slot at the slot's angle.
            mFrontPillars.setup(
                    style.getMaxSize() - (mCurrentVehicle.getPadding() / 2),
                    style.getPadLeft(), style.getGap(), style.getPadTop(),
                    style.getColor(),
                    style.getMinSize()
            );
            mFrontPillars.setRotation(mLogicEffect.getRotation());
            mFrontPillars.setPosition(x, y - gy);
        }

        if (mCurrentVehicle.isVisible()) {
            if (mBackPillars == null) {
                mBackPillars = new TailLight();
            }
            mBackPillars.setup(
                    style.getPadBottom() - (mCurrentVehicle.getPadding() / 2),
                    style.getPadRight(), style.getGap(), style.getPadTop(),
                    style.getColor(),
                    style.getMinSize()
            );
            mBackPillars.setRotation(mLogicEffect.getRotation());
            mBackPillars.setPosition(x, y - gy);
        }

        if (mShadow == null) {
            mShadow = new SpriteActor();
        }
        // The shadow shares the layers' pivot and angle with no downward shift.
        mShadow.setDrawable(mCurrentVehicle.getUpDrawable());
        mShadow.setSize(mCurrentVehicle.getUpDrawable().getRegion().getRegionWidth(), mCurrentVehicle.getUpDrawable().getRegion().getRegionHeight());
        mShadow.setOrigin(px, py); // Set to pivot only
        mShadow.setRotation(mLogicEffect.getRotation());
        mShadow.setPosition(x - mShadow.getOriginX(), y - mShadow.getOriginY());

        // B parts
        if (mCurrentVehicle.isHidden()) {
            // tempColor is overwritten with the B colour here, so every body-colour use has to
            // come before this point. The roof detail below is then tinted with this B colour.
            if (mForcedColorB == null) {
                mCurrentVehicle.setForeColor(tempColor);
            } else {
                tempColor.set(mForcedColorB.getColor());
            }
            Color foreColor = tempColor;
            // B layers pivot offsetB (the split width, getSize) further left: px 23 with offsetB 8
            // gives 15.
            float bx = px - mCurrentVehicle.getSize();

            mLowerBackB = prepareVehicleImage(mLowerBackB, bx, py, 0f, mCurrentVehicle.getFallbackDrawable(), mCurrentVehicle.isDirty() ? foreColor : Color.WHITE);
            mMiddleBackB = prepareVehicleImage(mMiddleBackB, bx, py, -gy, mCurrentVehicle.getIdleDrawable(), mCurrentVehicle.isLocked() ? foreColor : Color.WHITE);
            mOverBackB = prepareVehicleImage(mOverBackB, bx, py, -gx, mCurrentVehicle.getBackgroundDrawable(), mCurrentVehicle.isMovable() ? foreColor : Color.WHITE);
        }

        // Roof detail
        if (mCurrentVehicle.isPressed()) {
            Effect.EffectFactory factory;

            // A fixed model with priority 0 or more uses getStyleAt(priority); otherwise the
            // model's text style is used. A new effect is created on every setup.
            factory = mSpecificVehicle == null || mSpecificVehicle.getPriority() < 0 ? mCurrentVehicle.getTextStyle() : mCurrentVehicle.getStyleAt(mSpecificVehicle.getPriority());

            Vector2 tempOffset = tempVector;
            // The pivot offset is px − index − count, rotated by the slot angle: px 23, index 5
            // and count 8 give (10, 0) before rotation.
            tempOffset.set(px - mCurrentVehicle.getIndex() - mCurrentVehicle.getCount(), 0);
            tempOffset.rotate(mLogicEffect.getRotation());

            mRoofDetail = factory.create();
            mRoofDetail.setOrigin(tempOffset.x, tempOffset.y); // Set to pivot only
            mRoofDetail.setRotation(mLogicEffect.getRotation());
            // The roof detail sits gx below the slot, like the over-back layer. It is active only
            // for a fixed one-way model, since random picks pass false.
            mRoofDetail.setPosition(x - mRoofDetail.getOriginX(), y - mRoofDetail.getOriginY() - gx);
            mRoofDetail.setActive(singleLane);
            // Tinted with whatever tempColor last held: the B colour for hidden models, the body
            // colour otherwise.
            mRoofDetail.applyTint(tempColor);
        } else {
            mRoofDetail = null;
        }

        // Additional lights
        if (style != null && style.getLabelStyle() != null) {
            // The style's factory gives each slot its own lights actor.
            mAdditionalLights = style.getLabelStyle().create();

            // Same rotated pivot as the roof detail, with no downward shift. That earlier effect
            // has already copied its values out of tempVector.
            Vector2 tempOffset = tempVector;
            tempOffset.set(px - mCurrentVehicle.getIndex() - mCurrentVehicle.getCount(), 0);
            tempOffset.rotate(mLogicEffect.getRotation());

            mAdditionalLights.setOrigin(tempOffset.x, tempOffset.y); // Set to pivot only
            mAdditionalLights.setRotation(mLogicEffect.getRotation());
            mAdditionalLights.setPosition(x - mAdditionalLights.getOriginX(), y - mAdditionalLights.getOriginY());
        } else {
            mAdditionalLights = null;
        }
    }

    /**
     * Writes the keys link reads. "sc", "fc" and "fcb" are left out when unset, so a new slot
     * linked from this map falls back to a random model and no forced colour.
     */
    @Override
    public void restore(TypedMap model) {
        super.restore(model);
        model.putLogged("a", mLogicEffect.getRotation());
        model.putLogged("c", mChance);
        if (mUsesSpecificVehicle) {
            model.putLogged("sc", mSpecificVehicle.getId());
        }

        if (mForcedColor != null) {
            model.putLogged("fc", mForcedColor.getId());
        }
        if (mForcedColorB != null) {
            model.putLogged("fcb", mForcedColorB.getId());
        }
    }

    /**
     * Sizes an image to its region without touching origin, rotation, position or colour.
     */
    protected Image prepareSimpleImage(Image mImage, TextureRegionDrawable image) {
        mImage = mImage == null ? new Image() : mImage;

        mImage.setDrawable(image);
        mImage.setSize(image.getRegion().getRegionWidth(), image.getRegion().getRegionHeight());
        return mImage;
    }

    public ToggleActor getAdditionalLights() {
        return mAdditionalLights;
    }

    public ColorEntry getForcedColor() {
        return mForcedColor;
    }

    public ColorEntry getForcedColorB() {
        return mForcedColorB;
    }

    protected void drawExtras(DrawContext context) {
        // Nothing
    }

    public float getChance() {
        return mChance;
    }

    public RoadType getSpecificVehicle() {
        return mSpecificVehicle;
    }

    public boolean isUsesSpecificVehicle() {
        return mUsesSpecificVehicle;
    }

    /**
     * True only after a successful roll in the current play session.
     */
    public boolean hasVehicle() {
        return mHasVehicle;
    }

    /**
     * Passes the layer value to the roof detail only while playing.
     */
    @Override
    public void setDepth(float layer) {
        if (mPlay) {
            if (mRoofDetail != null) mRoofDetail.update(layer);
        }
    }

    /**
     * Re-centres the marker on the slot and makes the bounds a 100 by 100 box centred there: a
     * slot at (200, 80) gives (150, 30, 100, 100).
     */
    @Override
    public void reset() {
        super.reset();

        mAngleVector.updatePosition();

        mLogicEffect.setPosition(getX() - mLogicEffect.getOriginX(), getY() - mLogicEffect.getOriginY());
        this.mBoundingBox.setBounds(getX() - 50, getY() - 50, 100, 100);
    }

    /**
     * Sets the slot angle in degrees. Prepared layers pick it up only at the next setupVehicle.
     */
    public void setEffectRotation(float angle) {
        mLogicEffect.setRotation(angle);
    }

    public void setForcedColor(ColorEntry forcedColor) {
        mForcedColor = forcedColor;
    }

    public void setForcedColorB(ColorEntry forcedColorB) {
        mForcedColorB = forcedColorB;
    }

    /**
     * Not clamped; any value of 1 or more always spawns in setPlaying.
     */
    public void setChance(float chance) {
        mChance = chance;
    }

    /**
     * Null switches to random picks and restores the marker's region size. Otherwise the marker is
     * sized to the model's padding and row plus 2, so 30 by 14 gives 32 by 16. The origin is then
     * re-centred and reset moves the marker.
     */
    public void setSpecificVehicle(RoadType vehicle) {
        mSpecificVehicle = vehicle;
        mUsesSpecificVehicle = mSpecificVehicle != null;
        if (mSpecificVehicle == null) {
            mLogicEffect.setSize(GameAssets.getInstance().logicMarkerRegion.getRegionWidth(), GameAssets.getInstance().logicMarkerRegion.getRegionHeight());
        } else {
            mLogicEffect.setSize(vehicle.getJunction().getPadding() + 2, vehicle.getJunction().getRow() + 2);
        }
        mLogicEffect.setOrigin(mLogicEffect.getWidth() / 2, mLogicEffect.getHeight() / 2);
        reset();
    }

    // ------------------------------------------------------------------- [ CONSTRUCTION ] ------------------------------------------------------------------------

    public RandomVehicleSlot(ExtraContext context) {
        super(context);
        // The marker pivots at its centre, so rotating it turns it in place.
        mLogicEffect.setOrigin(mLogicEffect.getWidth() / 2, mLogicEffect.getHeight() / 2);
        mLogicEffect.setColor(Color.RED);
        // The handle must exist before setExtraPoints registers it. Its callback receives radians,
        // and the marker rotation is kept in degrees.
        mAngleVector = new DirectionIndicator(this) {
            private static final long serialVersionUID = 1L;

            @Override
            protected void onAngleChanged(float radians) {
                mLogicEffect.rotateBy((float) Math.toDegrees(radians));
            }
        };

        setEditorPoints(this);
        setExtraPoints(mAngleVector);
        setRenderMask(6);

    }

}
