/*
 * Lets the player tap near a road agent to select it, show it in the vehicle info panel and
 * highlight it on the map. A tap converted to local coordinates looks for the nearest enabled
 * agent within 50 units, and with none found the tap goes to the parent handler. The panel's
 * callbacks can follow the agent by centring the view on it, finish its route, or lock panning.
 * Each update hides the panel once the cached selection stops being valid, and while following is
 * on, updateChild recentres the view every frame. onEnter must run before canTap or panView,
 * because the panel is looked up there.
 */
package se.nornevan.software.trafficbuilder.controlled.state.ingame.sub;

import com.badlogic.gdx.math.Vector2;

import app.trafficlight.GeometryUtils;
import ingame.input.IngameInputHandler;
import app.traffic.TrafficModel;
import app.ui.SelectableButton;

import se.nornevan.software.trafficbuilder.model.pathing.RoadAgent;
import se.nornevan.software.trafficbuilder.model.pathing.SwitchHolder;
import se.nornevan.software.trafficbuilder.view.ingame.AbstractMapView;
import se.nornevan.software.trafficbuilder.view.ingame.VehicleInfoPanel;
import se.nornevan.software.trafficbuilder.view.ingame.VehicleInfoPanel.FollowCallback;

/**
 * Input handler for selecting a vehicle and following it
 *
 */
public class PathSelectState extends IngameInputHandler {
	
	// Cache of selected traffic switch
	private final SwitchHolder selection = new SwitchHolder();
	/**
	 * Button passed to onEnter, checked while this state is active and unchecked again in onLeave.
	 */
	private SelectableButton overlay;
	/**
	 * Set once a tap has shown the panel for an agent; it gates the hiding done in update and
	 * onLeave.
	 */
	private boolean pathSelected;
	
	
	// Panel showing the selected vehicle
	private VehicleInfoPanel pathView;
	
	// Select listener
	private final FollowCallback selectionListener = new FollowCallback() {
		// Track the selected agent
		@Override
		public void onFollow(boolean follow) {
			if (follow) {
				// Centres once right away; updateChild then keeps the view on the agent each frame
				// while the panel reports following.
				centerOn(selection.getTrackSwitch());
			}
		}
		
		// Finish the route for the selected agent
		@Override
		public void onDelete() {
			// Only an agent that has started and is still valid can finish; it yields to its
			// leader before its route is finished.
			if (selection.getTrackSwitch().isStarted() && selection.isValid()) {
				selection.getTrackSwitch().yieldToLeader();
				selection.getTrackSwitch().finishRoute();
			}
		}
		
		// Protect the position when locked
		@Override
		public void onFollowColor(boolean locked) {
			// A lock turns panning off; canTap reads this pan state back into the panel for each
			// new selection.
			view.getMap().setPanEnabled(!locked);
		}
		
	};


	public PathSelectState(AbstractMapView view, TrafficModel game) {
		super(view, game);
	}

	// Center the view on an agent
	private void centerOn(RoadAgent agent) {
		if (agent != null) {
			// The focus is put at the view centre, with map x = -focus.x * scaleX + width / 2; for
			// focus.x 100, scale 2 and width 800 this gives 200, so the point draws at 100*2 + 200
			// = 400, the middle.
			Vector2 focus;
			if (agent.getPosition2() != null && agent.getCenter() != null) {
				focus = GeometryUtils.midpoint(agent.getPosition2(), agent.getCenter());
			} else 
			if (agent.getPosition2() != null) {
				focus = agent.getPosition2();
			} else {
				focus = agent.getCenter();
			}
			
			// Move view
			view.getMap().setPosition(
					-focus.x * view.getMap().getScaleX() + view.getWidth() / 2,
					-focus.y * view.getMap().getScaleY() + view.getHeight() / 2
					);
			view.clampView();
		}
	}

	@Override
	public void onEnter(Object arg0) {
		if (arg0 instanceof SelectableButton)
			this.overlay = (SelectableButton) arg0;
		
		if (overlay != null)
			overlay.setChecked(true);
		
		// Looked up once and cached for later entries.
		if (pathView == null)
			pathView = (VehicleInfoPanel) view.panel().find(VehicleInfoPanel.class);
		
		pathView.setListener(selectionListener);
		pathSelected = false;
	}

	@Override
	public void onLeave() {
		// Restores panning, which a follow lock may have turned off, and zoom.
		view.getMap().setPanEnabled(true);
		view.getMap().setZoomEnabled(true);
		if (overlay != null)
			overlay.setChecked(false);
		if (pathSelected && pathView != null) {
			view.panel().hide(pathView);
			view.getMap().selectNode(null);
			pathView.setListener(null);
		}
		selection.setTrackSwitch(null);
	}

	@Override
	public void update(float delta) {
		super.update(delta);	
		// The agent stopped being valid, so the panel, map highlight and follow mode are all
		// cleared.
		if (pathSelected && !selection.isValid()) {
			pathSelected = false;
			view.panel().hide(pathView);
			view.getMap().selectNode(null);
			pathView.resetFollow();
		}
	}

	@Override
	public boolean canTap(float x, float y) {
		// Screen coordinates are turned into flipped local coordinates, and the search radius is
		// 50.
		RoadAgent tmp = findNearestEnabledSegment(
				view.getProjection().toLocalXFlipped(x, y), 
				view.getProjection().toLocalYFlipped(x, y), 
				owner.getSignals(), 50);
		
		if (tmp != null) {
			// Tapping the same valid agent again changes nothing but still consumes the tap.
			if (!selection.isValid() || selection.getTrackSwitch() != tmp) {
				selection.setTrackSwitchFlagged(tmp, true);
				pathView.setSimulator(owner.getGameMode(), tmp);
				pathView.setFollowColor(!view.getMap().isPanEnabled());
				view.panel().show(pathView);
				view.getMap().selectNode(tmp);
				pathSelected = true;
			}
			return true;
		}
		
		// No agent is near, so the tap falls back to the parent handling with 1 as the last
		// argument.
		return handleTapAt(x, y, 1);
	}

	@Override
	protected void panView(float x, float y, float dx, float dy) {
		// Need to drop follow mode
		pathView.resetFollow();
		super.panView(x, y, dx, dy);
	}	
	
	@Override
	public void updateChild(float delta) {
		super.updateChild(delta);
		if (pathView.isFollowing() && selection.isValid()) {
			centerOn(selection.getTrackSwitch());
		}
	}

}
