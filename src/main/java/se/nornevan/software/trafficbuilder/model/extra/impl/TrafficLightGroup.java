/*
 * Groups traffic light points so they can be shown and driven together. The group is persisted as
 * a count under "lc" and one id per light under "l0", "l1" and so on. link reads those ids, and
 * unlink, which must follow it, resolves them through the property context into TrafficLightPoint
 * objects. pruneLights runs on each play-mode change and needs setModel first; it drops points
 * whose light is no longer among the model's controllers. onMove advances each distinct parent
 * once and registers overlay pairs to stop and exit points.
 */
package se.nornevan.software.trafficbuilder.model.extra.impl;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

import java.util.ArrayList;
import java.util.List;

import app.assets.GameAssets;
import app.ingame.MeshDrawer;
import app.collect2.StrictMap;
import app.collect2.TypedMap;
import app.traffic.DrawContext;
import app.traffic.TrafficModel;
import app.trafficlight.TrafficLight;
import app.trafficlight.TrafficLightPoint;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContext;
import se.nornevan.software.trafficbuilder.model.extra.ExtraContract;
import se.nornevan.software.trafficbuilder.model.extra.TexturedElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;

/**
 * Link traffic lights together
 */
public class TrafficLightGroup extends TexturedElement implements ExtraContract {
	private static final long serialVersionUID = -7845597825128681644L;

	/**
	 * One list shared by all instances and cleared at the start of each onMove; it tracks the
	 * parents already advanced during that call.
	 */
	private static final List visitedGroups = new ArrayList();
	
	private TrafficModel mModel;
	private final List<TrafficLightPoint> mLights;
	/**
	 * Ids read by link, kept until unlink turns them into mLights.
	 */
	private final List<Integer> mLightIds;
	
	public TrafficLightGroup(ExtraContext context) {
		super(context);
		mLightIds = new ArrayList<Integer>();
		mLights = new ArrayList<TrafficLightPoint>();
		
		setRenderMask( 16 );
	}

	public void setModel(TrafficModel model) {
		mModel = model;
	}
	
	@Override
	public boolean acceptsLayer(int layer) {
		return true;
	}
	
	@Override
	public int getLayerMask() {
		// Adds bit 0x40 to the base mask; onTouchUp tests the label layer against this combined
		// mask.
		return super.getLayerMask() | 0x40;
	}
	
	@Override
	public void onTouchUp(DrawContext drawContext) {

		// Arrows to stop and exit points are drawn only when the light-connection setting is on,
		// and missing points are skipped.
		if ( GameSettings.getInstance().isLightConnectionsShown() ) {
			for (int j = 0; j < mLights.size(); j++) {
				final TrafficLightPoint trafficLight = mLights.get( j );

				final TrafficLight light = trafficLight.getTrafficLight();

				if ( light.getStopPoint() != null) {
					MeshDrawer.drawArrowLine(drawContext, this, light.getStopPoint());
				}

				if ( light.getExitPoint() != null) {
					MeshDrawer.drawArrowLine(drawContext, this, light.getExitPoint());
				}
			}
		}
		
		// The group icon is always drawn in the editor; in play mode it is drawn only when the
		// label style's layer shares a bit with getLayerMask.
		if ( !isPlaying() || (drawContext.getLabelStyle().resolveLayer() & getLayerMask()) != 0) {
			drawTexture(drawContext);
		}
	}

	@Override
	public void onMove(TrafficModel trafficModel, float x, float y) {
		super.onMove(trafficModel, x, y);
		
		visitedGroups.clear();

		for (int i = 0; i < mLights.size(); i++) {
			TrafficLightPoint point = mLights.get( i );
			
			TrafficLight light = point.getTrafficLight();
			
			if ( light.getStopPoint() != null ) {
				trafficModel.getOverlay().addTimedPair( this, light.getStopPoint() );
			}

			if ( light.getExitPoint() != null ) {
				trafficModel.getOverlay().addTimedPair( this, light.getExitPoint() );
			}
			
			// Each parent advances once per call: with three lights where two share parent A and
			// one has parent B, advance runs twice.
			if ( !visitedGroups.contains( light.getParent() )) {

				visitedGroups.add( light.getParent());
				
				// update all lights!
				light.advance();
			}
		}
	}

	/**
	 * Toggle light in group
	 * @param trafficLight
	 * @return true in group
	 */
	public boolean toggleLight(TrafficLightPoint trafficLight) {
		// Matches by the underlying TrafficLight, not by point identity, so a different point
		// wrapping a grouped light removes the grouped entry.
		int index = -1;
		
		for (int i = 0; i < mLights.size(); i++) {
			if (mLights.get(i).getTrafficLight() == trafficLight.getTrafficLight()) {
				index = i;
				break;
			}
		}
		
		if ( index == -1) {
			mLights.add( trafficLight );
			return true;
		} 
		else {
			mLights.remove( index );
			return false;
		}
	}
	
	@Override
	public void setPlaying(boolean playing) {
		super.setPlaying(playing);
		
		// Prunes both on entering and on leaving play mode.
		pruneLights();
	}
	
	public List getLights() {
		return mLights;
	}

	@Override
	public void link(StrictMap propertyContext, TypedMap propertyMap) {
		super.link(propertyContext, propertyMap);
		
		mLightIds.clear();
		
		// A missing count gives an empty group; a missing id entry is stored as -1.
		final int lightCount = propertyMap.getIntOr("lc", 0);
		
		for (int i = 0; i < lightCount; i++) {
			mLightIds.add(propertyMap.getIntOr("l" +i, -1));
		}
	}

	@Override
	public TextureRegion getTexture() {
		return GameAssets.getInstance().lightRegion;
	}

	@Override
	public void restore(TypedMap propertyMap) {
		super.restore(propertyMap);
		
		// Each light is saved by its path node id when it has one, otherwise by its free light's
		// id, matching the two cases unlink recognises.
		propertyMap.putLogged("lc", mLights.size());
		
		for (int i = 0; i < mLights.size(); i++) {
			if ( mLights.get(i).getPathNode() != null) {
				propertyMap.putLogged("l" + i,  mLights.get(i).getPathNode().getId());
			}			
			else 
			{
				propertyMap.putLogged("l" + i,  mLights.get(i).getFreeLight().getId());
			}				
		}
	}

	public void pruneLights() {
		// Without a model from setModel, nothing is pruned.
		if ( mModel == null ) {
			return ;
		}

		int i = 0;
		
		while ( i < mLights.size()) {
		    TrafficLightPoint p = mLights.get(i);

		    boolean found = false;

		    // Each controller is cast to TrafficLightPoint and compared by its TrafficLight, so
		    // the cost grows with group size times controller count.
		    for (int j = 0; j < mModel.getLightControllers().size(); j++) {
			    if ( ((TrafficLightPoint) mModel.getLightControllers().get(j)).getTrafficLight() == p.getTrafficLight() ) {
			        found = true;
			        break;
                }
            }
		    
		    // The index advances only when the light is kept, since remove shifts the following
		    // entries down.
		    if ( !found ) {
		        mLights.remove(i);
		    }
		    else {
		        i++;
            }
        }
    }
	
	@Override
	public void unlink(StrictMap propertyContext) {
		super.unlink(propertyContext);
		
		// Earlier points are discarded; ids that resolve to neither a PathNode nor a
		// TrafficLightExtra are dropped without notice.
		mLights.clear();
		
		for (int i = 0; i < mLightIds.size(); i++) {
			Object lightObject = propertyContext.get(mLightIds.get(i));
			
			if ( lightObject instanceof PathNode) {
				final PathNode pathNode = (PathNode) lightObject;
				// The path node fills both trailing arguments, after its node queue.
				mLights.add(new TrafficLightPoint(pathNode.getNodeQueue(), pathNode, pathNode));
			}
			else if ( lightObject instanceof TrafficLightExtra) {
				final TrafficLightExtra lightExtra = (TrafficLightExtra) lightObject;
				mLights.add(new TrafficLightPoint(lightExtra.getTrafficLight(), lightExtra));
			}
		}
	}

	@Override
	public void setDepth(float deltaTime) {
		
	}
}
