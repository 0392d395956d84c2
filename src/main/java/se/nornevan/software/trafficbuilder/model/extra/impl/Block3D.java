/*
 * Models a four-cornered block with a height, drawn as sides and a top plus shadow meshes;
 * subclasses provide the height, the side and top drawing, and whether sides exist. Moving the
 * object shifts every corner by the change since the last recorded position (mOldX, mOldY), and
 * the angle handle calls rotateBy. updateGeometry rebuilds the top shadow quad and the bounding
 * box and resets mShadowId. That reset makes updateShadow rebuild the side shadow quads on the
 * next render. Dragging a corner (SidePoint) moves its two neighbours against the opposite corner,
 * then re-centres the block.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import se.ralnora.marcal.mixed.DefaultMap;
import se.ralnora.marcal.mixed.DynamicMap;
import se.nornevan.software.trafficbuilder.model.RenderContext;
import se.nornevan.software.trafficbuilder.model.environment.Environment;
import se.nornevan.software.trafficbuilder.model.extra.AnglePoint;
import se.nornevan.software.trafficbuilder.model.extra.EffectWorldObject;
import se.nornevan.software.trafficbuilder.model.extra.ExtraEffectType;
import se.nornevan.software.trafficbuilder.model.logic.AngleUtil;
import se.nornevan.software.trafficbuilder.model.logic.EditorVector2;
import se.nornevan.software.trafficbuilder.model.pathing.base.BoundingBox;
import se.nornevan.software.trafficbuilder.view.render.MeshUtil;
import se.nornevan.software.trafficbuilder.view.render.assets.Assets;

public abstract class Block3D extends EffectWorldObject {

	private static final long serialVersionUID = -5620941371872365554L;

	/**
	 * These scratch vectors are static and shared by every Block3D and SidePoint, so their
	 * contents hold only within one method call.
	 */
	final static Vector2 tmpDirection = new Vector2();
	final static Vector2 tmpOffset = new Vector2();
	final static Vector2 savedVector1 = new Vector2();
	final static Vector2 savedVector2 = new Vector2();

	protected final SidePoint mCorner1 = new SidePoint(this);
	protected final SidePoint mCorner2 = new SidePoint(this);
	protected final SidePoint mCorner3 = new SidePoint(this);
	protected final SidePoint mCorner4 = new SidePoint(this);

	/**
	 * This order defines adjacency: corner i neighbours i-1 and i+1 modulo 4, which getCorner, the
	 * shadow code and SidePoint rely on.
	 */
	protected final EditorVector2[] mCorners = {mCorner1, mCorner2, mCorner3, mCorner4};

	/**
	 * Position at the last sync; the difference from the current x, y is the translation applied
	 * to the corners.
	 */
	private float mOldX, mOldY;

	private final float[] mVertsShadowTop = MeshUtil.createQuad();
	protected final float[] mVertsShadow1 = MeshUtil.createQuad();
	protected final float[] mVertsShadow2 = MeshUtil.createQuad();

	protected float mSide1Shadow, mSide2Shadow;
	protected int mSide1ShadowIndex, mSide2ShadowIndex;

	/**
	 * The environment shadow id the side meshes were built for; -1 marks them as outdated.
	 */
	private int mShadowId = -1;

	protected final float[] mVertShadows = new float[4];
	protected boolean mForcedTopShadow = false;

	/**
	 * A value above 0 makes updateSideShadows use the edge from that corner to the next, instead
	 * of the edge picked from the corners' x.
	 */
	protected int mForcedShadowSide1 = -1;
	protected int mForcedShadowSide2 = -1;

	protected final AnglePoint mAngleRotationVector = new AnglePoint(this) {
		@Override
		protected void onAngleChanged(float angle) {
			Block3D.this.rotateBy(angle);
		}
	};

	public Block3D(ExtraEffectType type) {
		super(type);
		setEditorPoints(mCorner1, mCorner2, mCorner3, mCorner4, this, mAngleRotationVector);
		mCorner1.a(-50, -50);
		mCorner2.a(50, -50);
		mCorner3.a(50, 50);
		mCorner4.a(-50, 50);
	}

	@Override
	public void updateBounds() {
		super.updateBounds();

		// A move from (10, 0) to (15, 2) shifts each corner by (5, 2).
		float dx = x - mOldX;
		float dy = y - mOldY;
		int len = mCorners.length;
		for (int i = 0; i < len; i++) {
			EditorVector2 corner = mCorners[i];
			corner.translate(dx, dy);
		}

		// The rotation handle is refreshed only after all corners have moved.
		mAngleRotationVector.updateVector();

		mOldX = x;
		mOldY = y;
		updateGeometry();
	}

	@Override
	public BoundingBox getBoundingBox() {
		return mBoundingBox;
	}

	public void setBounds(float x, float y, float width, float height) {

		mCorner1.a(-(width/2), -(height/2));
		mCorner2.a((width/2), -(height/2));
		mCorner3.a((width/2), (height/2));
		mCorner4.a(-(width/2), (height/2));

		a(x, y);

		// Zeroing the old position makes updateBounds shift the corners by the whole of x and y
		// rather than by a delta.
		mOldX = 0;
		mOldY = 0;

		updateBounds();
	}

	public void rotateBy(float angle) {
		mCorner1.b(this).g(angle).c(this);
		mCorner2.b(this).g(angle).c(this);
		mCorner3.b(this).g(angle).c(this);
		mCorner4.b(this).g(angle).c(this);
		// Rebuilt once, after all four corners change, which also marks the side shadows for
		// rebuilding.
		updateGeometry();
	}

	/**
	 * Get the height of this object
	 * @return the height
	 */
	public abstract float getHeight();

	@Override
	public void update(float deltaTime) {
	}

	public void draw(RenderContext buffer) {
		buffer.beginObjects();
		// Sides are drawn before the top, so the top overlays them.
		if (hasSides()) drawSides(buffer);
		drawTop(buffer);
	}

	public void renderShadow(RenderContext buffer, boolean below) {
		drawShadow(buffer, below);
	}

	/**
	 * Rebuilds the shadow meshes when the environment's shadow has changed.
	 * @param buffer
	 */
	public void updateShadow(RenderContext buffer) {
		// Rebuilds only when the environment reports that the stored id is outdated, then records
		// the current id.
		if (buffer.getEnvironment().needsShadowUpdate(mShadowId)) {
			computeShadowSides(buffer.getEnvironment());
			updateSideShadows(buffer.getEnvironment().getShadowScale());
			mShadowId = buffer.getEnvironment().getShadowId();
		}
	}

	protected void drawShadow(RenderContext buffer, boolean below) {
		buffer.beginShadows();

		// This is the vertical shadow
		if (hasSides()) {
			buffer.setShadowTarget(below);
			MeshUtil.drawQuad(buffer.getBatch(), 0, 0, mVertsShadow1, getSide1ShadowTexture());
			MeshUtil.drawQuad(buffer.getBatch(), 0, 0, mVertsShadow2, getSide2ShadowTexture());
		}

		// With mForcedTopShadow both the side and top shadows are drawn.
		if (! hasSides() || mForcedTopShadow) {
			buffer.setShadowTarget(below);
			float height = getHeight();
			// The top shadow is offset in proportion to height: scale 0.5 and height 20 give 10.
			float shadowOffset = buffer.getEnvironment().getShadowScale() * height;
			MeshUtil.drawQuad(buffer.getBatch(), shadowOffset, height, mVertsShadowTop,  getTopShadowTexture());
		}

	}

	protected abstract void drawSides(RenderContext buffer);
	protected abstract void drawTop(RenderContext buffer);

	protected abstract boolean hasSides();

	protected TextureRegion getSide1ShadowTexture() {
		return Assets.getInstance().shadow;
	}

	protected TextureRegion getSide2ShadowTexture() {
		return Assets.getInstance().shadow;
	}

	protected TextureRegion getTopShadowTexture() {
		return Assets.getInstance().shadow;
	}

	protected void computeShadowSides(Environment e) {
		// Find a corner to cast the shadow from

		// Start off as mCorner4
		EditorVector2 shadowCorner = mCorner4;
		// Picks the corner with the largest y; on a tie the corner checked earlier, starting at
		// mCorner4, is kept.
		if (mCorner3.y > shadowCorner.y) shadowCorner = mCorner3;
		if (mCorner2.y > shadowCorner.y) shadowCorner = mCorner2;
		if (mCorner1.y > shadowCorner.y) shadowCorner = mCorner1;


		// For example, shadow scale 11 and factor 0.5 give 11 / 5.5 × 0.5 = 1.
		float scaledZ = e.getShadowScale() / 5.5f * e.getShadowFactor();
		tmpDirection.a(mCorner2).b(mCorner3).d(1);
		// Each edge gets one value, -x × scaledZ - y × 0.03, taken from tmpDirection built from
		// that edge's two corners.
		mVertShadows[0] = -tmpDirection.x * scaledZ - tmpDirection.y * 0.03f;

		tmpDirection.a(mCorner3).b(mCorner4).d(1);
		mVertShadows[1] = -tmpDirection.x * scaledZ - tmpDirection.y * 0.03f;

		tmpDirection.a(mCorner4).b(mCorner1).d(1);
		mVertShadows[2] = -tmpDirection.x * scaledZ - tmpDirection.y * 0.03f;

		tmpDirection.a(mCorner1).b(mCorner2).d(1);
		mVertShadows[3] = -tmpDirection.x * scaledZ - tmpDirection.y * 0.03f;

		// The chosen corner selects two consecutive edge values; mCorner2, for instance, uses
		// entries 0 and 1, and each is then doubled.
		if (shadowCorner == mCorner1) {
			mSide1ShadowIndex = 3;
			mSide2ShadowIndex = 0;
		}
		else if (shadowCorner == mCorner2) {
			mSide1ShadowIndex = 0;
			mSide2ShadowIndex = 1;
		}
		else if (shadowCorner == mCorner3) {
			mSide1ShadowIndex = 1;
			mSide2ShadowIndex = 2;
		}
		else {
			mSide1ShadowIndex = 2;
			mSide2ShadowIndex = 3;
		}


		mSide1Shadow = mVertShadows[mSide1ShadowIndex] * 2;
		mSide2Shadow = mVertShadows[mSide2ShadowIndex] * 2;

	}

	@Override
	public void setPlaying(boolean playing) {
		// Only the shadow id is reset, so the next updateShadow after a play-state change rebuilds
		// the side shadows.
		mShadowId = -1;
	}

	@Override
	public void loadState(DynamicMap<Integer> formatter, DefaultMap data) {
		super.loadState(formatter, data);
		loadCorner(1, mCorner1, data);
		loadCorner(2,mCorner2, data);
		loadCorner(3,mCorner3,data);
		loadCorner(4,mCorner4,data);
		updateGeometry();

		// Syncing the old position stops the next updateBounds from translating the loaded corners
		// a second time.
		mOldX = x;
		mOldY = y;

		// The rotation handle is set from the direction between the first two corners.
		mAngleRotationVector.rotate(tmpDirection.a(mCorner1).b(mCorner2).h());
	}

	protected void loadCorner(int index, Vector2 corner, DefaultMap data) {
		// Keys take the form "c1x" or "c1y"; a missing key gives 0.
		corner.x = data.getFloatOrDefault("c" + index + "x", 0);
		corner.y = data.getFloatOrDefault("c" + index + "y", 0);
	}

	@Override
	public void saveState(DefaultMap data) {
		super.saveState(data);
		saveCorner(1, mCorner1, data);
		saveCorner(2, mCorner2, data);
		saveCorner(3, mCorner3, data);
		saveCorner(4, mCorner4, data);
	}

	protected void saveCorner(int index, Vector2 corner, DefaultMap data) {
		data.putWarnOnOverwrite("c" + index + "x", corner.x);
		data.putWarnOnOverwrite("c" + index + "y", corner.y);
	}

	private void recenter() {
		// The centre is the midpoint of corners 1 and 3 in x and of corners 2 and 4 in y; for x
		// values 0 and 10 that is 5. The old position is updated too, so updateBounds does not
		// shift the corners.
		final float cx = ((mCorner3.x - mCorner1.x) / 2f) + mCorner1.x;
		final float cy = ((mCorner4.y - mCorner2.y) / 2f) + mCorner2.y;
		a(cx, cy);
		mOldX = cx;
		mOldY = cy;
	}

	/**
	 * Update the shadow mesh and the bounding box
	 */
	protected void updateGeometry() {

		float height = getHeight();
		// Create the top mesh
		MeshUtil.setQuad(Color.c, getTopShadowTexture(), mVertsShadowTop, mCorner2.x, mCorner2.y - height, mCorner1.x, mCorner1.y - height, mCorner4.x, mCorner4.y - height, mCorner3.x, mCorner3.y - height);
		mShadowId = -1;

		mAngleRotationVector.updateVector();

		// The box is padded by five times the height on both x sides and by the height on the
		// low-y side; height 4 adds 20 to each x side.
		mBoundingBox.setPosition(PointExtremes.byX(mCorners, true).x - (getHeight() * 5), (PointExtremes.byY(mCorners, true).y) - getHeight());
		mBoundingBox.setSize(PointExtremes.byX(mCorners, false).x - mBoundingBox.getX() + (getHeight() * 5), (PointExtremes.byY(mCorners, false).y) - mBoundingBox.getY());
	}

	/**
	 * Update the two side shadow meshes
	 */
	protected void updateSideShadows(float shadowScale) {

		// Horizontal extrusion of the side shadows; height 20 at scale 0.5 gives 10.
		float length = getHeight() * shadowScale;

		// Points used for creating the two side meshes
		EditorVector2 pointShadow = mCorner1;
		EditorVector2 pLeft, pRight;

		// A negative scale makes the leftmost corner cast the shadow and any other scale the
		// rightmost; on a tie the earlier corner, from mCorner1 on, is kept.
		if (shadowScale < 0) {
			if (mCorner2.x < pointShadow.x) pointShadow = mCorner2;
			if (mCorner3.x < pointShadow.x) pointShadow = mCorner3;
			if (mCorner4.x < pointShadow.x) pointShadow = mCorner4;
		}
		else {
			if (mCorner2.x > pointShadow.x) pointShadow = mCorner2;
			if (mCorner3.x > pointShadow.x) pointShadow = mCorner3;
			if (mCorner4.x > pointShadow.x) pointShadow = mCorner4;
		}

		// Its two neighbours, with wraparound, bound the two default shadow edges.
		pLeft = getCorner(pointShadow, -1);
		pRight = getCorner(pointShadow, 1);

		if (mForcedShadowSide1 > 0) {
			EditorVector2 p1 = getCorner(mForcedShadowSide1, 0);
			EditorVector2 p2 = getCorner(mForcedShadowSide1, 1);
			// The forced quad spans the edge from corner i to corner i+1, pushed by length in x.
			MeshUtil.setQuad(Color.c, getSide1ShadowTexture(), mVertsShadow1, p1.x, p1.y, p2.x, p2.y, p2.x + length, p2.y, p1.x + length, p1.y);
		}
		else {
			MeshUtil.setQuad(Color.c, getSide1ShadowTexture(), mVertsShadow1, pointShadow.x, pointShadow.y, pLeft.x, pLeft.y, pLeft.x + length, pLeft.y, pointShadow.x + length, pointShadow.y);
		}



		if (mForcedShadowSide2 > 0) {
			EditorVector2 p1 = getCorner(mForcedShadowSide2, 0);
			EditorVector2 p2 = getCorner(mForcedShadowSide2, 1);
			MeshUtil.setQuad(Color.c, getSide2ShadowTexture(), mVertsShadow2, p1.x, p1.y, p2.x, p2.y, p2.x + length, p2.y, p1.x + length, p1.y);
		}
		else {
			MeshUtil.setQuad(Color.c, getSide2ShadowTexture(), mVertsShadow2, pRight.x, pRight.y, pointShadow.x, pointShadow.y, pointShadow.x + length, pointShadow.y, pRight.x + length, pRight.y);
		}

	}

	/**
	 * Get the corner at index + offset, wrapping around
	 * @param index corner index
	 * @param offset offset from the index
	 * @return the vector
	 */
	public EditorVector2 getCorner(int index, int offset) {
		// Wraps negative offsets: index 0 with offset -1 gives (4 + 0 - 1) % 4 = 3. This holds
		// while index + offset ≥ -4.
		return mCorners[(mCorners.length + index + offset) % mCorners.length];
	}

	protected EditorVector2 getCorner(EditorVector2 point, int offset) {
		for (int i = 0; i < mCorners.length; i++) {
			if (mCorners[i] == point) return getCorner(i, offset);
		}
		// Null means the point is not one of this block's corners.
		return null;
	}

	/**
	 * Corner point of the block; moving it adjusts the neighbouring corners.
	 */
	public static class SidePoint extends ExtraEffectPoint {

		final Block3D owner;
		private float mOldX, mOldY;
		/**
		 * -1 until the first updateBounds finds this point in the owner's corner array.
		 */
		private int mIndex = -1;

		protected SidePoint(Block3D owner) {
			super();
			this.owner = owner;
		}

		@Override
		public void updateBounds() {

			if (mIndex == -1) {
				final int len = owner.mCorners.length;
				// Initialization is lazy - need global access to the array
				for (int i = 0; i < len; i++) {
					if (owner.mCorners[i] == this) {
						mIndex = i;
						break;
					}
				}
			}

			// p1 and p2 are the neighbours, and p3 is the opposite corner, which stays put.
			EditorVector2 p1 = owner.getCorner(mIndex, - 1);
			EditorVector2 p2 = owner.getCorner(mIndex, 1);
			EditorVector2 p3 = owner.getCorner(mIndex, 2);

			tmpDirection.a(p3).b(p1);
			tmpOffset.a(p2).b(p3);

			// The neighbours' positions are saved before AngleUtil.moveToIntersection moves them,
			// so the drag can be undone.
			savedVector1.a(p2);
			AngleUtil.moveToIntersection(p2, tmpDirection, this, tmpOffset, p3);

			tmpDirection.a(p3).b(p2);
			tmpOffset.a(p1).b(p3);

			savedVector2.a(p1);
			AngleUtil.moveToIntersection(p1, tmpDirection, this, tmpOffset, p3);

			// If e of either neighbour against the opposite corner falls below 3, the drag is
			// rejected: both neighbours are restored and this point returns to its last accepted
			// position.
			if (p2.e(p3) < 3 || p1.e(p3) < 3) {
				// Revert changes to point(s)
				p2.a(savedVector1);
				p1.a(savedVector2);

				// Make this point stand still
				a(mOldX, mOldY);

			}
			else {
				// Re-centring comes before updateGeometry, so the bounds and the handle use the
				// new centre.
				owner.recenter();
				owner.updateGeometry();
				mOldX = x;
				mOldY = y;
			}
		}

		@Override
		public EffectWorldObject getParent() {
			return owner;
		}

	}

}
