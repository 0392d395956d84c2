package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import se.ralnora.marcal.mixed.DefaultMap;
import se.ralnora.marcal.mixed.DynamicMap;
import se.nornevan.software.trafficbuilder.model.LaneConnector;
import se.nornevan.software.trafficbuilder.model.RenderContext;
import se.nornevan.software.trafficbuilder.model.extra.EffectWorldObject;
import se.nornevan.software.trafficbuilder.model.extra.ExtraEffectType;
import se.nornevan.software.trafficbuilder.model.logic.EditorVector2;
import se.nornevan.software.trafficbuilder.model.pathing.base.BoundingBox;
import se.nornevan.software.trafficbuilder.view.render.MeshUtil;
import se.nornevan.software.trafficbuilder.view.render.assets.Assets;

/**
 * Represents a rectangular world object which may have different colors on different parts of it.
 */
public class DecorativeColorRectangle extends EffectWorldObject  {

	private static final long serialVersionUID = -5620941371872365554L;

	/** The four world points of this rectangle. */
	private final SidePoint mCorner1 = new SidePoint(),
			mCorner2 = new SidePoint(), 
			mCorner3 = new SidePoint(),
			mCorner4 = new SidePoint();

	/** Points that this rectangle consists of. */
	private final EditorVector2[] mCorners = new SidePoint[] { 
			mCorner1, mCorner2 ,
			mCorner3, mCorner4
	};

	/** Vertices for the shape fill. */
	private final float[] mVerts = MeshUtil.createVertices();
	/** Vertices for the shape water fill. */
	private float[] mVertsWater1, mVertsWater2;
	/** Vertices for the shape closed marker. */
	private float[] mVertsClosed;

	/** Previous position, used to move the corners along with the object. */
	private float mOldX, mOldY;

	/** True if there is water on the shape. */
	private boolean mWater = false;
	/** True if the path is closed. */
	private boolean mClosedRegion = false;

	/**
	 * Registers the four corners and this object as editor points, then starts as a 100 by 100
	 * square from (-50, -50) to (50, 50).
	 */
	public DecorativeColorRectangle(ExtraEffectType effect) {
		super(effect);

		setEditorPoints(mCorner1, mCorner2, mCorner3, mCorner4, this);
		setBounds(-50, -50, 50, 50);
		         
		updateVertices();
	}

	/** Sets the bounds of this rectangle. */
	public void setBounds(float x1, float y1, float x2, float y2) {
		// Corners go round the rectangle in order 1, 2, 3, 4, so each quad built from them does
		// not cross itself. For bounds (0, 0, 10, 20) the corners are (0, 0), (10, 0), (10, 20)
		// and (0, 20).
		mCorner1.setPosition(x1, y1);
		mCorner2.setPosition(x2, y1);
		mCorner3.setPosition(x2, y2);
		mCorner4.setPosition(x1, y2);
		updateVertices();
	}

	@Override
	public void updateBounds() {
		super.updateBounds();

		// If the main point is moved, move all other points in the same direction and distance.
		float dx = x - mOldX;
		float dy = y - mOldY;

		for (int i = 0; i < mCorners.length; i++) {
			mCorners[i].translate(dx, dy);
		}

		mOldX = x;
		mOldY = y;

		updateVertices();
	}

	@Override
	public void update(float delta) {
		// Nothing
	}
	
	protected void drawShape(RenderContext context) {
		context.begin();
		context.setColor(getFillColor());
		MeshUtil.drawVertices(context.getBatch(), 0, 0, mVerts, Assets.get().fillTexture);

		// Water
		if (mWater && context.isWaterPass()) {
			// Water is drawn only in the context's water pass, at half alpha over the fill.
			context.setAlpha(0.5f);
			MeshUtil.drawVertices(context.getBatch(), 0, 0, mVertsWater1, Assets.get().waterTexture1, true);
			MeshUtil.drawVertices(context.getBatch(), 0, 0, mVertsWater2, Assets.get().waterTexture2, true);
		}
		
		if (mClosedRegion) {
			context.setColor(getBarColor());
			MeshUtil.drawVertices(context.getBatch(), 0, 0, mVertsClosed, getTexture(), false);
		}

	}

	protected TextureRegion getTexture() {
		return Assets.get().hashTexture;
	}

	public LaneConnector getBarColor() {
		return RenderContext.DEFAULT_COLOR;
	}

	@Override
	public void setPlaying(boolean playing) {
		// Nothing
	}

	@Override
	public void loadState(DynamicMap<Integer> version, DefaultMap map) {
		super.loadState(version, map);

		// A missing corner key falls back to 0, which puts that coordinate on the origin.
		loadCorner(1, mCorner1, map);
		loadCorner(2, mCorner2, map);
		loadCorner(3, mCorner3, map);
		loadCorner(4, mCorner4, map);

		updateVertices();

		// The loaded position is taken as the old one so the next updateBounds does not shift the
		// corners just read.
		mOldX = x;
		mOldY = y;
	}

	private void loadCorner(int id, Vector2 corner, DefaultMap map) {
		corner.x = map.getFloatOrDefault("c" + id + "x", 0.0f);
		corner.y = map.getFloatOrDefault("c" + id + "y", 0.0f);
	}

	@Override
	public void saveState(DefaultMap map) {
		super.saveState(map);

		saveCorner(1, mCorner1, map);
		saveCorner(2, mCorner2, map);
		saveCorner(3, mCorner3, map);
		saveCorner(4, mCorner4, map);
	}

	private void saveCorner(int id, Vector2 corner, DefaultMap map) {
		// Keys run from "c1x" to "c4y" and must match loadCorner.
		map.putWarnOnOverwrite("c" + id + "x", corner.x);
		map.putWarnOnOverwrite("c" + id + "y", corner.y);
	}

	/** Recalculates this object's center based on the physical corners of the rectangle. */
	private void centerOnCorners() {
		// The center is the middle of the corners' axis-aligned extent, not their average. Corners
		// with x in 0..100 and y in 0..40 give (50, 20).
		Vector2 hMin = mCorner1;
		Vector2 hMax = mCorner1;
		Vector2 vMin = mCorner1;
		Vector2 vMax = mCorner1;

		for (int i = 0; i < mCorners.length; i++) {
			if (mCorners[i].x < hMin.x) {
				hMin = mCorners[i];
			}
			if (mCorners[i].x > hMax.x) {
				hMax = mCorners[i];
			}
			if (mCorners[i].y < vMin.y) {
				vMin = mCorners[i];
			}
			if (mCorners[i].y > vMax.y) {
				vMax = mCorners[i];
			}
		}

		float centerX = ((hMax.x - hMin.x) / 2.0f) + hMin.x;
		float centerY = ((vMax.y - vMin.y) / 2.0f) + vMin.y;

		setPosition(centerX, centerY);
		// The new center is stored as the old position, so the parent's updateBounds sees no
		// movement and leaves the other corners where they are.
		mOldX = centerX;
		mOldY = centerY;
	}

	public LaneConnector getFillColor() {
		return RenderContext.DEFAULT_COLOR;
	}
	
	/** Sets if this rectangle should contain water. */
	protected void setWater(boolean water) {
		mWater = water;
		updateVertices();
	}
	
	protected void setClosedRegion(boolean closed) {
		mClosedRegion = closed;
		updateVertices();
	}
	
	private void updateVertices() {
		MeshUtil.fillQuad(getFillColor().getMesh(), Assets.get().fillTexture, mVerts, 
				mCorner1.x, mCorner1.y,
				mCorner2.x, mCorner2.y,
				mCorner3.x, mCorner3.y,
				mCorner4.x, mCorner4.y);
		
		// Update water
		if (mWater) {
			// These arrays are created on first need and reused afterwards. They stay null until
			// the matching flag is set, and drawShape reads them only under the same flags.
			if (mVertsWater1 == null) {
				mVertsWater1 = MeshUtil.createVertices();
			}
			MeshUtil.fillQuad(getFillColor().getMesh(), Assets.get().fillTexture, mVertsWater1, 
					mCorner1.x, mCorner1.y,
					mCorner2.x, mCorner2.y,
					mCorner3.x, mCorner3.y,
					mCorner4.x, mCorner4.y);
			// Water texture coordinates come from world position, so the pattern stays fixed in
			// the world. The two layers tile every 64 and every 90 units.
			scaleVertices(mVertsWater1, 64);
			
			if (mVertsWater2 == null) {
				mVertsWater2 = MeshUtil.createVertices();
			}
			MeshUtil.fillQuad(getFillColor().getMesh(), Assets.get().fillTexture, mVertsWater2, 
					mCorner1.x, mCorner1.y,
					mCorner2.x, mCorner2.y,
					mCorner3.x, mCorner3.y,
					mCorner4.x, mCorner4.y);
			
			scaleVertices(mVertsWater2, 90);
		}
		
		// Update the closed markers
		if (mClosedRegion) {
			if (mVertsClosed == null) {
				mVertsClosed = MeshUtil.createVertices();
			}
			// The hash texture spans from l() to n() across. Along edges 2-3 and 4-1 it repeats
			// every 32 units, so a 96 unit edge gives a coordinate of 3.
			TextureRegion hashTexture = getTexture();
			MeshUtil.fillTexturedQuad(getFillColor().getMesh(), hashTexture, mVertsClosed, 
					mCorner1.x, mCorner1.y,
					mCorner2.x, mCorner2.y,
					mCorner3.x, mCorner3.y,
					mCorner4.x, mCorner4.y,
					
					hashTexture.l(), 0.0f,
					hashTexture.n(), 0.0f,
					hashTexture.n(), mCorner2.distanceTo(mCorner3) / 32.0f,
					hashTexture.l(), mCorner4.distanceTo(mCorner1) / 32.0f
					);
		}
		
		BoundsUtil.updateFromPoints(mCorners, mBoundingBox);
	}
	
	@Override
	public BoundingBox getBoundingBox() {
		return mBoundingBox;
	}

	/** Sets the texture coordinates of the vertices to the corner positions divided by the given scale. */
	private void scaleVertices(float[] verts, int scale) {
		// Each vertex takes five floats, with its texture coordinates at offsets 3 and 4. Corners
		// 1 to 4 therefore start at 0, 5, 10 and 15.
		verts[3] = mCorner1.x / scale;
		verts[4] = mCorner1.y / scale;
		
		verts[8] = mCorner2.x / scale;
		verts[9] = mCorner2.y / scale;
		
		verts[13] = mCorner3.x / scale;
		verts[14] = mCorner3.y / scale;
		
		verts[18] = mCorner4.x / scale;
		verts[19] = mCorner4.y / scale;
	}

	/** An extra effect point that is part of a rectangle corner. */
	private class SidePoint extends ExtraEffectPoint {
		
		SidePoint() {
			super();
		}
		
		@Override
		public void updateBounds() {
			// Moving one corner recenters the object on all corners and rebuilds the mesh without
			// translating the other corners.
			DecorativeColorRectangle.this.centerOnCorners();
			DecorativeColorRectangle.this.updateVertices();
		}
		
		@Override
		public EffectWorldObject getParent() {
			return DecorativeColorRectangle.this;
		}
		
	}
	
}
