/*
 * An editor rectangle made of four draggable corner points, drawn as four line meshes. Editing one
 * corner copies its coordinates into the two neighbouring corners, so the shape stays
 * axis-aligned; each such edit notifies the listener and rebuilds the outline. Moving the whole
 * object instead shifts every corner by the distance moved since the last updateBounds, tracked in
 * mOldX and mOldY.
 */
package se.nornevan.software.trafficbuilder.model.overlay;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Vector2;

import se.nornevan.software.trafficbuilder.model.RenderContext;
import se.nornevan.software.trafficbuilder.model.extra.EffectWorldObject;
import se.nornevan.software.trafficbuilder.model.extra.impl.ExtraEffectPoint;
import se.nornevan.software.trafficbuilder.model.logic.EditorVector2;
import se.nornevan.software.trafficbuilder.view.render.MeshUtil;
import se.nornevan.software.trafficbuilder.view.render.assets.Assets;

public class ViewpointLimits extends EffectWorldObject {

	private static final long serialVersionUID = -5620941371872365554L;

	
	private static final Color OUTLINE_COLOR = Color.z; 
	
	/**
	 * One vertex array per outline edge, refilled in place by updateOutline and drawn by drawMain.
	 */
	private final float[] mVerts1, mVerts2, mVerts3, mVerts4;
	
	private float mOldX, mOldY;
	
	private LimitsListener mListener;
	
	public ViewpointLimits() {
		super(null);
		mVerts1 = MeshUtil.createVertices();
		mVerts2 = MeshUtil.createVertices();
		mVerts3 = MeshUtil.createVertices();
		mVerts4 = MeshUtil.createVertices();
		
		setEditorPoints(new EditorVector2[] {mCornerTL, mCornerTR, mCornerBR, mCornerBL});
		
		mCornerTL.setPosition(-100f, -100f);
		mCornerTR.setPosition(100f, -100f);
		mCornerBR.setPosition(100f, 100f);
		mCornerBL.setPosition(-100f, 100f);
		
		// mOldX and mOldY are still zero here, so this call shifts the default 200 by 200 square
		// by the object's current position and builds the outline.
		updateBounds();
	}
	
	
	/**
	 * The square is reset first, then TL and BR are placed; their updateBounds calls copy
	 * coordinates into TR and BL. For example, tl (0,0) and br (50,30) give TR (50,0) and BL
	 * (0,30), and the listener is notified twice.
	 */
	public void setLimits(Vector2 tl, Vector2 br) {
		mCornerTL.setPosition(-100f, -100f);
		mCornerTR.setPosition(100f, -100f);
		mCornerBR.setPosition(100f, 100f);
		mCornerBL.setPosition(-100f, 100f);
		
		mCornerTL.setPosition(tl);
		mCornerTL.updateBounds();
		mCornerBR.setPosition(br);
		mCornerBR.updateBounds();
	}

	
	final ExtraEffectPoint mCornerTL = new ExtraEffectPoint() {
		@Override
		public EffectWorldObject getOwner() {
			return ViewpointLimits.this; 
		}
		
		// TL shares its top edge with TR and its left edge with BL, so copying y and x keeps the
		// rectangle axis-aligned; the other three corners mirror this for their own neighbours.
		@Override
		public void updateBounds() {
			mCornerTR.y = y;
			mCornerBL.x = x;
			notifyListener();
		}
	};
	
	final ExtraEffectPoint mCornerTR = new ExtraEffectPoint() {
		@Override
		public EffectWorldObject getOwner() {
			return ViewpointLimits.this; 
		}
		
		@Override
		public void updateBounds() {
			mCornerTL.y = y;
			mCornerBR.x = x;
			notifyListener();
		}
	};
	
	final ExtraEffectPoint mCornerBR = new ExtraEffectPoint() {
		@Override
		public EffectWorldObject getOwner() {
			return ViewpointLimits.this; 
		}
		
		@Override
		public void updateBounds() {
			mCornerBL.y = y;
			mCornerTR.x = x;
			notifyListener();
		}
	};
	
	final ExtraEffectPoint mCornerBL = new ExtraEffectPoint() {
		@Override
		public EffectWorldObject getOwner() {
			return ViewpointLimits.this; 
		}
		
		@Override
		public void updateBounds() {
			mCornerBR.y = y;
			mCornerTL.x = x;
			notifyListener();
		}
	};
	
	
	/**
	 * Declared after the four corner fields so that it is filled with already-initialised points.
	 */
	private final EditorVector2[] mCorners = new ExtraEffectPoint[] {
			mCornerTL, mCornerTR, mCornerBR, mCornerBL
	};
	

	@Override
	public void updateBounds() {
		super.updateBounds();
		// For example, moving the object from (0,0) to (15,-5) shifts every corner by (15,-5).
		// translate does not call the corners' updateBounds, so the outline is rebuilt explicitly
		// below.
		float dx = x - mOldX;
		float dy = y - mOldY;
		for (int i=0;i<mCorners.length;i++) {
			mCorners[i].translate(dx, dy);
		}
		
		mOldX = x;
		mOldY = y;
		updateOutline();
	}
	
	
	final void notifyListener() {
		// A missing listener is allowed, but the outline is still rebuilt.
		if (mListener != null) mListener.onChanged();
		
		updateOutline();
	}
	
	
	private void updateOutline() {
		MeshUtil.buildLine(OUTLINE_COLOR, mCornerTL.x, mCornerTL.y, mCornerTR.x, mCornerTR.y, 2f, Assets.getInstance().lineTexture, mVerts1);
		MeshUtil.buildLine(OUTLINE_COLOR, mCornerTR.x, mCornerTR.y, mCornerBR.x, mCornerBR.y, 2f, Assets.getInstance().lineTexture, mVerts2);
		MeshUtil.buildLine(OUTLINE_COLOR, mCornerBR.x, mCornerBR.y, mCornerBL.x, mCornerBL.y, 2f, Assets.getInstance().lineTexture, mVerts3);
		MeshUtil.buildLine(OUTLINE_COLOR, mCornerBL.x, mCornerBL.y, mCornerTL.x, mCornerTL.y, 2f, Assets.getInstance().lineTexture, mVerts4);
	}
	
	
	@Override
	public void update(float dt) {
		//no implementation
	}
	
	@Override
	public void drawMain(RenderContext context) {
		context.getBatch().setColor(OUTLINE_COLOR);
		MeshUtil.drawMesh(context.getBatch(), mVerts1, Assets.getInstance().lineTexture);	
		MeshUtil.drawMesh(context.getBatch(), mVerts2, Assets.getInstance().lineTexture);
		MeshUtil.drawMesh(context.getBatch(), mVerts3, Assets.getInstance().lineTexture);
		MeshUtil.drawMesh(context.getBatch(), mVerts4, Assets.getInstance().lineTexture);
	}
	
	
	@Override
	public boolean matchesType(int type) {
		return true;
	}
	
	
	@Override
	public boolean isOnScreen() {
		// Returns true, so the rectangle is treated as on screen wherever the camera is.
		return true;
	}
	
	@Override
	public void setPlaying(boolean playing) {
		//no implementation
	}
	
	
	//------------------------------------------------
	//          M  E  T  H  O  D  S
	//------------------------------------------------
	
	public ExtraEffectPoint getMinCorner() {
		// A corner replaces the current pick only when both its x and its y are no greater. This
		// returns the top-left-most corner even after dragging has flipped the rectangle: with TL
		// (50,50), TR (0,50), BR (0,0) and BL (50,0), it returns BR.
		ExtraEffectPoint min = mCornerTL;
		if( mCornerBL.x <= min.x ) {
			if( mCornerBL.y <= min.y) {
				min = mCornerBL;
			}
		}
		if( mCornerBR.x <= min.x ) {
			if( mCornerBR.y <= min.y ) {
				min = mCornerBR;
			}
		}
		if( mCornerTR.x <= min.x ) {
			if( mCornerTR.y <= min.y ) {
				min = mCornerTR;
			}
		}
		return min;
	}
	
	public ExtraEffectPoint getMaxCorner() {
		// The mirror of getMinCorner, using >= on both axes; in that same flipped example it
		// returns TL (50,50).
		ExtraEffectPoint max = mCornerBR;
		if( mCornerBL.x >= max.x ) {
			if( mCornerBL.y >= max.y ) {
				max = mCornerBL;	
			}
		}
		if( mCornerTL.x >= max.x ) {
			if( mCornerTL.y >= max.y ) {
				max = mCornerTL;
			}
		}
		if( mCornerTR.x >= max.x ) {
			if( mCornerTR.y >= max.y ) {
				max = mCornerTR;
			}
		}
		return max;
	}
	
	
	/**
	 * Only one listener is held, so this replaces any earlier one; null turns notification off.
	 */
	public void setListener(LimitsListener listener) {
		this.mListener = listener;
	}
}
