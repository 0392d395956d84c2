/*
 * Renders a stackable block building of one to five levels, each 7 units tall, in a pseudo-3D
 * view. refreshShadows turns the four corners into two things: wall quads for each level on the
 * two faces that meet at the bottom-most corner, and a roof quad at full height.
 * updateShadowColors gives every level a palette colour and derived side tints. drawSideBody and
 * drawBody only tint and draw those cached vertex buffers, so the geometry must be rebuilt
 * whenever the corners, rotation or level count change; setStackHeight, link and onLinked do that.
 * Orientation and level count persist through the "an" and "h" keys rather than through per-corner
 * data.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;

import app.ingame.MeshDrawer;
import app.assets.GameAssets;
import app.collect2.StrictMap;
import app.collect2.TypedMap;
import app.traffic.DrawContext;
import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import app.trafficlight.GeometryUtils;
import app.trafficlight.Palette;

public class Building extends CornerShadowBody {

    private TextureRegion mTex1, mTex2;

    /**
     * Base colour per level, indexed by level. The length of five caps the level count, because
     * every per-level loop indexes these arrays up to mStackHeight - 1.
     */
    private Color mColor[] = new Color[5];
    private Color mSide1Color[] = new Color[5];
    private Color mSide2Color[] = new Color[5];
    /**
     * Vertex buffers filled by refreshShadows. Wall buffers are allocated lazily for each level
     * and reused on later rebuilds.
     */
    private final float[] mVertsRoof = MeshDrawer.newBatchBuffer();

    private final float[][] mVertsWall1 = new float[5][];
    private final float[][] mVertsWall2 = new float[5][];

    private final TextureRegion[] mSides = new TextureRegion[4];
    /**
     * Number (1..4) of the corner with the greatest y, set by refreshShadows. It is -1 before the
     * first rebuild.
     */
    private int mLowestSide = -1;

    /**
     * These start as the shared shadow region. updateShadowTextures replaces them with face
     * textures only when mUseCustomShadowTextures is set.
     */
    private TextureRegion mTexShadow1 = GameAssets.getInstance().shadowRegion;
    private TextureRegion mTexShadow2 = GameAssets.getInstance().shadowRegion;
    private TextureRegion mTexShadowTop = GameAssets.getInstance().shadowRegion;

    private int mStackHeight = 1;
    private boolean mUseCustomShadowTextures = false;
    /**
     * Total height in units, kept at mStackHeight * 7 by setStackHeight. The initial 7 matches the
     * default single level.
     */
    private float mHeight = 7;

    protected final TextureRegion mTextureTop = GameAssets.getInstance().roofRegion;
    protected final TextureRegion mTextureFront = GameAssets.getInstance().frontRegion;
    protected final TextureRegion mTextureBack = GameAssets.getInstance().frontRegion;
    protected final TextureRegion mTextureLeft = GameAssets.getInstance().sideRegion;
    protected final TextureRegion mTextureRight = GameAssets.getInstance().sideRegion;

    // Swaps side indices 0 and 2 after wrapping to 0..3
    private int remapSideIndex(int r) {
        // Callers pass mLowestSide plus an offset of 0..3, so r is non-negative once
        // refreshShadows has run. For example, 6 wraps to 2 and then swaps to 0, which is the
        // front texture.
        r %= 4;
        if (r == 0) {
            r = 2;
        } else if (r == 2) {
            r = 0;
        }
        return r;
    }

    private void updateShadowColors() {
        for (int i = 0; i < mStackHeight; i++) {

            // A level's base colour is picked only once and then kept. Raising the stack therefore
            // colours only the new levels.
            if (mColor[i] == null) {
                mColor[i] = Palette.TERRAIN_PALETTE.pickColor();
            }

            if (mSide1Color[i] == null) {
                mSide1Color[i] = new Color();
            }

            if (mSide2Color[i] == null) {
                mSide2Color[i] = new Color();
            }

            // Side tints are recomputed on every call from the base colour and the inherited side
            // shadow factors, each factor lowered by 0.05.
            Palette.brightenColorInto(mColor[i], mSide1Shadow - 0.05f, mSide1Color[i]);
            Palette.brightenColorInto(mColor[i], mSide2Shadow - 0.05f, mSide2Color[i]);
        }
    }

    @Override
    protected void drawBody(DrawContext rc) {
        // The roof takes the top level's colour at index mStackHeight - 1, so the level count must
        // be at least 1.
        rc.setTintedColor(mColor[mStackHeight - 1]);
        MeshDrawer.drawVerticesShifted(rc.getBatch(), 0, 0, mVertsRoof, mTextureTop);
    }

    @Override
    public void onLinked(TrafficElement src) {
        super.onLinked(src);

        if (src instanceof Building) {
            Building p = (Building) src;

            float state = (float) Math.toRadians(p.mAngleRotationVector.getAngle());

            // Both angles are read in degrees and converted to radians. shortestAngleRad gives the
            // signed turn from this building's angle to the source's, and that turn is applied to
            // both the rotation vector and the corners so they stay aligned.
            state = GeometryUtils.shortestAngleRad((float) Math.toRadians(mAngleRotationVector.getAngle()), state);
            mAngleRotationVector.rotateRad(state);
            mAngleRotationVector.reset();

            rotateCorners(state);
            // Runs after the rotation so the rebuilt walls and roof use the already turned
            // corners.
            setStackHeight(p.getStackHeight());
        }
    }

    /**
     * Corners are not stored one by one; link rebuilds them from the saved angle, and loadCorner
     * is likewise empty.
     */
    @Override
    protected void saveCorner(int i, Vector2 corner, TypedMap values) {
    }

    @Override
    protected void computeShadows(WeatherEffect e) {
        float scale = e.getScale();
        // Shadow textures are chosen before the superclass computes shadows. The side tints are
        // refreshed only after it, so they use the shadow factors as they stand once that pass is
        // done.
        updateShadowTextures(scale);

        super.computeShadows(e);

        updateShadowColors();

    }

    public int getStackHeight() {
        return mStackHeight;
    }

    public void setStackHeight(int mStackHeight) {
        this.mStackHeight = mStackHeight;
        // Each level is 7 units tall; for example, 3 levels give 21 for the walls, roof and
        // shadow.
        mHeight = mStackHeight * 7;
        // Geometry is rebuilt before colours so both per-level arrays cover every level that
        // drawSideBody loops over. The count must stay within 1..5, the length of those arrays.
        refreshShadows();
        updateShadowColors();
    }

    protected void updateShadowTextures(float scale) {
        if (mUseCustomShadowTextures) {
            // A negative scale uses the faces at offsets 1 and 2 from the lowest corner; otherwise
            // offsets 3 and 0 are used. For example, mLowestSide 4 with a negative scale gives 5
            // and 6, which remap to sides 1 and 0.
            if (scale < 0) {
                mForcedShadowSide1 = mLowestSide + 1;
                mForcedShadowSide2 = mLowestSide + 2;
                mTexShadow1 = mSides[remapSideIndex(mForcedShadowSide1)];
                mTexShadow2 = mSides[remapSideIndex(mForcedShadowSide2)];
            } else {
                mForcedShadowSide1 = mLowestSide + 3;
                mForcedShadowSide2 = mLowestSide + 0;
                mTexShadow1 = mSides[remapSideIndex(mForcedShadowSide1)];
                mTexShadow2 = mSides[remapSideIndex(mForcedShadowSide2)];
            }

            mTexShadowTop = mTextureTop;
        }
    }

    @Override
    public void onTouchUp(DrawContext rc) {
        drawBlock(rc);
    }

    @Override
    public void onDrag(DrawContext rc) {
        updateShadow(rc);

        if (rc.isSelected()) {
            rc.beginStencil();
            drawShadowPass(rc, true);
        }
    }

    @Override
    public void link(StrictMap context, TypedMap values) {
        super.link(context, values);

        // The saved angle is in degrees. The rotation vector gets an extra quarter turn, matching
        // the quarter turn the constructor gives the corners.
        float a = (float) Math.toRadians(values.getFloatOr("an", 0.0f));
        mAngleRotationVector.rotateRad(MathUtils.PI * 0.5f + a);
        mAngleRotationVector.reset();

        for (int i = 0; i < mCorners.length; i++) {
            mCorners[i].nudge(getX(), getY());
        }

        rotateCorners(a);
        // A missing "h" keeps the current level count. setStackHeight still runs, so the geometry
        // follows the nudged and rotated corners.
        setStackHeight(values.getIntOr("h", mStackHeight));
    }

    @Override
    public void restore(TypedMap values) {
        super.restore(values);

        // Writes the keys that link reads back: the angle as getAngle reports it, which link
        // converts from degrees, and the level count.
        values.putLogged("an", mAngleRotationVector.getAngle());
        values.putLogged("h", mStackHeight);
    }

    @Override
    public float getShadowHeight() {
        return mHeight;
    }

    @Override
    protected TextureRegion getShadowRegion1() {
        return mTexShadow1;
    }

    @Override
    protected TextureRegion getShadowRegion2() {
        return mTexShadow2;
    }

    @Override
    protected TextureRegion getShadowRegionTop() {
        return mTexShadowTop;
    }

    @Override
    protected boolean hasSideShadow() {
        return true;
    }

    @Override
    protected void loadCorner(int i, Vector2 corner, TypedMap values) {
    }

    @Override
    protected void refreshShadows() {
        super.refreshShadows();

        // The roof sits at the full stack height given by getShadowHeight.
        float h1 = getShadowHeight();

        mSides[0] = mTextureFront;
        mSides[1] = mTextureLeft;
        mSides[2] = mTextureBack;
        mSides[3] = mTextureRight;

        // Walls rise toward smaller y, so the corner with the greatest y is the bottom corner that
        // both visible faces share. The checks run 4, 3, 2, 1 with a strict comparison, so on a
        // tie the higher-numbered corner wins.
        Corner cx = mCorner4;
        mLowestSide = 4;
        if (mCorner3.y > cx.y) {
            mLowestSide = 3;
            cx = mCorner3;
        }

        if (mCorner2.y > cx.y) {
            mLowestSide = 2;
            cx = mCorner2;
        }

        if (mCorner1.y > cx.y) {
            mLowestSide = 1;
            cx = mCorner1;
        }

        // Face textures follow from that corner. For example, mLowestSide 1 gives mSides[3]
        // (right) for wall 1 and mSides[0] (front) for wall 2.
        mTex1 = mSides[(mLowestSide + 2) % 4];
        mTex2 = mSides[(mLowestSide + 3) % 4];

        // Wall 1 runs from the corner to its -1 neighbour and wall 2 from the +1 neighbour back to
        // the corner, so the two quads meet along the corner's vertical edge.
        Vector2 endCX = getNeighbourCorner(cx, -1);
        Vector2 startCX = getNeighbourCorner(cx, 1);

        // Quads are filled in white; the colour comes from the tint set at draw time.
        Color color = com.badlogic.gdx.graphics.Color.WHITE;
        for (int i = 0; i < mStackHeight; i++) {
            // Level i covers heights 7i to 7(i+1); for example, level 1 spans from y - 7 up to y -
            // 14.
            float a1 = i * 7;
            float b1 = (i + 1) * 7;

            if (mVertsWall1[i] == null) {
                mVertsWall1[i] = MeshDrawer.newBatchBuffer();
            }
            MeshDrawer.fillQuad(color, mTex1, mVertsWall1[i],
                    cx.x, cx.y - a1,
                    endCX.x, endCX.y - a1,
                    endCX.x, endCX.y - b1,
                    cx.x, cx.y - b1);

            if (mVertsWall2[i] == null) {
                mVertsWall2[i] = MeshDrawer.newBatchBuffer();
            }
            MeshDrawer.fillQuad(color, mTex2, mVertsWall2[i],
                    startCX.x, startCX.y - a1,
                    cx.x, cx.y - a1,
                    cx.x, cx.y - b1,
                    startCX.x, startCX.y - b1);
        }

        MeshDrawer.fillQuad(color, mTextureTop, mVertsRoof,
                mCorner2.x, mCorner2.y - h1, mCorner1.x, mCorner1.y - h1,
                mCorner4.x, mCorner4.y - h1, mCorner3.x, mCorner3.y - h1);
    }

    @Override
    protected void drawSideBody(DrawContext rc) {
        // Each level's two walls get their own tints. This relies on refreshShadows and
        // updateShadowColors having filled every entry below mStackHeight, which setStackHeight
        // ensures.
        for (int i = 0; i < mStackHeight; i++) {
            rc.setTintedColor(mSide1Color[i]);
            MeshDrawer.drawVerticesShifted(rc.getBatch(), 0, 0, mVertsWall1[i], mTex1);

            rc.setTintedColor(mSide2Color[i]);
            MeshDrawer.drawVerticesShifted(rc.getBatch(), 0, 0, mVertsWall2[i], mTex2);
        }
    }

    public Building(ExtraContext p) {
        super(p);

        // Starts at 20 by 77 with the corners turned a quarter turn. The building itself and its
        // rotation vector are then registered through setEditorPoints and setExtraPoints.
        setBounds(0, 0, 20, 77);
        rotateCorners(MathUtils.PI * 0.5f);

        setEditorPoints(this);
        setExtraPoints(mAngleRotationVector);

        setRenderMask(24);
    }
}
