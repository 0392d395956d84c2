/*
 * Configures a Block3D box for a sign whose numeric type picks texture regions from the sign sheet
 * or from fixed tag assets, along with footprint, height and shadow sources; types 1–3 and 6–8
 * also scale with an integer width. applyTypeAndWidth is the one place where this state is
 * rebuilt, and the constructor, the type and width setters, loadState and attachTo all go through
 * it. updateVertices turns the resulting corners and height into roof and wall quads, which
 * renderRoof and renderSides draw with the colors applyEnvironment derives. Type, width, flip and
 * angle round-trip through the keys "st", "sw", "m" and "an".
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import se.ralnora.marcal.mixed.DefaultMap;
import se.ralnora.marcal.mixed.DynamicMap;
import se.nornevan.software.trafficbuilder.model.RenderContext;
import se.nornevan.software.trafficbuilder.model.environment.Environment;
import se.nornevan.software.trafficbuilder.model.extra.EffectWorldObject;
import se.nornevan.software.trafficbuilder.model.extra.ExtraEffectType;
import se.nornevan.software.trafficbuilder.model.logic.ColorUtil;
import se.nornevan.software.trafficbuilder.model.logic.EditorVector2;
import se.nornevan.software.trafficbuilder.model.style.ColorEntry;
import se.nornevan.software.trafficbuilder.view.render.MeshUtil;
import se.nornevan.software.trafficbuilder.view.render.assets.Assets;

/**
 * Represents a highway sign.
 */
public class HighwaySign extends Block3D {

    /**
     * Base color for the roof, and the color applyEnvironment shades into both side colors; it is
     * static, so every sign shares it.
     */
    private static final ColorEntry shadowStyle = new ColorEntry(Color.c, 0);

    /**
     * Set only by applyTypeAndWidth: 16 for the wide signs, 13 for fixed tags and 9 for small
     * tags.
     */
    private float mHeight;

    /**
     * Filled by applyEnvironment and used by renderSides for wall 1 and wall 2.
     */
    private Color mSide1Color = new Color();
    private Color mSide2Color = new Color();
    /**
     * Returned by getShadowSide1 and getShadowSide2. They are crossed, so side 1 casts with the
     * side 2 texture and side 2 with the side 1 texture, except on small tags, where side 1 uses
     * the tag side asset.
     */
    private TextureRegion mShadowSide1;
    private TextureRegion mShadowSide2;

    /**
     * Rebuilt by updateVertices and drawn by the render methods: one roof and two walls.
     */
    private final float[] mVertsRoof = MeshUtil.createQuad();
    private final float[] mVertsWall1 = MeshUtil.createQuad();
    private final float[] mVertsWall2 = MeshUtil.createQuad();

    /**
     * Each region starts as the whole sheet and is narrowed by applyTypeAndWidth.
     */
    private final TextureRegion mTextureSide1 = new TextureRegion(Assets.getInstance().highwaySignSheet);
    private final TextureRegion mTextureSide2 = new TextureRegion(Assets.getInstance().highwaySignSheet);
    private final TextureRegion mTextureTop = new TextureRegion(Assets.getInstance().highwaySignSheet);
    private final TextureRegion mTextureBack = new TextureRegion(Assets.getInstance().highwaySignSheet);

    /**
     * -1 matches no case until the constructor applies type 1 with width 1.
     */
    private int mType = -1;
    private int mWidth = -1;
    private boolean mFlip = false;

    public HighwaySign(ExtraEffectType ofType) {
        super(ofType);
        applyTypeAndWidth(1, 1);
        // The sign and its rotation vector are the two handles; the rotation vector's angle drives
        // setAngleRadians at the end of applyTypeAndWidth.
        setEditorPoints(new EditorVector2[] { this, mAngleRotationVector });
        setRenderMask(12);
    }

    // === TYPES ====
    public int getType() {
        return mType;
    }

    public void setType(int type) {
        // Rebuilds everything with the current width left unchanged.
        applyTypeAndWidth(type, mWidth);
    }

    // === WIDTHS ===
    public int getWidth() {
        return mWidth;
    }

    public void setWidth(int width) {
        // For the fixed-size types the width is stored but does not change the shape.
        applyTypeAndWidth(mType, width);
    }

    /**
     * Applies the given type and width to this sign and sets its corners.
     */
    private void applyTypeAndWidth(int type, int width) {
        // Shadow textures
        mShadowSide1 = mTextureSide2;
        mShadowSide2 = mTextureSide1;
        // mFlip is read here, so setFlip only takes effect on the next call of this method.
        mForcedShadowSide1 = mFlip ? 3 : 1;
        mForcedShadowSide2 = 2;
        mForcedTopShadow = true;
        this.mType = type;
        this.mWidth = width;
        float pixelWidth;
        switch (mType) {
        case 1: // Sign whose width follows mWidth
        case 2:
        case 3:
            // Worked example, type 1 with width 2: 2 * 24 + 3 = 51 pixels, so the regions start at
            // x 565 - 51 = 514 and end at x 565 on the sheet.
            pixelWidth = mWidth * 24 + 3;
            mTextureSide2.setRegion(Assets.getInstance().highwaySignSheet);

            mTextureTop.setRegion(565 - (int) pixelWidth, 435, (int) pixelWidth, 3);
            mTextureBack.setRegion(565 - (int) pixelWidth, 494, (int) pixelWidth, 16);
            // flip toggles the region's flip flags, and setRegion has just reset them, so the
            // result depends only on mFlip; the vertical flag is always set.
            mTextureBack.flip(!mFlip, true);

            mTextureTop.flip(mFlip, true);
            switch (mType) {
            case 1:
                // Types 1, 2 and 3 share the width and the top and back regions, and differ only
                // in the front row at y 440, 458 or 476.
                mTextureSide1.setRegion(565 - (int) pixelWidth, 440, (int) pixelWidth, 16);
                break;
            case 2:
                mTextureSide1.setRegion(565 - (int) pixelWidth, 458, (int) pixelWidth, 16);
                break;
            case 3:
                mTextureSide1.setRegion(565 - (int) pixelWidth, 476, (int) pixelWidth, 16);
                break;
            }
            mTextureSide1.flip(!mFlip, true);

            mHeight = 16;
            // Dividing by 0.6666667 scales texture pixels by 1.5: 51 becomes 76.5, so the corners
            // sit at x ±38.25 and y ±1.5.
            pixelWidth = pixelWidth / 0.6666667f;
            mCorner1.a(-pixelWidth / 2f, -3f / 2f);
            mCorner2.a(pixelWidth / 2f, -3f / 2f);
            mCorner3.a(pixelWidth / 2f, 3f / 2f);
            mCorner4.a(-pixelWidth / 2f, 3f / 2f);
            break;
        case 4: // Fixed size tag
        case 5:
            mTextureSide2.setRegion(Assets.getInstance().highwaySignTagSide);
            mTextureTop.setRegion(Assets.getInstance().highwaySignRoundTagTop);
            mTextureBack.setRegion(Assets.getInstance().highwaySignRoundTagBack);

            switch (mType) {
            case 4:
                mTextureSide1.setRegion(566, 479, 21, 13);
                break;
            case 5:
                mTextureSide1.setRegion(566, 464, 21, 13);
                break;
            }
            mTextureSide1.flip(!mFlip, true);

            // A fixed 28 by 3 footprint with height 13, so the stored width has no effect here.
            mHeight = 13;
            mCorner1.a(-28f / 2f, -3f / 2f);
            mCorner2.a(28f / 2f, -3f / 2f);
            mCorner3.a(28f / 2f, 3f / 2f);
            mCorner4.a(-28f / 2f, 3f / 2f);
            break;
        case 6: // Sign whose width follows mWidth
        case 7:
        case 8:

            // Same scheme as types 1–3, but anchored at x 428 on the sheet and 15 pixels wider:
            // width 2 gives 63 pixels and 94.5 world units. The back, top and front take the
            // opposite horizontal flips.
            pixelWidth = mWidth * 24 + 15;
            mTextureSide2.setRegion(Assets.getInstance().highwaySignSheet);

            mTextureTop.setRegion(428, 435, (int) pixelWidth, 3);
            mTextureBack.setRegion(428, 494, (int) pixelWidth, 16);
            mTextureBack.flip(mFlip, true);

            mTextureTop.flip(!mFlip, true);
            switch (mType) {
            case 6:
                mTextureSide1.setRegion(428, 440, (int) pixelWidth, 16);
                break;
            case 7:
                mTextureSide1.setRegion(428, 458, (int) pixelWidth, 16);
                break;
            case 8:
                mTextureSide1.setRegion(428, 476, (int) pixelWidth, 16);
                break;
            }
            mTextureSide1.flip(mFlip, true);

            mHeight = 16;
            pixelWidth = pixelWidth / 0.6666667f;
            mCorner1.a(-pixelWidth / 2f, -3f / 2f);
            mCorner2.a(pixelWidth / 2f, -3f / 2f);
            mCorner3.a(pixelWidth / 2f, 3f / 2f);
            mCorner4.a(-pixelWidth / 2f, 3f / 2f);
            break;
        case 9: // Fixed size tag
        case 10:
            mTextureSide2.setRegion(Assets.getInstance().highwaySignTagSide);
            mTextureTop.setRegion(Assets.getInstance().highwaySignTagSide);
            mTextureBack.setRegion(Assets.getInstance().highwaySignTagBack);

            switch (mType) {
            case 9:
                // Same fixed footprint as types 4–5; only the front row and the top and back
                // assets differ.
                mTextureSide1.setRegion(589, 483, 21, 13);
                break;
            case 10:
                mTextureSide1.setRegion(589, 469, 21, 13);
                break;
            }
            mTextureSide1.flip(!mFlip, true);

            mHeight = 13;
            mCorner1.a(-28f / 2f, -3f / 2f);
            mCorner2.a(28f / 2f, -3f / 2f);
            mCorner3.a(28f / 2f, 3f / 2f);
            mCorner4.a(-28f / 2f, 3f / 2f);
            break;
        case 11: // Small tag
        case 12:
        case 13:
        case 14:
        case 15:
        case 16:
            // Small tags take every region from a named asset, and their front is not flipped.
            mTextureSide2.setRegion(Assets.getInstance().highwaySignTagSide);
            mTextureTop.setRegion(Assets.getInstance().highwaySignSmallTagTop);
            mTextureBack.setRegion(Assets.getInstance().highwaySignSmallTagBack);

            switch (mType) {
            case 11:
                mTextureSide1.setRegion(Assets.getInstance().highwaySignSmallTagFront11);
                break;
            case 12:
                mTextureSide1.setRegion(Assets.getInstance().highwaySignSmallTagFront12);
                break;
            case 13:
                mTextureSide1.setRegion(Assets.getInstance().highwaySignSmallTagFront13);
                break;
            case 14:
                mTextureSide1.setRegion(Assets.getInstance().highwaySignSmallTagFront14);
                break;
            case 15:
                mTextureSide1.setRegion(Assets.getInstance().highwaySignSmallTagFront15);
                break;
            case 16:
                mTextureSide1.setRegion(Assets.getInstance().highwaySignSmallTagFront16);
                break;
            }

            // An 8 by 1 footprint with height 9.
            mHeight = 9;
            mCorner1.a(-8f / 2f, -1f / 2f);
            mCorner2.a(8f / 2f, -1f / 2f);
            mCorner3.a(8f / 2f, 1f / 2f);
            mCorner4.a(-8f / 2f, 1f / 2f);

            // Change shadow stuff!
            mShadowSide1 = Assets.getInstance().highwaySignTagSide;
            mForcedTopShadow = false;
            break;

        }

        // Move the corners to the sign's position
        for (int i = 0; i < mCorners.length; i++) {
            // Corners are built around the origin above and only then moved to the sign's
            // position. A type outside 1–16 runs no case, so textures and height keep their
            // earlier values.
            mCorners[i].g(getX(), getY());
        }

        // Rotate the sign to follow the rotation vector
        setAngleRadians((float) Math.toRadians(mAngleRotationVector.getRotationDegrees()) - 1.5707964f);
    }

    @Override
    public void drawUnderlay(RenderContext context) {
        // Shadows are drawn on every pass, the block body only in the light pass.
        drawShadows(context);
        if (context.isLightPass()) {
            drawBlock(context, false);
        }
    }

    @Override
    public void drawOverlay(RenderContext context) {
        drawSides(context);
    }

    @Override
    protected void renderSides(RenderContext context) {
        context.setColor(mSide1Color);
        MeshUtil.drawMesh(context.getBatch(), 0, 0, mVertsWall1, mTextureSide1);
        context.setColor(mSide2Color);
        MeshUtil.drawMesh(context.getBatch(), 0, 0, mVertsWall2, mTextureSide2);
    }

    @Override
    protected void renderRoof(RenderContext context) {
        // The roof uses the unshaded base color, while the walls use the shaded side colors.
        context.setColor(shadowStyle.getColor());
        MeshUtil.drawMesh(context.getBatch(), 0, 0, mVertsRoof, mTextureTop);
    }

    /**
     * Update calculated vertices for all surfaces!
     */
    @Override
    protected void updateVertices() {
        super.updateVertices();

        // The roof and wall tops are the corners shifted by -height on y, so a 16-high sign has
        // its roof 16 units from its base.
        final float height = getHeight();

        // Top
        MeshUtil.updateQuad(Color.c, mTextureTop, mVertsRoof, 
            mCorner1.x, mCorner1.y - height, 
            mCorner2.x, mCorner2.y - height, 
            mCorner3.x, mCorner3.y - height, 
            mCorner4.x, mCorner4.y - height);

        // Side 1
        final float rotation = mAngleRotationVector.getRotationDegrees();
        // Wall 1 spans the corner 3–4 edge; when the rotation vector is below 0 degrees it shows
        // the back texture instead of the front.
        MeshUtil.updateQuad(Color.c, rotation < 0 ? mTextureBack : mTextureSide1, mVertsWall1, 
            mCorner3.x, mCorner3.y,
            mCorner4.x, mCorner4.y, 
            mCorner4.x, mCorner4.y - height, 
            mCorner3.x, mCorner3.y - height);

        // Side 2
        if (mFlip) {
            // Flip moves wall 2 from the corner 3–2 edge to the corner 1–4 edge.
            MeshUtil.updateQuad(Color.c, mTextureSide2, mVertsWall2, 
                mCorner1.x, mCorner1.y,
                mCorner4.x, mCorner4.y, 
                mCorner4.x, mCorner4.y - height, 
                mCorner1.x, mCorner1.y - height);
        } else {
            MeshUtil.updateQuad(Color.c, mTextureSide2, mVertsWall2, 
                mCorner3.x, mCorner3.y,
                mCorner2.x, mCorner2.y,
                mCorner2.x, mCorner2.y - height, 
                mCorner3.x, mCorner3.y - height);
        }
    }

    @Override
    protected void applyEnvironment(Environment environment) {
        super.applyEnvironment(environment);
        // Each side color is the base color shaded by the inherited side shadow value minus 0.05.
        ColorUtil.shade(shadowStyle.getColor(), mSide1Shadow - 0.05f, mSide1Color);
        ColorUtil.shade(shadowStyle.getColor(), mSide2Shadow - 0.05f, mSide2Color);
    }

    @Override
    protected TextureRegion getShadowSide1() {
        return mShadowSide1;
    }

    @Override
    protected TextureRegion getShadowSide2() {
        return mShadowSide2;
    }

    @Override
    protected TextureRegion getTopTexture() {
        return mTextureTop;
    }

    @Override
    public float getHeight() {
        return mHeight;
    }

    @Override
    protected boolean hasShadow() {
        return true;
    }

    public boolean isFlip() {
        return mFlip;
    }

    public void setFlip(boolean flip) {
        // Stores the flag only. Textures and shadow settings follow at the next applyTypeAndWidth,
        // while updateVertices reads the flag directly.
        this.mFlip = flip;
    }

    // === LOADING =====================================

    @Override
    public void loadState(DynamicMap<Integer> fileMap, DefaultMap defMap) {
        super.loadState(fileMap, defMap);

        // Flip and angle are read before applyTypeAndWidth because it uses both. Missing keys keep
        // the current values, except the angle, which falls back to 0.
        mFlip = defMap.getBooleanOrDefault("m", mFlip);

        // The angle is stored in degrees, matching saveState.
        float angle = (float) Math.toRadians(defMap.getFloatOrDefault("an", 0));
        mAngleRotationVector.setRotationRadians(angle);
        mAngleRotationVector.updateBounds();

        applyTypeAndWidth(defMap.getIntOrDefault("st", mType), defMap.getIntOrDefault("sw", mWidth));
    }

    @Override
    public void saveState(DefaultMap outMap) {
        super.saveState(outMap);

        // Uses the same keys loadState reads, with the angle in degrees.
        outMap.putWarnOnOverwrite("an", mAngleRotationVector.getRotationDegrees());

        outMap.putWarnOnOverwrite("st", mType);
        outMap.putWarnOnOverwrite("sw", mWidth);
        outMap.putWarnOnOverwrite("m", mFlip);
    }

    @Override
    protected void loadExtra(int mark, Vector2 usePoint, DefaultMap fileMap) {
    }

    @Override
    protected void saveExtra(int mark, Vector2 usePoint, DefaultMap outMap) {
    }

    @Override
    public void attachTo(EffectWorldObject parent) {
        super.attachTo(parent);

        // A sign attached to another sign copies its flip, type and width, setting flip first so
        // the rebuild uses it.
        if (parent instanceof HighwaySign) {
            setFlip(((HighwaySign) parent).isFlip());
            applyTypeAndWidth(((HighwaySign) parent).getType(), ((HighwaySign) parent).getWidth());
        }
    }

}
