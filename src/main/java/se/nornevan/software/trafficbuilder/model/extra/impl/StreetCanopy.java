/*
 * Models a street canopy element whose textures, height and ground footprint are all chosen by an
 * integer type and a width, with flip and pole flags changing the details. configure turns type,
 * width and the flags into texture regions, a height, and four footprint corners placed at the
 * element's position and rotated by its angle. refreshShadows then builds roof, wall, cable and
 * pole geometry from those corners into vertex buffers. drawBody, drawSideBody and onDragEnd draw
 * from those buffers, using side tints that computeShadows derives from the weather. link and
 * restore read and write type, width, angle and flags under the same short keys, so a saved
 * element rebuilds itself through configure.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import app.assets.GameAssets;
import app.trafficlight.Palette;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import app.ingame.MeshDrawer;
import colors.ColorEntry;
import app.collect2.StrictMap;
import app.collect2.TypedMap;
import app.traffic.DrawContext;
import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;

/**
 * A street canopy
 */
public class StreetCanopy extends CornerShadowBody {

    /** Reusable vector for the direction between the poles */
    private static final Vector2 tempDirection = new Vector2();

    /** White color entry */
    private static final ColorEntry whiteEntry = new ColorEntry(Color.WHITE, 0);

    /** Texture region for the shadow of the first side */
    private TextureRegion mShadowSide1;

    /** Texture region for the shadow of the second side */
    private TextureRegion mShadowSide2;

    /**
     * Tint for the first wall. computeShadows brightens white by the side-one shadow value into
     * it, and drawSideBody applies it unless the glowing texture is currently shown.
     */
    private Color mSide1Color = new Color();
    /**
     * Tint for the second wall, filled from the side-two shadow value. It is used only in the
     * drawSideBody branch that draws both walls.
     */
    private Color mSide2Color = new Color();

    /** Top/roof vertices */
    private final float[] mVertsRoof = MeshDrawer.newBatchBuffer();

    /** Wall vertices */
    private final float[] mVertsWall1 = MeshDrawer.newBatchBuffer();

    /** Wall vertices */
    private final float[] mVertsWall2 = MeshDrawer.newBatchBuffer();

    /** The position of the first pole */
    private final Vector2 mPolePos1 = new Vector2();

    /** The position of the second pole */
    private final Vector2 mPolePos2 = new Vector2();

    /** How many extra poles we are rendering */
    private int mExtraPoles = 0;

    /** The height of the body */
    private float mHeight;

    /** If we should draw the pole, or not */
    private boolean mRenderPole;

    /** If the shadow at all should be enabled */
    private boolean mRenderShadow;

    /** Texture region of first side */
    private final TextureRegion mTextureSide1 = new TextureRegion(GameAssets.getInstance().canopySheet);

    /** Texture region of second side */
    private final TextureRegion mTextureSide2 = new TextureRegion(GameAssets.getInstance().canopySheet);

    /** Texture region of the top */
    private final TextureRegion mTextureTop = new TextureRegion(GameAssets.getInstance().canopySheet);

    /** Texture region of the back side */
    private final TextureRegion mTextureBack = new TextureRegion(GameAssets.getInstance().canopySheet);

    /** The style/type of the canopy */
    private int mType = -1;

    /** The width of the canopy */
    private int mWidth = -1;

    /** If the canopy is flipped */
    private boolean mFlip = false;

    /** If we should draw the pole */
    private boolean mPole = true;

    /** The height of the bottom edge above the floor */
    private float mHeightAboveFloor;

    /** If the side texture glows */
    private boolean mGlowingTexture;

    /** If the glowing side is currently shown */
    private boolean mGlowingCurrently;

    /** If the second side should be drawn before the first */
    private boolean mDrawSideFirst;

    /** If the pole is drawn above the first side */
    private boolean mPoleAbove;

    /**
     * configure(1, 1) runs before the editor and extra points are registered, so a new canopy
     * already has corners, height and textures as type 1, width 1. It stays that way until link,
     * onLinked, setType or setWidth configure it again.
     */
    public StreetCanopy(ExtraContext context) {
        super(context);
        configure(1, 1);
        setEditorPoints(this);
        setExtraPoints(mAngleRotationVector);
        setRenderMask(12);
    }

    /**
     * Rebuilds all type-dependent state: it resets defaults, picks textures, height and footprint
     * for the type group, then moves the corners to the position and rotates them. It reads mFlip
     * and mPole, so those flags must be set before it runs, as link and onLinked do. A type with
     * no case keeps the texture regions and height of the previous configuration.
     */
    private void configure(int type, int width) {
        // These assignments copy references, not regions. mShadowSide1 is the same TextureRegion
        // object as mTextureSide2, so every later setRegion on mTextureSide2 also changes this
        // shadow. Groups that need a different shadow reassign the reference instead.
        mShadowSide1 = mTextureSide2;
        mShadowSide2 = mTextureSide1;
        // The forced shadow side follows the flip flag: 3 when flipped, 1 otherwise. This is why
        // setFlip must come before configure.
        mForcedShadowSide1 = mFlip ? 3 : 1;
        mForcedShadowSide2 = 2;
        mForcedTopShadow = true;
        // Pole, shadow, glow and floor-gap settings are reset on every call. Otherwise switching
        // from a pole type to a plain canopy would keep the old pole and glow state.
        mHeightAboveFloor = 0;
        mRenderPole = false;
        mRenderShadow = true;
        mGlowingTexture = false;

        // mType is stored before the switch because the nested switches read this.mType, not the
        // parameter.
        mType = type;
        mWidth = width;
        // Length of the base for the pole mounted types
        float poleBaseLength = 14;
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 72:
            case 76:
            case 77:
            case 78:
            case 79: {
                // The region grows leftward with width so its right edge stays at 565. Width 1
                // gives regionWidth 27 and regionX 538; width 2 gives 51 and 514.
                int regionWidth = 24 * mWidth + 3;
                int regionX = 565 - regionWidth;
                mTextureSide2.setRegion(GameAssets.getInstance().canopySheet);
                mTextureTop.setRegion(regionX, 435, regionWidth, 3);
                mTextureBack.setRegion(regionX, 494, regionWidth, 16);
                // TextureRegion.flip toggles the current state. setRegion(x, y, w, h) recomputes
                // the texture coordinates and drops earlier flips, which is why cases 72, 76 and
                // 77 flip mTextureBack again after replacing it.
                mTextureBack.flip(!mFlip, true);
                mTextureTop.flip(mFlip, true);
                switch (this.mType) {
                    case 1:
                        mTextureSide1.setRegion(regionX, 440, regionWidth, 16);
                        break;
                    case 2:
                        mTextureSide1.setRegion(regionX, 458, regionWidth, 16);
                        break;
                    case 3:
                        mTextureSide1.setRegion(regionX, 476, regionWidth, 16);
                        break;
                    case 72:
                        mTextureSide1.setRegion(regionX, 417, regionWidth, 16);
                        mTextureBack.setRegion(regionX, 417, regionWidth, 16);
                        mTextureBack.flip(!mFlip, true);
                        break;
                    case 76:
                    case 77:
                        // For types 76 and 77 regionWidth is narrowed to 24 * width + 1, and the
                        // baseLength below uses this narrower value. mTextureSide2 becomes a fixed
                        // narrow region, and because mShadowSide1 shares that object, the side-one
                        // shadow changes with it.
                        regionWidth = 24 * mWidth + 1;
                        mTextureSide2.setRegion(462, 417, 5, 16);
                        mTextureSide2.flip(false, true);
                        mTextureTop.setRegion(543 - regionWidth, 435, regionWidth, 3);
                        mTextureSide1.setRegion(543 - regionWidth, 417, regionWidth, 16);
                        mTextureBack.setRegion(543 - regionWidth, 417, regionWidth, 16);
                        mTextureBack.flip(!mFlip, true);
                        mTextureTop.flip(mFlip, true);
                        break;
                }
                // This flip comes after the inner switch so it applies to whichever side region
                // the sub-type selected.
                mTextureSide1.flip(!mFlip, true);
                // Heights
                if (this.mType == 78 || this.mType == 79) {
                    mHeight = 14;
                } else {
                    mHeight = 16;
                }
                // Compute collision base
                float baseLength = regionWidth / (2 / 3f);
                mCorner1.set(-baseLength / 2f, -1.5f);
                mCorner2.set(baseLength / 2f, -1.5f);
                mCorner3.set(baseLength / 2f, 1.5f);
                mCorner4.set(-baseLength / 2f, 1.5f);
                break;
            }
            case 6:
            case 7:
            case 8: {
                // Width 1 gives regionWidth 39 and baseLength 58.5, so the corners lie at x
                // ±29.25. This group starts at a fixed x of 428 and grows rightward.
                int regionWidth = 24 * mWidth + 15;
                mTextureSide2.setRegion(GameAssets.getInstance().canopySheet);
                mTextureTop.setRegion(428, 435, regionWidth, 3);
                mTextureBack.setRegion(428, 494, regionWidth, 16);
                // The flip directions are the reverse of the first group's: back and side flip
                // horizontally with mFlip, while the top flips when not flipped.
                mTextureBack.flip(mFlip, true);
                mTextureTop.flip(!mFlip, true);
                switch (this.mType) {
                    case 6:
                        mTextureSide1.setRegion(428, 440, regionWidth, 16);
                        break;
                    case 7:
                        mTextureSide1.setRegion(428, 458, regionWidth, 16);
                        break;
                    case 8:
                        mTextureSide1.setRegion(428, 476, regionWidth, 16);
                        break;
                }
                mTextureSide1.flip(mFlip, true);
                // Heights
                mHeight = 16;
                float baseLength = regionWidth / (2 / 3f);
                mCorner1.set(-baseLength / 2f, -1.5f);
                mCorner2.set(baseLength / 2f, -1.5f);
                mCorner3.set(baseLength / 2f, 1.5f);
                mCorner4.set(-baseLength / 2f, 1.5f);
                break;
            }
            case 4:
            case 5:
                // Types 4 and 5 use a fixed 21 by 13 side region, height 13 and a 28 by 3
                // footprint, so width has no effect on them.
                mTextureSide2.setRegion(GameAssets.getInstance().blank);
                mTextureTop.setRegion(GameAssets.getInstance().topType4);
                mTextureBack.setRegion(GameAssets.getInstance().backType4);
                switch (this.mType) {
                    case 4:
                        mTextureSide1.setRegion(566, 479, 21, 13);
                        break;
                    case 5:
                        mTextureSide1.setRegion(566, 464, 21, 13);
                        break;
                }
                mTextureSide1.flip(!mFlip, true);
                mHeight = 13;
                mCorner1.set(-14, -1.5f);
                mCorner2.set(14, -1.5f);
                mCorner3.set(14, 1.5f);
                mCorner4.set(-14, 1.5f);
                break;
            case 9:
            case 10:
                // Types 9 and 10 share the fixed footprint and height of types 4 and 5, but have a
                // blank top, so the roof quad draws nothing visible.
                mTextureSide2.setRegion(GameAssets.getInstance().blank);
                mTextureTop.setRegion(GameAssets.getInstance().blank);
                mTextureBack.setRegion(GameAssets.getInstance().backType9);
                switch (this.mType) {
                    case 9:
                        mTextureSide1.setRegion(589, 483, 21, 13);
                        break;
                    case 10:
                        mTextureSide1.setRegion(589, 469, 21, 13);
                        break;
                }
                mTextureSide1.flip(!mFlip, true);
                mHeight = 13;
                mCorner1.set(-14, -1.5f);
                mCorner2.set(14, -1.5f);
                mCorner3.set(14, 1.5f);
                mCorner4.set(-14, 1.5f);
                break;
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                // Types 11 to 16 have an 8 by 1 footprint and height 9, a blank side-one shadow
                // and no forced top shadow. Their side region is not flipped here.
                mTextureSide2.setRegion(GameAssets.getInstance().blank);
                mTextureTop.setRegion(GameAssets.getInstance().topType11);
                mTextureBack.setRegion(GameAssets.getInstance().backType11);
                switch (this.mType) {
                    case 11:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType11);
                        break;
                    case 12:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType12);
                        break;
                    case 13:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType13);
                        break;
                    case 14:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType14);
                        break;
                    case 15:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType15);
                        break;
                    case 16:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType16);
                        break;
                }
                // Heights
                mHeight = 9;
                mCorner1.set(-4, -0.5f);
                mCorner2.set(4, -0.5f);
                mCorner3.set(4, 0.5f);
                mCorner4.set(-4, 0.5f);
                mShadowSide1 = GameAssets.getInstance().blank;
                mForcedTopShadow = false;
                break;
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 46:
            case 47:
            case 48:
            case 49:
            case 50:
            case 51:
            case 52:
            case 53:
            case 54:
            case 55:
            case 56:
            case 57:
            case 58:
            case 59:
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
            case 65:
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
            case 73:
            case 74:
            case 75:
            case 80:
            case 81:
            case 82:
            case 83:
                mTextureSide2.setRegion(GameAssets.getInstance().blank);
                mTextureTop.setRegion(GameAssets.getInstance().blank);
                // In this group, pole drawing and the outer shadow both follow mPole. Without a
                // pole, drawSideBody draws only the walls and onDragEnd draws no shadow.
                mRenderPole = mPole;
                mRenderShadow = mPole;
                // The default pole sign sits with its bottom edge 8 above the floor and a total
                // height of 6 + 8 = 14. refreshShadows spans the walls from mHeightAboveFloor up
                // to mHeight.
                mHeightAboveFloor = 8;
                mHeight = 6;
                mHeight += mHeightAboveFloor;
                // Side texture of the type
                switch (this.mType) {
                    case 17:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType17);
                        break;
                    case 18:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType18);
                        break;
                    case 19:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType19);
                        break;
                    case 20:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType20);
                        break;
                    case 21:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType21);
                        break;
                    case 22:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType22);
                        break;
                    case 24:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType24);
                        break;
                    case 25:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType25);
                        break;
                    case 26:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType26);
                        break;
                    case 28:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType28);
                        break;
                    case 29:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType29);
                        break;
                    case 30:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType30);
                        break;
                    case 31:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType31);
                        break;
                    case 32:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType32);
                        break;
                    case 33:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType33);
                        break;
                    case 35:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType35);
                        break;
                    case 36:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType36);
                        break;
                    case 37:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType37);
                        break;
                    case 38:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType38);
                        break;
                    case 39:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType39);
                        break;
                    case 40:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType40);
                        break;
                    case 41:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType41);
                        break;
                    case 42:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType42);
                        break;
                    case 43:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType43);
                        break;
                    case 44:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType44);
                        break;
                    case 45:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType45);
                        break;
                    case 46:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType46);
                        break;
                    case 47:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType47);
                        break;
                    case 48:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType48);
                        break;
                    case 49:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType49);
                        break;
                    case 50:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType50);
                        break;
                    case 51:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType51);
                        break;
                    case 52:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType52);
                        break;
                    case 53:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType53);
                        break;
                    case 54:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType54);
                        break;
                    case 55:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType55);
                        break;
                    case 56:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType56);
                        break;
                    case 57:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType57);
                        break;
                    case 58:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType58);
                        break;
                    case 59:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType59);
                        break;
                    case 60:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType60);
                        break;
                    case 61:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType61);
                        break;
                    case 62:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType62);
                        break;
                    case 63:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType63);
                        break;
                    case 64:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType64);
                        break;
                    case 65:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType65);
                        break;
                    case 66:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType66);
                        break;
                    case 67:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType67);
                        break;
                    case 68:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType68);
                        break;
                    case 69:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType69);
                        break;
                    case 70:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType70);
                        break;
                    case 71:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType71);
                        break;
                    case 73:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType73);
                        break;
                    case 74:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType74);
                        break;
                    case 75:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType75);
                        break;
                    case 82:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType82);
                        break;
                    case 83:
                        mTextureSide1.setRegion(GameAssets.getInstance().sideType83);
                        break;
                }
                // Back texture, shadow and heights of the type group
                switch (this.mType) {
                    case 17:
                        mTextureBack.setRegion(GameAssets.getInstance().backType17);
                        mShadowSide2 = GameAssets.getInstance().shadowType17;
                        break;
                    case 18:
                        mTextureBack.setRegion(GameAssets.getInstance().backType18);
                        mShadowSide2 = GameAssets.getInstance().shadowType18;
                        break;
                    case 19:
                    case 28:
                    case 30:
                    case 33:
                    case 37:
                    case 53:
                    case 68:
                        mTextureBack.setRegion(GameAssets.getInstance().backType19);
                        mShadowSide2 = GameAssets.getInstance().shadowType19;
                        break;
                    case 20:
                    case 22:
                    case 24:
                    case 25:
                    case 26:
                    case 31:
                    case 46:
                    case 59:
                    case 60:
                    case 61:
                    case 62:
                    case 63:
                    case 64:
                    case 65:
                        mTextureBack.setRegion(GameAssets.getInstance().backType20);
                        mShadowSide2 = GameAssets.getInstance().shadowType20;
                        break;
                    case 21:
                    case 32:
                    case 35:
                    case 36:
                    case 43:
                    case 45:
                    case 51:
                    case 52:
                    case 66:
                    case 73:
                        mTextureBack.setRegion(GameAssets.getInstance().backType21);
                        mShadowSide2 = GameAssets.getInstance().shadowType21;
                        break;
                    case 29:
                    case 41:
                    case 42:
                    case 44:
                    case 67:
                    case 82:
                    case 83:
                        mTextureBack.setRegion(GameAssets.getInstance().backType29);
                        mShadowSide2 = GameAssets.getInstance().shadowType29;
                        break;
                    case 38:
                    case 39:
                    case 40:
                    case 47:
                    case 48:
                    case 54:
                    case 55:
                    case 56:
                    case 57:
                    case 58:
                    case 74:
                    case 75:
                        mTextureBack.setRegion(GameAssets.getInstance().backType38);
                        mShadowSide2 = GameAssets.getInstance().shadowType38;
                        // Bottom edge 3 above the floor and total height 11, so the walls are 8
                        // tall.
                        mHeightAboveFloor = 3;
                        mHeight = 3 + 8;
                        break;
                    case 49:
                    case 50:
                        mTextureBack.setRegion(GameAssets.getInstance().backType38);
                        mShadowSide2 = GameAssets.getInstance().sideType49;
                        // Bottom edge 1 above the floor and total height 7. The footprint shrinks
                        // from 14 to 5, giving corners at x ±2.5. The side-two shadow reuses the
                        // type 49 side texture.
                        mHeightAboveFloor = 1;
                        mHeight = 1 + 6;
                        poleBaseLength = 5;
                        break;
                    case 69:
                    case 70:
                    case 71:
                        mTextureBack.setRegion(GameAssets.getInstance().backType19);
                        mShadowSide2 = GameAssets.getInstance().shadowType19;
                        // Marks the side as glowing. refreshShadows turns this into
                        // mGlowingCurrently only while the front faces forward (angle >= 0), and
                        // drawSideBody then draws that wall in plain white instead of the shadow
                        // tint.
                        mGlowingTexture = true;
                        break;
                    case 81:
                        // Type 81 gets no back or shadow region here and keeps a height of 14, the
                        // same as the group default.
                        mHeight = 14;
                        break;
                }
                // With the default base length of 14, the pole footprint spans x ±7 and y ±0.5.
                mCorner1.set(-poleBaseLength / 2f, -0.5f);
                mCorner2.set(poleBaseLength / 2f, -0.5f);
                mCorner3.set(poleBaseLength / 2f, 0.5f);
                mCorner4.set(-poleBaseLength / 2f, 0.5f);
                mShadowSide1 = GameAssets.getInstance().blank;
                mForcedTopShadow = false;
                // This group flips the side only horizontally, unlike the other groups, which also
                // flip vertically.
                mTextureSide1.flip(!mFlip, false);
                break;
        }
        // Corners are built around the origin, so they are shifted by the position first and then
        // rotated. The rotation is the angle in radians minus a quarter turn: 90° gives 0, and
        // 180° gives π/2.
        for (int i = 0; i < mCorners.length; i++) {
            mCorners[i].add(getX(), getY());
        }
        rotateCorners((float) Math.toRadians(mAngleRotationVector.getAngle()) - MathUtils.PI / 2f);
    }

    @Override
    protected void drawBody(DrawContext context) {
        context.setTintedColor(whiteEntry.getColor());
        MeshDrawer.drawVerticesShifted(context.getBatch(), 0, 0, mVertsRoof, mTextureTop);
    }

    /**
     * When linked to another canopy, it copies that canopy's angle, pole and flip flags, then
     * configures with its type and width. Other element types get only the superclass handling.
     */
    @Override
    public void onLinked(TrafficElement trafficElement) {
        super.onLinked(trafficElement);
        if (trafficElement instanceof StreetCanopy) {
            // Copy data.
            StreetCanopy link = (StreetCanopy) trafficElement;
            this.mAngleRotationVector.aimAt(link.mAngleRotationVector.getAngle());
            this.mAngleRotationVector.reset();
            this.setPole(link.isPole());
            this.setFlip(link.isFlip());
            // configure runs last because it reads the flip and pole flags just copied.
            this.configure(link.getType2(), link.getWidth());
        }
    }

    /**
     * Corners are not saved one by one. link rebuilds them through configure from the stored type,
     * width and angle.
     */
    @Override
    protected void saveCorner(int i, Vector2 vector2, TypedMap propertyMap) {

    }

    /**
     * After the superclass computes the side shadow values, each side tint is produced by passing
     * white and that value minus 0.05 to Palette.brightenColorInto. For example, a side shadow of
     * 0.3 is passed as 0.25.
     */
    @Override
    protected void computeShadows(WeatherEffect weatherEffect) {
        super.computeShadows(weatherEffect);
        Palette.brightenColorInto(whiteEntry.getColor(), mSide1Shadow - 0.05f, mSide1Color);
        Palette.brightenColorInto(whiteEntry.getColor(), mSide2Shadow - 0.05f, mSide2Color);
    }

    /**
     * Returns the current type; onLinked reads it from the source canopy.
     */
    public int getType2() {
        return mType;
    }

    public int getWidth() {
        return mWidth;
    }

    public boolean isFlip() {
        return mFlip;
    }

    public boolean isPole() {
        return mPole;
    }

    /**
     * Returns this object as a Vector2, which compiles only because the class descends from
     * Vector2. It updates the rotation vector but does not call configure.
     */
    public Vector2 setAngle(float angle) {
        mAngleRotationVector.setAngle(angle);
        mAngleRotationVector.reset();
        return this;
    }

    /**
     * Only stores the flag. Corners, textures and the forced shadow side reflect it after the next
     * configure, for example through setType or setWidth.
     */
    public void setFlip(boolean flip) {
        this.mFlip = flip;
    }

    /**
     * Only stores the flag. mRenderPole and mRenderShadow copy it the next time configure handles
     * a pole-group type.
     */
    public void setPole(boolean pole) {
        this.mPole = pole;
    }

    /**
     * Keeps the current width. Width affects only the groups that derive regionWidth from it:
     * types 1–3, 72 and 76–79, and types 6–8.
     */
    public void setType(int type) {
        configure(type, mWidth);
    }

    /**
     * Keeps the current type and rebuilds corners and textures for the new width.
     */
    public void setWidth(int width) {
        configure(mType, width);
    }

    @Override
    public void onDrag(DrawContext context) {
        drawBlock(context);
    }

    /**
     * After updating the shadow, the outer shadow is drawn only when mRenderShadow is set and the
     * context is in its outer shadow pass. Types 80 and 81 draw the pole region as a strip mHeight
     * times the scale long. Types 78 and 79 reuse the cable vertices, and every other type uses
     * drawShadowPass.
     */
    @Override
    public void onDragEnd(DrawContext context) {
        updateShadow(context);
        if (mRenderShadow && context.isOuterShadow()) {

            context.applyOuterShadowColor();
            if (mType == 80) {
                // Type 80's shadow strip is 1 thick, starting one unit below the position. Type
                // 81's is as thick as the pole region is wide, starting two units below.
                context.getBatch().draw(GameAssets.getInstance().pole, x, y - 1, mHeight * context.getEnvironment().getScale(), 1);
            } else if (mType == 81) {
                TextureRegion region = GameAssets.getInstance().pole;
                context.getBatch().draw(region, x, y - 2, mHeight * context.getEnvironment().getScale(), region.getRegionWidth());
            } else if (mType != 78 && mType != 79) {
                drawShadowPass(context, false);
            } else {
                // Shifts the cable vertices by mHeight times the environment scale and by mHeight,
                // drawing the cable's own geometry again as its shadow.
                MeshDrawer.drawVerticesShifted(context.getBatch(), mHeight * context.getEnvironment().getScale(), mHeight, mVertsRoof, mTextureTop);
            }

            // Pole shadows come after the main shadow, one for each pole position computed by
            // refreshShadows. mExtraPoles is 0, 1 or 2.
            if(mExtraPoles >= 1){
                float offset = 1;
                TextureRegion region = GameAssets.getInstance().pole;
                context.getBatch().draw(region, mPolePos1.x, mPolePos1.y - offset, mHeight * context.getEnvironment().getScale(), region.getRegionWidth());
                if(mExtraPoles >= 2){
                    context.getBatch().draw(region, mPolePos2.x, mPolePos2.y - offset, mHeight * context.getEnvironment().getScale(), region.getRegionWidth());
                }
            }
        }
    }

    /**
     * Flip and pole are read before configure because configure uses them. A missing key keeps the
     * current value, and a missing angle counts as 0°, which rotates by minus a quarter turn. The
     * stored angle is in degrees and gets the same quarter-turn offset configure applies.
     */
    @Override
    public void link(StrictMap context, TypedMap entry) {
        super.link(context, entry);
        mFlip = entry.getBoolean("m", mFlip);
        mPole = entry.getBoolean("p", mPole);
        float radians = (float) Math.toRadians(entry.getFloat("an", 0f));
        mAngleRotationVector.rotateRad(radians - MathUtils.PI / 2f);
        mAngleRotationVector.reset();
        configure(entry.getInt("st", mType), entry.getInt("sw", mWidth));
    }

    /**
     * Writes the same keys link reads: "an" for the angle, "st" for the type, "sw" for the width,
     * "m" for flip and "p" for pole.
     */
    @Override
    public void restore(TypedMap entry) {
        super.restore(entry);
        entry.put("an", mAngleRotationVector.getAngle());
        entry.put("st", mType);
        entry.put("sw", mWidth);
        entry.put("m", mFlip);
        entry.put("p", mPole);
    }

    /**
     * Nothing is loaded per corner, because link's call to configure recomputes all four corners.
     */
    @Override
    protected void loadCorner(int i, Vector2 vector2, TypedMap propertyMap) {

    }

    /**
     * Recomputes pole positions, then fills either the cable strip (types 78 and 79) or the roof
     * and two wall quads. The draw methods read only these buffers and flags, so this must run
     * after configure before drawing matches a new type.
     */
    @Override
    protected void refreshShadows() {
        super.refreshShadows();
        // Recompute poles
        if (mType == 76 || mType == 77 || mType == 78 || mType == 79) {
            Corner corner1;
            Vector2 corner2;
            Corner corner3;
            Vector2 corner4;
            // Flipping picks the opposite pairs of corners, so the poles move to the other end of
            // the footprint.
            if (mFlip) {
                corner1 = mCorner4;
                corner2 = mCorner1;
                corner3 = mCorner2;
                corner4 = mCorner3;
            } else {
                corner1 = mCorner2;
                corner2 = mCorner3;
                corner3 = mCorner4;
                corner4 = mCorner1;
            }
            // With h = (corner1 − corner2) / 2, the pole sits at corner2 + h + (h.y, −h.x), the
            // edge midpoint pushed inward by a quarter-turned half edge. Example: corner2 (0, 0)
            // and corner1 (0, 3) give h = (0, 1.5) and a pole at (1.5, 1.5).
            mPolePos1.set(corner1).sub(corner2).scl(0.5f);
            mPolePos1.set(
                    corner2.x + mPolePos1.x + mPolePos1.y,
                    corner2.y + mPolePos1.y - mPolePos1.x
            );

            // The second pole comes from the other corner pair by the same formula.
            mPolePos2.set(corner3).sub(corner4).scl(0.5f);
            mPolePos2.set(
                    corner4.x + mPolePos2.x + mPolePos2.y,
                    corner4.y + mPolePos2.y - mPolePos2.x
            );
            if(mType == 77 || mType == 79){
                mExtraPoles = 2;
            }else{
                mExtraPoles = 1;
            }
        }else{
            mExtraPoles = 0;
        }
        // For cable types, the unit direction from pole 2 to pole 1 extends the line one unit past
        // each pole. The line is raised by mHeight and written 2 wide into mVertsRoof. The early
        // return leaves the wall buffers and draw-order flags as they were; drawSideBody stops
        // after the poles for these types.
        if (mType == 78 || mType == 79) {
            tempDirection.set(mPolePos1).sub(mPolePos2).setLength(1);
            MeshDrawer.fillLine(Color.WHITE, mPolePos1.x + tempDirection.x, mPolePos1.y - mHeight + tempDirection.y,
                    mPolePos2.x - tempDirection.x, mPolePos2.y - mHeight - tempDirection.y,
                    2, GameAssets.getInstance().cable, mVertsRoof);
            return;
        }
        // The roof sits at full height, while the walls run from the floor gap up to that height.
        // For the default pole type this means y − 8 to y − 14 relative to the corners.
        float height = getShadowHeight();
        float offset = mHeightAboveFloor;
        MeshDrawer.fillQuad(Color.WHITE, mTextureTop, mVertsRoof,
                mCorner1.x, mCorner1.y - height,
                mCorner2.x, mCorner2.y - height,
                mCorner3.x, mCorner3.y - height,
                mCorner4.x, mCorner4.y - height
        );
        // The two sides
        float rot = mAngleRotationVector.getAngle();
        // A negative rotation shows the back texture on wall one instead of the front side
        // texture.
        TextureRegion textureSide = rot < 0 ? mTextureBack : mTextureSide1;
        MeshDrawer.fillQuad(Color.WHITE, textureSide, mVertsWall1,
                mCorner3.x, mCorner3.y - offset,
                mCorner4.x, mCorner4.y - offset,
                mCorner4.x, mCorner4.y - height,
                mCorner3.x, mCorner3.y - height
        );
        // The glow applies only while the front side is showing.
        mGlowingCurrently = rot >= 0 && mGlowingTexture;
        textureSide = mTextureSide2;
        // The flip flag chooses which edge wall two stands on: corners 1–4 when flipped, 3–2
        // otherwise.
        if(mFlip){
            MeshDrawer.fillQuad(Color.WHITE, textureSide, mVertsWall2,
                    mCorner1.x, mCorner1.y - offset,
                    mCorner4.x, mCorner4.y - offset,
                    mCorner4.x, mCorner4.y - height,
                    mCorner1.x, mCorner1.y - height
            );
        }else{
            MeshDrawer.fillQuad(Color.WHITE, textureSide, mVertsWall2,
                    mCorner3.x, mCorner3.y - offset,
                    mCorner2.x, mCorner2.y - offset,
                    mCorner2.x, mCorner2.y - height,
                    mCorner3.x, mCorner3.y - height
            );
        }
        // For angles strictly between 0 and 180, wall two is drawn before wall one. A negative
        // angle puts the pole after wall one, so it covers that wall.
        mDrawSideFirst = rot < 180 && rot > 0;
        mPoleAbove = rot < 0;
    }

    /**
     * This is the total height, including the gap above the floor, and refreshShadows lifts the
     * roof by it.
     */
    @Override
    public float getShadowHeight() {
        return mHeight;
    }

    @Override
    protected TextureRegion getShadowRegion1() {
        return mShadowSide1;
    }

    @Override
    protected TextureRegion getShadowRegion2() {
        return mShadowSide2;
    }

    @Override
    protected TextureRegion getShadowRegionTop() {
        return mTextureTop;
    }

    @Override
    protected boolean hasSideShadow() {
        return true;
    }

    /**
     * Poles are drawn first, each extending from mHeight above its base to one unit below it.
     * Types 78 and 79 then stop, since drawBody draws their cable from the roof buffer.
     */
    @Override
    protected void drawSideBody(DrawContext context) {


        if(mExtraPoles >= 1){
            float verticalOffset = 1;
            TextureRegion region = GameAssets.getInstance().pole;
            context.getBatch().draw(region, mPolePos1.x - 1, mPolePos1.y - mHeight, region.getRegionWidth(), mHeight + verticalOffset);
            if(mExtraPoles >= 2){
                context.getBatch().draw(region, mPolePos2.x - 1, mPolePos2.y - mHeight, region.getRegionWidth(), mHeight + verticalOffset);
            }
        }
        if (mType ==78 || mType == 79) {
            return;
        }
        Batch batch;
        TextureRegion region;
        // Types 80 and 81 draw only an upright pole from y − height up to y, centred on x. Type
        // 80's pole is 1 wide and type 81's is 2 wide.
        if (mType == 80) {
            context.resetBaseColor();
            batch = context.getBatch();
            region = GameAssets.getInstance().pole;
            float x = this.x - 0.5f;
            float y = this.y - getShadowHeight();
            float width = 1;
            float height = getShadowHeight();
            batch.draw(region, x, y, width, height);
        }else if(mType == 81){
            context.resetBaseColor();
            batch = context.getBatch();
            region = GameAssets.getInstance().pole;
            float x = this.x - 1;
            float y = this.y - getShadowHeight();
            float width = 2;
            float height = getShadowHeight();
            batch.draw(region, x, y, width, height);
        } else  if (!mRenderPole) {
            if (mDrawSideFirst) {
                context.setTintedColor(mSide2Color);
                MeshDrawer.drawVerticesShifted(context.getBatch(), 0, 0, mVertsWall2, mTextureSide2);
                if(mGlowingCurrently){
                    context.getBatch().setColor(Color.WHITE);
                }else{
                    context.setTintedColor(mSide1Color);
                }
                MeshDrawer.drawVerticesShifted(context.getBatch(), 0, 0, mVertsWall1, mTextureSide1);
            } else {
                if(mGlowingCurrently){
                    context.getBatch().setColor(Color.WHITE);
                }else{
                    context.setTintedColor(mSide1Color);
                }
                MeshDrawer.drawVerticesShifted(context.getBatch(), 0, 0, mVertsWall1, mTextureSide1);
                context.setTintedColor(mSide2Color);
                MeshDrawer.drawVerticesShifted(context.getBatch(), 0, 0, mVertsWall2, mTextureSide2);
            }
        } else {
            if (!mPoleAbove) {
                context.resetBaseColor();
                context.getBatch().draw(GameAssets.getInstance().pole, x - 0.5f, y - getShadowHeight(), 1, getShadowHeight());
            }
            if(mGlowingCurrently){
                context.getBatch().setColor(Color.WHITE);
            }else{
                context.setTintedColor(mSide1Color);
            }
            MeshDrawer.drawVerticesShifted(context.getBatch(), 0, 0, mVertsWall1, mTextureSide1);
            if (mPoleAbove) {
                context.resetBaseColor();
                batch = context.getBatch();
                region = GameAssets.getInstance().pole;
                float x = this.x - 0.5f;
                float y = this.y - getShadowHeight();
                float width = 1;
                float height = getShadowHeight();
                batch.draw(region, x, y, width, height);
            }
        }
    }
}
