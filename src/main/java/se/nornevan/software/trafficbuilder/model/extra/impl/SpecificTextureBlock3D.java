/*
 * Draws a rotatable block with its own texture for the top and for each of four sides, and a fixed
 * height set at construction. updateSides picks the corner with the greatest y and builds the two
 * visible wall quads around it, plus the raised roof quad. The wall textures come from the front,
 * left, back and right order. When the environment changes, updateShadows can take shadow textures
 * from the same sides, and the wall tints are recomputed from the block colour. The rotation lives
 * on the angle handle, saved in degrees under "an" and reapplied on load and on copy.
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
import se.nornevan.software.trafficbuilder.model.logic.AngleUtil;
import se.nornevan.software.trafficbuilder.model.logic.ColorUtil;
import se.nornevan.software.trafficbuilder.model.logic.EditorVector2;
import se.nornevan.software.trafficbuilder.view.render.MeshUtil;
import se.nornevan.software.trafficbuilder.view.render.assets.Assets;

/**
 * A block with a specific texture on each side
 */
public class SpecificTextureBlock3D extends Block3D {

    private TextureRegion mTex1, mTex2;

    /**
     * Wall tints that updateShadowColors rewrites from mColor.
     */
    private Color mSide1Color = new Color();
    private Color mSide2Color = new Color();

    private Color mColor;

    private final float[] mVertsRoof = MeshUtil.createQuadVertices();
    private final float[] mVertsWall1 = MeshUtil.createQuadVertices();
    private final float[] mVertsWall2 = MeshUtil.createQuadVertices();

    protected final TextureRegion mTextureTop, mTextureFront, mTextureBack, mTextureLeft, mTextureRight;
    private final TextureRegion[] mSides = new TextureRegion[4];

    private final float mHeight;

    /**
     * Number, 1 to 4, of the corner with the greatest y, set by updateSides; -1 before the first
     * call.
     */
    private int mLowestSide = -1;

    /**
     * These stay plain white unless custom shadow textures are enabled and updateShadows has run.
     */
    private TextureRegion mTexShadow1 = Assets.getInstance().whiteTexture;
    private TextureRegion mTexShadow2 = Assets.getInstance().whiteTexture;
    private TextureRegion mTexShadowTop = Assets.getInstance().whiteTexture;

    private boolean mUseCustomShadowTextures = false;

    public SpecificTextureBlock3D(ExtraEffectType extraEffectType,
                                  TextureRegion top,
                                  TextureRegion front,
                                  TextureRegion back,
                                  TextureRegion left,
                                  TextureRegion right,
                                  float height,
                                  float w,
                                  float h,
                                  Color color) {
        super(extraEffectType);

        mColor = color;
        mHeight = height;
        mTextureTop = top;
        mTextureFront = front;
        mTextureBack = back;
        mTextureLeft = left;
        mTextureRight = right;

        // The rectangle starts at the origin; loadState later shifts the corners by the object
        // position.
        setRectangle(0, 0, w, h);
        // The rest rotation is PI / 2. loadState places the handle at the saved angle as is.
        setRotation((float) Math.PI / 2);

        setEditorPoints(new EditorVector2[]{this, mAngleRotationVector});
    }

    public void setColor(Color color) {
        mColor = color;

        // Wall tints derive from the block colour, so they are refreshed at once.
        updateShadowColors();
    }

    public void setUseCustomShadowTextures(boolean useCustomShadowTextures) {
        mUseCustomShadowTextures = useCustomShadowTextures;
    }

    @Override
    protected void drawWalls(RenderContext rc) {
        rc.setColor(mSide1Color);
        MeshUtil.drawQuad(rc.getBatch(), 0, 0, mVertsWall1, mTex1);

        rc.setColor(mSide2Color);
        MeshUtil.drawQuad(rc.getBatch(), 0, 0, mVertsWall2, mTex2);
    }

    @Override
    protected void drawRoof(RenderContext rc) {
        rc.setColor(mColor);

        MeshUtil.drawQuad(rc.getBatch(), 0, 0, mVertsRoof, mTextureTop);
    }

    @Override
    protected void updateSides() {
        super.updateSides();

        float h = getHeight();

        mSides[0] = mTextureFront;
        mSides[1] = mTextureLeft;
        mSides[2] = mTextureBack;
        mSides[3] = mTextureRight;

        // Corners are checked in the order 4, 3, 2, 1 with a strict comparison, so when y is equal
        // the higher-numbered corner is kept.
        EditorVector2 l = mCorner4;
        mLowestSide = 4;

        if (mCorner3.y > l.y) {
            l = mCorner3;
            mLowestSide = 3;
        }

        if (mCorner2.y > l.y) {
            l = mCorner2;
            mLowestSide = 2;
        }

        if (mCorner1.y > l.y) {
            l = mCorner1;
            mLowestSide = 1;
        }

        // The wall textures follow the chosen corner: corner 1 gives right and front, and corner 4
        // gives back and right.
        mTex1 = mSides[(mLowestSide + 2) % 4];
        mTex2 = mSides[(mLowestSide + 3) % 4];

        EditorVector2 p0 = getNeighbourCorner(l, -1);
        EditorVector2 p1 = getNeighbourCorner(l, 1);

        // Wall 1 runs from the chosen corner to its previous neighbour, and wall 2 from its next
        // neighbour to the chosen corner; both rise by the height toward smaller y.
        MeshUtil.setQuad(Color.c, mTex1, mVertsWall1,
                l.x, l.y,
                p0.x, p0.y,
                p0.x, p0.y - h,
                l.x, l.y - h);
        MeshUtil.setQuad(Color.c, mTex2, mVertsWall2,
                p1.x, p1.y,
                l.x, l.y,
                l.x, l.y - h,
                p1.x, p1.y - h);

        // The roof is the footprint moved by the height toward smaller y, level with the wall
        // tops.
        MeshUtil.setQuad(Color.c, mTextureTop, mVertsRoof,
                mCorner2.x, mCorner2.y - h,
                mCorner1.x, mCorner1.y - h,
                mCorner4.x, mCorner4.y - h,
                mCorner3.x, mCorner3.y - h);
    }

    @Override
    protected TextureRegion getShadowTexture1() {
        return mTexShadow1;
    }

    @Override
    protected TextureRegion getShadowTexture2() {
        return mTexShadow2;
    }

    @Override
    protected TextureRegion getShadowTextureTop() {
        return mTexShadowTop;
    }

    protected void updateShadows(float angle) {
        if (mUseCustomShadowTextures) {
            // The sign of the shadow direction picks the two shadow sides from mLowestSide; the
            // forced side numbers stay unwrapped, while the textures go through wrapSide.
            if (angle < 0) {
                mForcedShadowSide1 = mLowestSide + 1;
                mForcedShadowSide2 = mLowestSide + 2;

                mTexShadow1 = mSides[wrapSide(mForcedShadowSide1)];
                mTexShadow2 = mSides[wrapSide(mForcedShadowSide2)];
            } else {
                mForcedShadowSide1 = mLowestSide + 3;
                mForcedShadowSide2 = mLowestSide + 0;

                mTexShadow1 = mSides[wrapSide(mForcedShadowSide1)];
                mTexShadow2 = mSides[wrapSide(mForcedShadowSide2)];
            }

            mTexShadowTop = mTextureTop;
        }
    }

    /**
     * Takes i modulo 4, then swaps 0 and 2 and keeps 1 and 3; for example 5 gives 1 (left) and 6
     * gives 2, mapped to 0 (front).
     */
    private int wrapSide(int i) {
        int i2 = i % 4;

        switch (i2) {
            case 0:
                return 2;
            case 1:
                return 1;
            case 2:
                return 0;
        }

        return i2;
    }

    @Override
    protected void onEnvironmentChanged(Environment environment) {
        // Forced sides and shadow textures are set before the superclass handler runs, and the
        // tints are set after it, from mSide1Shadow and mSide2Shadow as they stand then.
        updateShadows(environment.getShadowDirection());
        super.onEnvironmentChanged(environment);

        updateShadowColors();
    }

    private void updateShadowColors() {
        // Each wall tint is mColor shaded by its side shadow value minus 0.05.
        ColorUtil.shade(mColor, mSide1Shadow - 0.05f, mSide1Color);
        ColorUtil.shade(mColor, mSide2Shadow - 0.05f, mSide2Color);
    }

    @Override
    public float getHeight() {
        // Always returns the constructor height, whatever the rectangle size.
        return mHeight;
    }

    @Override
    protected boolean isRotatable() {
        return true;
    }

    @Override
    protected void readExtra(int id, Vector2 position, DefaultMap extras2) {
        // Ignore
    }

    @Override
    protected void writeExtra(int id, Vector2 position, DefaultMap extras2) {
        // Ignore
    }

    @Override
    public void loadState(DynamicMap<Integer> extras, DefaultMap extras2) {
        super.loadState(extras, extras2);

        // "an" is stored in degrees and is the handle angle itself, so a saved 30 puts it at 30
        // degrees.
        float angle = (float) Math.toRadians(extras2.getFloatOrDefault("an", 0f));
        // The handle is updated first, then every corner is shifted by the object position, then
        // the same angle is applied as the rotation.
        mAngleRotationVector.setAngleRadians(angle);
        mAngleRotationVector.updateBounds();

        for (int i = 0; i < mCorners.length; i++) {
            EditorVector2 mCorner = mCorners[i];
            mCorner.translate(getX(), getY());
        }
        setRotation(angle);
    }

    @Override
    public void saveState(DefaultMap extras2) {
        super.saveState(extras2);

        extras2.putWarnOnOverwrite("an", mAngleRotationVector.getAngleDegrees());
    }

    @Override
    public void copyPropertiesFrom(EffectWorldObject obj) {
        super.copyPropertiesFrom(obj);

        if (obj instanceof SpecificTextureBlock3D) {
            // Both angles are converted to radians and passed to AngleUtil.closestAngle, current
            // angle first; the result goes to both the handle and the rotation.
            float angle = (float) Math.toRadians(((SpecificTextureBlock3D) obj).mAngleRotationVector.getAngleDegrees());
            float newAngle = AngleUtil.closestAngle((float) Math.toRadians(mAngleRotationVector.getAngleDegrees()), angle);

            mAngleRotationVector.setAngleRadians(newAngle);
            mAngleRotationVector.updateBounds();

            setRotation(newAngle);
        }
    }
}
