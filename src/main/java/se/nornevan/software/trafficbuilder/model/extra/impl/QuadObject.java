/*
 * Models an editable quadrilateral whose four corners are held in world coordinates and whose own
 * position follows the centre of their extent. Any change to the corners, the position, the angle
 * handle or the water and closed-region flags ends in rebuildMesh. It refills the base vertex
 * buffer, plus the water overlay buffers and the closed-region buffer when those flags are set,
 * and then refreshes the bounding box and the angle handle. mOldX and mOldY hold the position the
 * corners were last synced to, so reset can move the corners by the difference. Corners are
 * persisted under keys c1x to c4y.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import app.assets.GameAssets;
import app.trafficlight.MapEntity;
import app.collect2.StrictMap;
import app.collect2.TypedMap;
import app.ingame.MeshDrawer;
import app.traffic.DrawContext;
import app.traffic.DrawContext.ColorStyle;
import se.nornevan.software.trafficbuilder.model.extra.DirectionIndicator;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.TrafficElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.Bounds;

public abstract class QuadObject extends TrafficElement {
	
	private static final long serialVersionUID = -5620941371872365554L;
	
	// ------------------------------------------------------------------------
	// Fields
	// ------------------------------------------------------------------------
	
	private final Corner mCorner1 = new Corner();
	private final Corner mCorner2 = new Corner();
	private final Corner mCorner3 = new Corner();
	private final Corner mCorner4 = new Corner();
	/**
	 * Same four corners as an array, in the order of the c1 to c4 keys, and matched index by index
	 * against another quad in onLinked.
	 */
	private final MapEntity[] mCorners = new Corner[] {mCorner1, mCorner2, mCorner3, mCorner4};
	
	/**
	 * Base vertex buffer; the water and closed buffers are created only when those modes are first
	 * switched on, and are then kept.
	 */
	private final float[] mVerts = MeshDrawer.newBatchBuffer();
	private boolean mWater = false;
	private float[] mVertsWater1;
	private float[] mVertsWater2;
	private boolean mClosedRegion = false;
	private float[] mVertsClosed;
	private float mOldX, mOldY;
	
	private final DirectionIndicator mAngleVector = new DirectionIndicator(this) {
		// Rotates each corner about the element's position by the given angle in radians, then
		// reset rebuilds the mesh.
		@Override protected void onAngleChanged(float angle) {
			for (int i = 0; i < mCorners.length; i++) {
				mCorners[i].sub(QuadObject.this).rotateRad(angle).add(QuadObject.this);
			}
			reset();
		}
	};
	
	// ------------------------------------------------------------------------
	// Public
	// ------------------------------------------------------------------------
	
	public abstract ColorStyle getTint();
	
	public abstract ColorStyle getClosedTint();
	protected abstract TextureRegion getClosedTexture();
	
	// ------------------------------------------------------------------------
	// Inheritance
	// ------------------------------------------------------------------------

	@Override public Bounds getBounds() {
		return mBoundingBox;
	}
	
	/**
	 * Quads have no playing state and no per-frame update, so both of these overrides do nothing.
	 */
	@Override
	public void setPlaying(boolean value) {
	}
	
	@Override
	public void link(StrictMap context, TypedMap props) {
		super.link(context, props);
		// Missing keys read as 0, so an entry without corners collapses to a point at the origin.
		readCorner(1, mCorner1, props);
		readCorner(2, mCorner2, props);
		readCorner(3, mCorner3, props);
		readCorner(4, mCorner4, props);
		rebuildMesh();
		// Syncs the old position to the loaded one so the next reset does not shift corners that
		// were stored in world coordinates.
		mOldX = x;
		mOldY = y;
	}
	
	@Override
	public void restore(TypedMap props) {
		super.restore(props);
		writeCorner(1, mCorner1, props);
		writeCorner(2, mCorner2, props);
		writeCorner(3, mCorner3, props);
		writeCorner(4, mCorner4, props);
	}
	
	protected void drawQuad(DrawContext context) {
		context.endStencil();
		context.applyStyle(getTint());
		MeshDrawer.drawVerticesShifted(context.getBatch(), 0, 0, mVerts, GameAssets.getInstance().bodyRegion);
		
		// Water overlays draw at half alpha and only in a dashed context; their buffers exist
		// because setWater rebuilt the mesh while mWater was set.
		if (mWater && (context.isDashed())) {
			context.setAlpha(0.5f);
			MeshDrawer.drawVerticesShiftedTextured(context.getBatch(), 0, 0, mVertsWater1, GameAssets.getInstance().scrollRegionA, true);
			MeshDrawer.drawVerticesShiftedTextured(context.getBatch(), 0, 0, mVertsWater2, GameAssets.getInstance().scrollRegionB, true);
		}

		// The closed overlay draws last, on top of the fill and any water, in its own tint.
		if (mClosedRegion) {
			context.applyStyle(getClosedTint());
			MeshDrawer.drawVerticesShiftedTextured(context.getBatch(), 0, 0, mVertsClosed, getClosedTexture(), false);
		}
	}
	
	@Override
	public void setDepth(float delta) {
	}

	@Override
	public void reset() {
		super.reset();
		
		// Translate all our dependent variables (position points)
		float dx = x - mOldX;
		float dy = y - mOldY;                 
		for (int i = 0; i < mCorners.length; i++) {
			mCorners[i].nudge(dx, dy);
		}
		mOldX = x;
		mOldY = y;
		rebuildMesh();
	}
	
	// ------------------------------------------------------------------------
	// Protected
	// ------------------------------------------------------------------------
	
	protected void setClosedRegion(boolean state) {
		mClosedRegion = state;
		rebuildMesh();
	}
	
	public void setBounds(final float left, final float bottom, final float right, final float top) {
		// Corners go bottom-left, bottom-right, top-right, top-left; the position and the old
		// position are left alone, so the values are absolute coordinates.
		mCorner1.set(left, bottom);
		mCorner2.set(right, bottom);
		mCorner3.set(right, top);
		mCorner4.set(left, top);
		rebuildMesh();
	}
	
	protected void setWater(boolean state) {
		mWater = state;
		rebuildMesh();
	}
	
	// ------------------------------------------------------------------------
	// Private
	// ------------------------------------------------------------------------
	
	private void computeCenter() {
		Vector2 least, most, a, b;
		a = b = least = most = mCorner1;
		// Picks the corners with least and greatest x and y; the position becomes the middle of
		// that axis-aligned extent, not the average of the corners. Corners (0, 0), (100, 0),
		// (100, 40), (0, 20) give (50, 20).
		for (int i = 0; i < mCorners.length; i++) {
			Vector2 corner = mCorners[i];
			if (corner.x < least.x) least = corner;
			if (corner.x > most.x) most = corner;
			if (corner.y < a.y) a = corner;
			if (corner.y > b.y) b = corner;
		}
		float x1 = least.x + ((most.x - least.x) / 2f);
		float y1 = a.y + ((b.y - a.y) / 2f);
		set(x1, y1);
		// Moving the old position with the centre keeps a later reset from treating this
		// recentring as a move that shifts the corners.
		mOldX = x1;
		mOldY = y1;
	}
	
	// Corners are held relative to the origin here, so the reset shifts them onto the new position
	private void resetPosition(float newX, float newY) {
		set(newX, newY);
		mOldX = 0;
		mOldY = 0;
		reset();
	}
	
	public QuadObject(ExtraContext context) {
		super(context);
		setExtraPoints(mAngleVector);
		setEditorPoints(mCorner1, mCorner2, mCorner3, mCorner4, this);
		// Starts as a 100 by 100 square centred on the origin.
		setBounds(-50, -50, 50, 50);
		rebuildMesh();
	}
	
	private void rebuildMesh() {
		final ColorStyle tint = getTint();
		final Color color = tint.getColor();
		final TextureRegion region = GameAssets.getInstance().bodyRegion;
		MeshDrawer.fillQuad(color, region, mVerts,
				mCorner1.x, mCorner1.y,
				mCorner2.x, mCorner2.y,
				mCorner3.x, mCorner3.y,
				mCorner4.x, mCorner4.y);
		
		if (mWater) {
			// Texture A
			if (mVertsWater1 == null) {
				mVertsWater1 = MeshDrawer.newBatchBuffer();
			}
			MeshDrawer.fillQuad(getTint().getColor(), GameAssets.getInstance().bodyRegion, mVertsWater1,
					mCorner1.x, mCorner1.y,
					mCorner2.x, mCorner2.y,
					mCorner3.x, mCorner3.y,
					mCorner4.x, mCorner4.y);
			// The quad's UVs from bodyRegion are overwritten here, and the two layers use sizes 64
			// and 90 so they repeat at different scales.
			fillTexCoords(mVertsWater1, 64);
			
			// Texture B
			if (mVertsWater2 == null) {
				mVertsWater2 = MeshDrawer.newBatchBuffer();
			}
			MeshDrawer.fillQuad(getTint().getColor(), GameAssets.getInstance().bodyRegion, mVertsWater2,
					mCorner1.x, mCorner1.y,
					mCorner2.x, mCorner2.y,
					mCorner3.x, mCorner3.y,
					mCorner4.x, mCorner4.y);
			fillTexCoords(mVertsWater2, 90);
		}
		
		if (mClosedRegion) {
			if (mVertsClosed == null) {
				mVertsClosed = MeshDrawer.newBatchBuffer();
			}
			// getClosedTexture is only called while the closed mode is on.
			final TextureRegion tex = getClosedTexture();
			final Color tint2 = getTint().getColor();
			// U spans the region's own range across each edge, while V runs from 0 along the
			// corner 1 to corner 2 edge up to the side length over 32, so the texture repeats
			// every 32 units up the sides; a side 96 long gives V = 3.
			MeshDrawer.fillQuadUv(tint2, tex, mVertsClosed,
					mCorner1.x, mCorner1.y,
					mCorner2.x, mCorner2.y,
					mCorner3.x, mCorner3.y,
					mCorner4.x, mCorner4.y,
					tex.getU(), 0,
					tex.getU2(), 0,
					tex.getU2(), mCorner2.dst(mCorner3) / 32f,
					tex.getU(), mCorner4.dst(mCorner1) / 32f);
		}
		// Bounding box and angle handle are refreshed after all buffers, on every rebuild.
		Vector2Extremes.fitRect(mCorners, mBoundingBox);
		
		mAngleVector.updatePosition();
	}
	
	private void fillTexCoords(float[] m, int size) {
		// With five floats per vertex, offsets 3 and 4 hold u and v, set to world position over
		// size; a corner at (128, 64) with size 64 maps to (2, 1).
		m[3] = mCorner1.x / size; m[4] = mCorner1.y / size;
		m[8] = mCorner2.x / size; m[9] = mCorner2.y / size;
		m[13] = mCorner3.x / size; m[14] = mCorner3.y / size;
		m[18] = mCorner4.x / size; m[19] = mCorner4.y / size;
	}
	
	// ------------------------------------------------------------------------
	// Private
	// ------------------------------------------------------------------------
	
	private void readCorner(int index, Vector2 ref, TypedMap props) {
		ref.x = props.getFloatOr("c" + index + "x", 0);
		ref.y = props.getFloatOr("c" + index + "y", 0);
	}
	
	private void writeCorner(int index, Vector2 ref, TypedMap props) {
		props.putLogged("c" + index + "x", ref.x);
		props.putLogged("c" + index + "y", ref.y);
	}

	// -- Inner classes -------------------------------------------------------
	
	private class Corner extends CornerOwnedPoint {
		

		@Override public TrafficElement getOwner() {
			return QuadObject.this;
		}

		/**
		 * Dragging a single corner recentres the quad and rebuilds the mesh, without shifting the
		 * other corners.
		 */
		@Override public void reset() {
			computeCenter();
			rebuildMesh();
		}
		
	}
	
	@Override
	public void onLinked(TrafficElement source) {
		super.onLinked(source);
		if (source instanceof QuadObject) {
			QuadObject q = (QuadObject) source;
			for (int i = 0; i < mCorners.length; i++) {
				// Copies the corners as offsets from the source's position, and resetPosition then
				// adds this quad's position back: a source at (100, 0) with a corner at (150, 50)
				// gives this quad, at (0, 200), a corner at (50, 250).
				mCorners[i].set(q.mCorners[i]).sub(q.getX(), q.getY());
			}
			resetPosition(getX(), getY());
		}
	}
}
