/*
 * Draws a four-cornered block as a roof quad plus the two wall quads beside the corner with the
 * greatest y, each with its own texture, and lets an angle handle rotate it. refreshShadows
 * rebuilds all three vertex buffers and picks the wall textures, and drawBody and drawSideBody
 * only replay those buffers. computeShadows picks optional custom shadow textures before the
 * inherited shadow pass and recomputes the wall tints after it. Rotation is saved as the 'an'
 * angle and reapplied to handle and corners in link.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import app.assets.GameAssets;
import app.collect2.StrictMap;
import app.collect2.TypedMap;
import app.ingame.MeshDrawer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import se.nornevan.software.trafficbuilder.model.environment.WeatherEffect;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import app.traffic.DrawContext;
import app.trafficlight.GeometryUtils;
import app.trafficlight.Palette;

/**
 * A custom-shaped solid and opaque block that supports having both 4 corners and 4 walls of ANY shape.
 * This class is abstract.
 */
public abstract class AbstractWallBlock extends CornerShadowBody {

	protected final TextureRegion mTextureTop;
	protected final TextureRegion mTextureFront;
	protected final TextureRegion mTextureBack;
	protected final TextureRegion mTextureLeft;
	protected final TextureRegion mTextureRight;
	private final float mHeight;
	private Color mColor;
	private TextureRegion mTex1; // Per side texture
	private TextureRegion mTex2; // Per side texture
	private Color mSide1Color = new Color();
	private Color mSide2Color = new Color();
	/**
	 * Filled only by refreshShadows and replayed unchanged when drawing, so moved or rotated
	 * corners show only after the next refresh.
	 */
	private final float[] mVertsRoof = MeshDrawer.newBatchBuffer();
	private final float[] mVertsWall1 = MeshDrawer.newBatchBuffer();
	private final float[] mVertsWall2 = MeshDrawer.newBatchBuffer();
	private final TextureRegion[] mSides = new TextureRegion[4]; // side (wall) textures: front, left, back, right
	/**
	 * Number (1 to 4) of the corner with the greatest y, set by refreshShadows; -1 until that has
	 * run.
	 */
	private int mLowestSide = -1;
	private TextureRegion mTexShadow1 = GameAssets.getInstance().defaultRegion;
	private TextureRegion mTexShadow2 = GameAssets.getInstance().defaultRegion;
	private TextureRegion mTexShadowTop = GameAssets.getInstance().defaultRegion;
	private boolean mUseCustomShadowTextures = false;

	/**
	 * Takes the remainder by 4, then swaps 0 and 2 and passes 1 and 3 through: 4 gives 2, 5 gives
	 * 1, 6 gives 0. Java's remainder keeps the sign, so only non-negative input lands in 0 to 3.
	 */
	private int wrapSideIndex(int idx) {
		int m = idx % 4;
		if (m == 0) return 2;
		if (m == 2) return 0;
		return m;
	}

	/**
	 * Writes into the preallocated wall colours, brightening the base colour by the inherited side
	 * shadow values less 0.05.
	 */
	private void updateShadowColors() {
		Palette.brightenColorInto(mColor, mSide1Shadow - 0.05f, mSide1Color);
		Palette.brightenColorInto(mColor, mSide2Shadow - 0.05f, mSide2Color);
	}

	@Override
	protected void drawBody(DrawContext context) {
		context.setTintedColor(mColor);
		MeshDrawer.drawVerticesShifted(context.getBatch(), 0, 0, mVertsRoof, mTextureTop);
	}

	/**
	 * Turns handle and corners by the same shortest-angle delta, so the copy takes the source's
	 * orientation and the two stay in step.
	 */
	@Override public void onLinked(TrafficElement source) {
		super.onLinked(source);
		if (source instanceof AbstractWallBlock) {
			AbstractWallBlock orig = (AbstractWallBlock) source;
			float rad = (float) Math.toRadians(orig.mAngleRotationVector.getAngle());
			float delta = GeometryUtils.shortestAngleRad((float) Math.toRadians(mAngleRotationVector.getAngle()), rad);
			mAngleRotationVector.rotateRad(delta);
			mAngleRotationVector.reset();
			rotateCorners(delta);
		}
	}

	/**
	 * Custom shadow sides are set before the inherited computation runs, and tints are derived
	 * after it so they use the side shadow values it leaves.
	 */
	@Override
	protected void computeShadows(WeatherEffect weatherEffect) {
		updateShadowTextures(weatherEffect.getScale());
		super.computeShadows(weatherEffect);
		updateShadowColors();
	}

	/**
	 * Keeps the Color by reference, so later changes to it reach the roof tint, but the wall tints
	 * only follow on this call or computeShadows.
	 */
	public void setBaseColor(Color color) {
		mColor = color;
		updateShadowColors();
	}

	/**
	 * No per-corner data is written or read; link rebuilds orientation from the 'an' angle
	 * instead.
	 */
	@Override
	protected void saveCorner(int idx, Vector2 vec, TypedMap properties) {

	}

	@Override
	protected void loadCorner(int idx, Vector2 vec, TypedMap properties) {

	}

	public void setUseCustomShadowTextures(boolean on) {
		mUseCustomShadowTextures = on;
	}

	/**
	 * Only acts when custom textures are on; takes sides at offsets 1 and 2 from mLowestSide for
	 * negative scale, else offsets 3 and 0, reading textures from mSides as filled by
	 * refreshShadows. E.g. mLowestSide 2 with negative scale gives sides 3 and 4, slots 3 and 2
	 * (right, back); otherwise sides 5 and 2, slots 1 and 0 (left, front).
	 */
	protected void updateShadowTextures(float scale) {
		if (mUseCustomShadowTextures) {
			if (scale < 0) {
				mForcedShadowSide1 = mLowestSide + 1;
				mForcedShadowSide2 = mLowestSide + 2;
				mTexShadow1 = mSides[wrapSideIndex(mForcedShadowSide1)];
				mTexShadow2 = mSides[wrapSideIndex(mForcedShadowSide2)];
			} else {
				mForcedShadowSide1 = mLowestSide + 3;
				mForcedShadowSide2 = mLowestSide;
				mTexShadow1 = mSides[wrapSideIndex(mForcedShadowSide1)];
				mTexShadow2 = mSides[wrapSideIndex(mForcedShadowSide2)];
			}
			mTexShadowTop = mTextureTop;
		}
	}

	/**
	 * Reads 'an' in degrees (0 if absent), turns the handle by a quarter turn plus that angle,
	 * then shifts the corners to the block's position and turns them by the angle alone, the
	 * quarter turn having been given to them in the constructor.
	 */
	@Override
	public void link(StrictMap strictMap, TypedMap properties) {
		super.link(strictMap, properties);

		float an = properties.getFloatOr("an", 0);
		float rad = (float) Math.toRadians(an);
		mAngleRotationVector.rotateRad(1.5707964f + rad);
		mAngleRotationVector.reset();

		for (int i = 0; i < mCorners.length; i++) mCorners[i].nudge(getX(), getY());
		rotateCorners(rad);
	}

	@Override
	public void restore(TypedMap properties) {
		super.restore(properties);
		properties.putLogged("an", mAngleRotationVector.getAngle());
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
	protected void refreshShadows() {
		super.refreshShadows();

		// Walls are as tall as the shadow height.
		float sh = getShadowHeight();

		// Slot order front, left, back, right is what updateShadowTextures and the picks below
		// index into.
		mSides[0] = mTextureFront;
		mSides[1] = mTextureLeft;
		mSides[2] = mTextureBack;
		mSides[3] = mTextureRight;

		// Find the lowest corner on screen
		Corner lowest = mCorner4;
		// Corners are checked 4, 3, 2, 1 with strict comparison, so on equal y the higher-numbered
		// corner wins.
		mLowestSide = 4;
		if (mCorner3.y > lowest.y) {
			lowest = mCorner3; mLowestSide = 3;
		}
		if (mCorner2.y > lowest.y) {
			lowest = mCorner2; mLowestSide = 2;
		}
		if (mCorner1.y > lowest.y) {
			lowest = mCorner1; mLowestSide = 1;
		}

		// E.g. lowest corner 1 gives slots 3 and 0 (right, front); lowest corner 4 gives slots 2
		// and 3 (back, right).
		mTex1 = mSides[(mLowestSide + 2) % 4];
		mTex2 = mSides[(mLowestSide + 3) % 4];

		// Walls on either side of the lowest corner
		Vector2 cornerLeft = getNeighbourCorner(lowest, -1);
		Vector2 cornerRight = getNeighbourCorner(lowest, 1);

		// Each wall runs from the edge between the lowest corner and a neighbour up to that edge
		// moved sh toward smaller y; the roof below is the outline moved by the same sh.
		MeshDrawer.fillQuad(Color.WHITE, mTex1, mVertsWall1,
				lowest.x, lowest.y,
				cornerLeft.x, cornerLeft.y, cornerLeft.x, cornerLeft.y - sh,
				lowest.x, lowest.y - sh);

		MeshDrawer.fillQuad(Color.WHITE, mTex2, mVertsWall2,
				cornerRight.x, cornerRight.y,
				lowest.x, lowest.y,
				lowest.x, lowest.y - sh,
				cornerRight.x, cornerRight.y - sh);

		MeshDrawer.fillQuad(Color.WHITE, mTextureTop, mVertsRoof,
				mCorner2.x, mCorner2.y - sh,
				mCorner1.x, mCorner1.y - sh,
				mCorner4.x, mCorner4.y - sh,
				mCorner3.x, mCorner3.y - sh);

	}

	@Override
	protected void drawSideBody(DrawContext context) {
		context.setTintedColor(mSide1Color);
		MeshDrawer.drawVerticesShifted(context.getBatch(), 0, 0, mVertsWall1, mTex1);
		context.setTintedColor(mSide2Color);
		MeshDrawer.drawVerticesShifted(context.getBatch(), 0, 0, mVertsWall2, mTex2);
	}

	/**
	 * Corners start a quarter turn round; the block and its angle handle are passed to
	 * setEditorPoints and setExtraPoints.
	 */
	public AbstractWallBlock(ExtraContext context,
							 TextureRegion textureTop,
							 TextureRegion textureFront,
							 TextureRegion textureBack,
							 TextureRegion textureLeft,
							 TextureRegion textureRight,
							 float height,
							 float w, float h, Color color) {
		super(context);
		mColor = color;
		mHeight = height;
		mTextureTop = textureTop;
		mTextureFront = textureFront;
		mTextureBack = textureBack;
		mTextureLeft = textureLeft;
		mTextureRight = textureRight;
		setBounds(0, 0, w, h);
		rotateCorners(1.5707964f);
		setEditorPoints(this);
		setExtraPoints(mAngleRotationVector);
	}
}
