/*
 * Path node that can show a stop sign, a pause marker or a traffic light, keeping a pole angle, a
 * pole position and a signal prop in step with the node's state. The stop, light-control and pause
 * setters fill in a default catalog entry when none is set, delegate to the base class, and then
 * recompute the angle and pole position from the resolved segment. The pole position exists only
 * once the node has been light-controlled with a resolvable segment, and drawSide creates or drops
 * the signal prop lazily, so the draw passes check both for null.
 */
package app.cyrinor;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;

import app.assets.GameAssets;
import app.game.Catalog;
import app.roads.util.RoadUtils;
import app.traffic.DrawContext;

import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.model.extra.CurbRenderer;
import se.nornevan.software.trafficbuilder.model.pathing.PathType;
import se.nornevan.software.trafficbuilder.model.pathing.base.AbstractPathNode;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;

/**
 *
 * <p>Default traffic-light pole</p>
 *
 */
public class TrafficLightPole extends AbstractPathNode {
	
	private static final long serialVersionUID = -2774141644767320577L;

	private float mAngleDegree;
	private Vector2 mPolePosition;
	private CurbRenderer mTrafficLightProp;


	public TrafficLightPole(PathType pathType) {
		super(pathType);
	}

	/**
	 * Recomputes the pole angle and, for light-controlled nodes, the pole position.
	 */
	private void updatePolePosition() {
		PathElement segment = resolveSegment();
		
		if (segment != null) {
			// The node angle is converted from radians to degrees and turned a quarter turn; with
			// no segment the previous angle is kept.
			mAngleDegree = (float)Math.toDegrees(RoadUtils.getNodeAngle(this)) + 90;
		}
		
		if (isLightControlled()) {
			if (segment != null) {
				if (mPolePosition == null) {
					mPolePosition = new Vector2();
				}
				// The offset is half the segment width, rotated and added to the node: width 20 at
				// 90 degrees gives (10, 0), rotated to (0, 10), plus the node's coordinates.
				mPolePosition.set(segment.getWidth() / 2, 0).rotate(mAngleDegree).add(this);
			} 
		}
	}

	/**
	 * Creates or drops the traffic light prop to match the light-controlled state.
	 */
	private void updateTrafficLightProp() {
		// Runs only from drawSide, so after the light-controlled flag changes, the prop appears or
		// disappears on the next side pass.
		if (!isLightControlled() && mTrafficLightProp != null) {
			mTrafficLightProp = null;
		}
		else if (isLightControlled() && mTrafficLightProp == null) {
			mTrafficLightProp = new CurbRenderer(mNodeFields.getSignalPlan());
			// Going through setSignalPlan styles, prepares and lays out the new prop at the
			// current angle.
			setSignalPlan(mNodeFields.getSignalPlan());
		}
	}
	
	/* (non-Javadoc)
	 * @see se.nornevan.software.trafficbuilder.model.pathing.base.AbstractPathNode#setStopFlag(boolean)
	 */
	@Override
	public void setStopFlag(boolean stopFlag) {
		// The default stop icon is stored before the base setter runs, so drawOverlay finds a stop
		// icon when the flag is set through here.
		if (stopFlag && mNodeFields.getStopIcon() == null) {
			mNodeFields.setStopIcon(Catalog.getInstance().cyclePaths[0]);
		}
		
		super.setStopFlag(stopFlag);
		updatePolePosition();		
	}
	
	/* (non-Javadoc)
	 * @see se.nornevan.software.trafficbuilder.model.pathing.base.AbstractPathNode#setLightControlled(boolean)
	 */
	@Override
	public void setLightControlled(boolean lightControlled) {
		// The signal plan follows the same default pattern, using the first bike-lane catalog
		// entry.
		if (lightControlled && mNodeFields.getSignalPlan() == null) {
			mNodeFields.setSignalPlan(Catalog.getInstance().bikeLanes[0]);
		}

		super.setLightControlled(lightControlled);
		updatePolePosition();
	}
	
	/* (non-Javadoc)
	 * @see se.nornevan.software.trafficbuilder.model.pathing.base.AbstractPathNode#setSignalPlan(CurbRenderer.RoadStyle)
	 */
	@Override
	public void setSignalPlan(CurbRenderer.RoadStyle signalPlan) {
		
		mNodeFields.setSignalPlan(signalPlan);
		
		// Without a prop the plan is only stored; updateTrafficLightProp applies it when it
		// creates the prop.
		if (mTrafficLightProp != null) {
			mTrafficLightProp.setStyle(signalPlan);
			mTrafficLightProp.prepare(getNodeQueue());
			mTrafficLightProp.updateGeometry(mAngleDegree, 10);
		}
	}
	
	
	@Override
	public void onUpdate() {
		super.onUpdate();
		updatePolePosition();
	}
	
	@Override
	public void reset() {
		super.reset();
		updatePolePosition();
	}
	
	@Override
	public void setPaused(boolean paused) {
		if (paused && mNodeFields.getPauseIcon() == null) {
			mNodeFields.setPauseIcon(Catalog.getInstance().paths[0]);
		}
		
		super.setPaused(paused);
		updatePolePosition();
	}
	
	@Override
	public void drawBase(DrawContext drawContext, PathElement nextSegment) {
		drawStatus(GameAssets.getInstance().statusRegion, drawContext, nextSegment);
	}

	@Override
	public void drawOverlay(DrawContext drawContext, PathElement nextSegment) {
		TextureRegion icon;
		// Only one icon is drawn, checked in the order paused, stop-controlled, light-controlled;
		// a node in none of these states draws nothing.
		if (isPaused()) {
			drawContext.applyDefaultStyle();
			icon = mNodeFields.getPauseIcon().getDownTexture();
		} else if (isStopControlled()) {
			drawContext.applyDefaultStyle();
			icon = mNodeFields.getStopIcon().getDownTexture();
		} else if (isLightControlled()) {
			drawContext.applyDefaultStyle();
			icon = GameAssets.getInstance().lightIconRegion;
		} else {
			return;
		}

		float w2 = icon.getRegionWidth() / 2;
		float h2 = icon.getRegionHeight() / 2;

		drawContext.getBatch().draw(icon, getX() - w2, getY() - h2,
				w2, h2, icon.getRegionWidth(), icon.getRegionHeight(), 1, 1, mAngleDegree);
	}

	@Override
	public void drawTop(DrawContext drawContext, PathElement nextSegment) {
		if (isLightControlled() && mPolePosition != null) {
			float x = mPolePosition.x;
			float y = mPolePosition.y;
			
			if (drawContext.isOutlined()) {
				
				// The touch zone is drawn at the node's own coordinates rather than at the pole,
				// and only in an outlined pass with the setting on.
				if (GameSettings.getInstance().getShowLightTouchZone()) {
					// draw the 'normal' tap zone
					getNodeQueue().drawTouchZone(this.x, this.y, drawContext);
				}
			}
		}
	}

	@Override
	public void drawBottom(DrawContext drawContext, PathElement nextSegment) {
		
		if (isLightControlled() && mPolePosition != null) {
			
			if (isSignalVisible()) {
				
				drawContext.applyShadowColor();
				TextureRegion shadow = GameAssets.getInstance().poleRegion;
				drawContext.getBatch().draw(shadow, mPolePosition.x, mPolePosition.y - 1.5f,
						8 * drawContext.getEnvironment().getScale(), shadow.getRegionWidth());
		
				if (mPolePosition != null && mTrafficLightProp != null) {
					// The light sits at the pole position shifted by the prop's extents, so
					// nothing is drawn until drawSide has created the prop.
					getNodeQueue().drawLight(mPolePosition.x + mTrafficLightProp.getExtentX(), mPolePosition.y + mTrafficLightProp.getExtentY(), drawContext);
				}
			}
		}
		
	}

	@Override
	public void drawFront(DrawContext drawContext, PathElement nextSegment) {
		if (isLightControlled() && mPolePosition != null) {
			if (isSignalVisible()) {
				drawContext.applyDefaultStyle();
				// The prop is drawn by whichever of the two drawSide calls matches its facing,
				// which places it either behind or in front of the pole sprite drawn between them.
				drawSide(drawContext, false);
				TextureRegion light = GameAssets.getInstance().poleRegion;
				drawContext.getBatch().draw(light, mPolePosition.x - light.getRegionWidth() / 2, mPolePosition.y - 8 - 0.5f, light.getRegionWidth(), 8.5f);
				drawSide(drawContext, true);
			}
		}
	}

	@Override
	public void drawBack(DrawContext drawContext, PathElement nextSegment) {
		drawLaneIcons(GameAssets.getInstance().laneIconRegion, drawContext, nextSegment, true);
	}
	
	/**
	 * Get the current signal plan 
	 * @return TrafficLightType
	 */
	@Override
	public CurbRenderer.RoadStyle getSignalPlan() {
		return mNodeFields.getSignalPlan();
	}

	@Override
	public void drawSide(DrawContext drawContext, boolean front) {
		if (isLightControlled() && mPolePosition != null) {
			// Because the light-controlled test has just passed, this call guarantees a prop
			// exists before isFacingForward is read.
			updateTrafficLightProp();
			
			if (isSignalVisible() && front == mTrafficLightProp.isFacingForward()) {
				
				mTrafficLightProp.draw(drawContext, mPolePosition.x, mPolePosition.y - 8);
				drawContext.resetBaseColor();
			}
		}
	}

	@Override
	public void setUnsignalized(boolean e) {
		if (e && mNodeFields.getStopIcon() == null) {
			mNodeFields.setStopIcon(Catalog.getInstance().cyclePaths[0]);
		}

		super.setUnsignalized(e);
	}
}
