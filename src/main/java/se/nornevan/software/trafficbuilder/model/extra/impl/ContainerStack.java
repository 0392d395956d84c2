/*
 * Renders a stack of shipping containers as a rotatable 3D block, one container per layer, each 7
 * high. `updateVertices` finds the corner lowest on screen and picks the two wall textures that
 * face the viewer. It then builds one pair of wall quads per layer plus a single roof quad at the
 * full height. `updateShadowState` optionally picks shadow sides and textures, runs the inherited
 * shadow update, then shades each layer's colours. `setStackHeight` recomputes height, meshes and
 * colours together. The angle and stack height survive saving, loading and attaching to another
 * stack.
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

public class ContainerStack extends Block3D {
    private TextureRegion mTex1, mTex2;

    /**
     * Per-layer arrays hold five slots, so the stack height has to stay between 1 and 5.
     * `drawRoof` reads index `mStackHeight - 1`, and every per-layer loop indexes up to
     * `mStackHeight - 1`.
     */
    private Color[] mColor = new Color[5];
    private Color[] mSide1Color = new Color[5];
    private Color[] mSide2Color = new Color[5];

    // Used exclusively by this building type
    private final float[] mVertsRoof;
    private final float[][] mVertsWall1;
    private final float[][] mVertsWall2;

    // The textures for each of the sides in different rotates
    private final TextureRegion[] mSides;

    // The side at the corner lowest on screen
    private int mLowestSide = -1;

    /**
     * These shadow textures stay the default shadow texture until `updateShadowTextures` runs with
     * custom shadow textures enabled.
     */
    private TextureRegion mTexShadow1 = Assets.get().defaultShadowTexture;
    private TextureRegion mTexShadow2 = Assets.get().defaultShadowTexture;
    private TextureRegion mTexShadowTop = Assets.get().defaultShadowTexture;

    private int mStackHeight = 1;

    private boolean mUseCustomShadowTextures = false;

    /**
     * Total height is 7 per container, so a stack of 3 is 21 high. `setStackHeight` keeps this
     * field in step with the stack height.
     */
    private float mHeight = mStackHeight * 7;

    public ContainerStack(ExtraEffectType type) {
        super(type);
        mVertsRoof = MeshUtil.newVerts();
        // Wall buffers are allocated lazily in `updateVertices`, one per layer as the stack grows.
        // Buffers are kept and reused when the stack shrinks.
        mVertsWall1 = new float[5][];
        mVertsWall2 = new float[5][];
        mSides = new TextureRegion[4];

        // Specify preset bounds
        setBounds(0, 0, 20, 77);
        setAngleRadians((float)Math.PI/2);

        setEditorPoints(new EditorVector2[]{this, mAngleRotationVector});
        setRenderMask(24);
    }

    @Override
    protected void drawWalls(RenderContext rc) {
        // Each layer gets its own shaded colour, so stacked containers can differ in tint. Only
        // the first `mStackHeight` entries are drawn.
        for(int s=0; s < mStackHeight; s++){
            // Draw wall 1
            rc.setColor(mSide1Color[s]);
            MeshUtil.drawVerts(rc.getBatch(), 0, 0, mVertsWall1[s], mTex1);
            rc.setColor(mSide2Color[s]);
            MeshUtil.drawVerts(rc.getBatch(), 0, 0, mVertsWall2[s], mTex2);
        }
    }

    @Override
    protected void drawRoof(RenderContext rc) {
        // The roof takes the topmost layer's colour, because it sits on the last container.
        rc.setColor(mColor[mStackHeight - 1]);
        MeshUtil.drawVerts(rc.getBatch(), 0, 0, mVertsRoof, mTextureTop);
    }

    @Override
    protected void updateVertices() {
        // Update basic box info
        super.updateVertices();

        float side_h = getHeight();

        // Adjust vertices and textures to the current rotation
        mSides[0] = mTextureFront;
        mSides[1] = mTextureLeft;
        mSides[2] = mTextureBack;
        mSides[3] = mTextureRight;

        // Find which corner is furthest down screen
        EditorVector2 corner = mCorner4;
        // Corner 4 is the starting candidate, and each later check needs a strictly larger y to
        // replace it. On a tie, the corner checked earlier wins, with corner 4 first, then 3, then
        // 2.
        mLowestSide = 4;
        if(mCorner3.y > corner.y) {
            corner = mCorner3;
            mLowestSide = 3;
        }
        if(mCorner2.y > corner.y) {
            corner = mCorner2;
            mLowestSide = 2;
        }
        if(mCorner1.y > corner.y) {
            corner = mCorner1;
            mLowestSide = 1;
        }

        // Move to correct textures
        mTex1 = mSides[(mLowestSide + 2) % 4];
        // Maps the lowest corner number to the two visible faces (`mTex1` above and `mTex2` here).
        // For example, lowest corner 1 gives `mSides[3]` (right) and `mSides[0]` (front), and
        // lowest corner 2 gives `mSides[0]` (front) and `mSides[1]` (left).
        mTex2 = mSides[(mLowestSide + 3) % 4];

        // The two corners next to the lowest one, found by `getNeighbour` with -1 and 1. Both
        // visible walls start at the lowest corner and end at one of these.
        EditorVector2 ncw = getNeighbour(corner,-1);
        EditorVector2 nccw = getNeighbour(corner,1);

        // Render each shipping container!
        for(int s=0; s < mStackHeight; s++){
            // Layer `s` spans from `s`·7 up to (`s`+1)·7 above the ground. For example, layer 2
            // covers heights 14 to 21, so the layers stack without gaps.
            float envH = s * 7;
            float envHNeg = (s + 1) * 7;

            // The two walls meeting at the lowest corner
            if(null == mVertsWall1[s])
                mVertsWall1[s] = MeshUtil.newVerts();

            // Wall 1 of this layer runs from the lowest corner to `ncw`. The bottom edge comes
            // first and then the top edge in reverse order, the same winding as wall 2.
            MeshUtil.fillQuad(Color.c, mTex1, mVertsWall1[s],
                corner.x, corner.y - envH,
                ncw.x, ncw.y - envH,
                ncw.x, ncw.y - envHNeg,
                corner.x, corner.y - envHNeg
            );

            if(null == mVertsWall2[s])
                mVertsWall2[s] = MeshUtil.newVerts();

            // Wall 2 of this layer runs from `nccw` to the lowest corner, so the two walls meet at
            // that corner.
            MeshUtil.fillQuad(Color.c, mTex2, mVertsWall2[s],
                nccw.x, nccw.y - envH,
                corner.x, corner.y - envH,
                corner.x, corner.y - envHNeg,
                nccw.x, nccw.y - envHNeg
            );
        }

        // The roof
        MeshUtil.fillQuad(Color.c, mTextureTop, mVertsRoof,
                mCorner2.x, mCorner2.y - side_h,
                mCorner1.x, mCorner1.y - side_h,
                this.mCorner4.x, this.mCorner4.y - side_h,
                mCorner3.x, mCorner3.y - side_h
        );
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
    protected TextureRegion getShadowTopTexture() {
        return mTexShadowTop;
    }

    /**
     * When custom shadow textures are enabled, choose the shadow sides and textures
     * from the lowest side and the sun angle.
     */
    protected void updateShadowTextures(float mSunAngle) {
        // With custom shadow textures off, the forced shadow sides and the default shadow textures
        // are left untouched.
        if(!mUseCustomShadowTextures)
            return;

        // A negative sun angle shades the two sides after the lowest corner, and otherwise the
        // side before it and the lowest itself. For example, lowest side 3 with a negative angle
        // gives sides 4 and 5. These map through `wrapSideIndex` to `mSides[2]` and `mSides[1]`.
        if(mSunAngle < 0) {
            mForcedShadowSide1 = mLowestSide + 1;
            mForcedShadowSide2 = mLowestSide + 2;
            mTexShadow1 = mSides[wrapSideIndex(mForcedShadowSide1)];
            mTexShadow2 = mSides[wrapSideIndex(mForcedShadowSide2)];
        } else {
            mForcedShadowSide1 = mLowestSide + 3;
            mForcedShadowSide2 = mLowestSide + 0;
            mTexShadow1 = mSides[wrapSideIndex(mForcedShadowSide1)];
            mTexShadow2 = mSides[wrapSideIndex(mForcedShadowSide2)];
        }

        // For the top we just take the roof of the container
        mTexShadowTop = mTextureTop;
    }

    /**
     * Maps a shadow side number to an index into the side textures.
     * @param i the shadow side number
     * @return the corresponding index between (0 - 3)
     */
    private int wrapSideIndex(int i) {
        i = (i % 4);

        // Reduces the number modulo 4 and swaps 0 and 2, leaving 1 and 3 as they are. For example,
        // 4 → 0 → 2 and 6 → 2 → 0. Inputs here are at least the lowest side number, so the
        // remainder is not negative.
        switch (i) {
            case 0:
                return 2;
            case 2:
                return 0;
        }

        return i;
    }

    @Override
    protected void updateShadowState(Environment environment) {
        // Chosen before the inherited update, so the forced shadow side numbers it sets are
        // already in place when that update runs.
        updateShadowTextures(environment.getSunAngle());

        super.updateShadowState(environment);

        // Done last, so each layer's wall colours use the side shadow values the inherited update
        // just produced.
        updateSideColors();
    }

    private void updateSideColors() {
        for(int s=0; s < mStackHeight; s++) {
            // Missing layer colours are created on first use, from `ColorUtil.defaultColors`, and
            // then kept. A stack that shrinks and regrows keeps its earlier tints.
            if(null == mColor[s])
                mColor[s] = ColorUtil.defaultColors.create();
            if(null == mSide1Color[s])
                mSide1Color[s] = new Color();
            if(null == mSide2Color[s])
                mSide2Color[s] = new Color();

            // The extra 0.05 subtracted from each side shadow value sets container walls apart
            // from the plain shadow applied to other blocks.
            ColorUtil.applyShadow(mColor[s], mSide1Shadow - 0.05F, mSide1Color[s]);
            ColorUtil.applyShadow(mColor[s], mSide2Shadow - 0.05F, mSide2Color[s]);
        }
    }

    @Override
    public float getHeight() {
        return mHeight;
    }

    @Override
    protected boolean isTopShadowed() {
        return true;
    }

    @Override
    public void loadState(DynamicMap<Integer> indexMap, DefaultMap stateMap) {
        super.loadState(indexMap, stateMap);

        // Setup properly rotates state
        float ang = (float)Math.toRadians(stateMap.getFloatOrDefault("an", 0F));
        // The stored angle is in degrees, so it is converted to radians, and the rotation handle
        // is given that angle plus a quarter turn.
        mAngleRotationVector.h(ang + (float)Math.PI/2);
        mAngleRotationVector.updateBounds();

        // Move the corners to our position
        for(int i=0; i < mCorners.length; i++) {
            mCorners[i].g(getX(), getY());
        }

        // Applied only after the corners are reset to the loaded position, so the rotation works
        // from that position.
        setAngleRadians(ang);

        // Falls back to the current stack height when `"h"` is absent. Going through
        // `setStackHeight` also rebuilds the meshes and colours for the loaded height.
        setStackHeight(stateMap.getIntOrDefault("h", mStackHeight));
    }

    @Override
    public void saveState(DefaultMap stateMap) {
        super.saveState(stateMap);

        // `loadState` reads this `"an"` value back as degrees and converts it to radians.
        stateMap.putWarnOnOverwrite("an", mAngleRotationVector.k());

        stateMap.putWarnOnOverwrite("h", mStackHeight);
    }

    @Override
    public void attachTo(EffectWorldObject effect) {
        super.attachTo(effect);

        // Take over rotation and stack height from another container stack
        if(effect instanceof ContainerStack) {
            ContainerStack nasb = (ContainerStack) effect;
            float ang = (float)Math.toRadians(nasb.mAngleRotationVector.k());
            // Both angles are converted from degrees to radians before `AngleUtil.combineAngles`
            // merges them. The result drives both the rotation handle and the block itself.
            float newAng = AngleUtil.combineAngles((float)Math.toRadians(this.mAngleRotationVector.k()), ang);
            mAngleRotationVector.h(newAng);
            mAngleRotationVector.updateBounds();
            setAngleRadians(newAng);

            // Copies the other stack's height, which also rebuilds this stack's meshes and
            // colours.
            setStackHeight(nasb.getStackHeight());
        }
    }

    @Override
    protected void loadExtra(int version, Vector2 offset, DefaultMap stateMap) {
    }

    @Override
    protected void saveExtra(int version, Vector2 offset, DefaultMap stateMap) {
    }

    @Override public void drawMain(RenderContext rc) {
        drawBody(rc);
    }

    @Override public void drawOverlay(RenderContext rc) {
        drawBase(rc);
        if(rc.isShadowEnabled()) {
            // Shadows are drawn only when the render context enables them, with `true` as the
            // flag, where `BusStopShelter` passes `false`.
            drawShadow(rc, true);
        }
    }

    public int getStackHeight() {
        return mStackHeight;
    }

    public void setStackHeight(int i) {
        this.mStackHeight = i;
        // The height has to be updated before `updateVertices`, because the roof quad is placed at
        // `getHeight()`. The colours are refreshed afterwards so any new layers get colours. No
        // range check is made here.
        this.mHeight = mStackHeight * 7;
        updateVertices();
        updateSideColors();
    }

    // Specific textures

    protected final TextureRegion mTextureTop = Assets.get().topTexture;
    /**
     * Front and back share one texture, and left and right share another. The four `mSides`
     * entries therefore alternate between two textures.
     */
    protected final TextureRegion mTextureFront = Assets.get().frontBackTexture;
    protected final TextureRegion mTextureBack = Assets.get().frontBackTexture;
    protected final TextureRegion mTextureLeft = Assets.get().leftRightTexture;
    protected final TextureRegion mTextureRight = Assets.get().leftRightTexture;
}
