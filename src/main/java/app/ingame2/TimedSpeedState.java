/*
 * Timed high-score mode that speeds up as the run goes on. updateFactors derives speedFactor,
 * which scales route updates, and timeFactor, which scales effect updates, from the time since the
 * viewport's start. Any expired vehicle or route, and any registered vehicle, opens
 * ScoreSubmitState and so ends the run. The banner's high score follows the map's slot, and
 * onSimulated rechecks it each step.
 */
package app.ingame2;

import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.model.pathing.RoadAgent;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
import se.nornevan.software.trafficbuilder.model.overlay.FadingLabel;
import se.nornevan.software.trafficbuilder.view.ingame.DebugInfoPanel;
import se.nornevan.software.trafficbuilder.view.ingame.SpeedBar.ToolbarListener;
import app.ingame.layout.SettingsLayout;
import app.map.RemoteMapEntry;
import app.traffic.TrafficModel;
import app.trafficlight.TrafficLight;
import app.tutorial.HighScoreRouteTip;
import app.ui.hud.SimulationController;

public class TimedSpeedState extends GameplayState {

	private SettingsLayout pathSpeedView;

	/**
	 * Grows from 1 up to a cap of 2.5 and multiplies the delta passed to updateRoutes.
	 */
	private float speedFactor;
	/**
	 * Falls from 1 down to a floor of 0.33 and multiplies the delta passed to updateEffects.
	 */
	private float timeFactor;

	private final ToolbarListener speedListener = new ToolbarListener() {
		@Override
		public void onSelect(int speed) {
			// Selecting zero while already stopped resumes at speed 1
			if (timeFlow == 0 && speed == 0) {
				timeFlow = 1;
			} else {
				timeFlow = speed;
			}

			pathSpeedView.getSideBar().selectButton(timeFlow);
		}
	};

	public TimedSpeedState(DebugInfoPanel debugView, TrafficModel trafficModel) {
		super(debugView, trafficModel);
	}

	private void updateFactors(boolean instant) {
		long time = owner.getClock().getTime() - owner.getViewport().getStartTime();

		// Once a factor reaches its bound it is no longer recomputed unless instant is set, as
		// onEnter does. Example: at time 450 the speed factor is 1 + 450/900 = 1.5 and the time
		// factor is 0.5. At 1800 they would be 3 and -1, which are clamped to 2.5 and 0.33.
		if (speedFactor < 2.5f || instant) {
			speedFactor = 1.0f + (time / (15.0f * 60.0f));

			if (speedFactor > 2.5f) {
				speedFactor = 2.5f;
			}
		}

		if (timeFactor > 0.33f || instant) {
			timeFactor = 1.0f - (time / (15.0f * 60.0f));

			if (timeFactor < 0.33f) {
				timeFactor = 0.33f;
			}
		}
	}

	@Override
	protected void onVehicleExpired(RoadAgent roadEntity) {
		super.onVehicleExpired(roadEntity);
		// Any expired vehicle ends the run at the score screen after the parent's handling.
		open(ScoreSubmitState.class);
	}

	@Override
	protected void onRouteExpired(PathNode node, TrafficLight trafficLight) {
		super.onRouteExpired(node, trafficLight);
		open(ScoreSubmitState.class);
	}

	@Override
	public void onPostUpdate() {
		super.onPostUpdate();
		pathSpeedView.getSideBar().selectButton(timeFlow);

		// The tip is requested on every post update.
		openState(HighScoreRouteTip.class);
	}

	@Override
	public void onEnter(Object params) {
		super.onEnter(params);

		if (pathSpeedView == null) {
			pathSpeedView = view.panel().find(SettingsLayout.class);
		}

		pathSpeedView.getMenu().updateButtons(owner.isForced());
		pathSpeedView.getHelp().updateButtons(false, false);
		// Online extras are shown only for maps of the remote map type.
		pathSpeedView.showOnline(owner.getCurrentMap() instanceof RemoteMapEntry);

		attachHud(pathSpeedView.getMenu(), pathSpeedView.getHelp());
		pathSpeedView.getList().setValue(owner.getStats().getSpeed(), false);
		// The current map's peak length and slot seed the two high-score displays.
		pathSpeedView.getOptions().setHighScore(owner.getCurrentMap().getPeakLength());
		pathSpeedView.getBanner().setHighScore(owner.getCurrentMap().getSlot());
		pathSpeedView.getSideBar().setListener(speedListener);

		if (renderer == null) {
			renderer = view.panel().find(SimulationController.class);
		}

		view.panel().show(renderer);
		renderer.setSpeedView(pathSpeedView);

		// Reset factors
		updateFactors(true);

		// Lay out for the panel's current size
		pathSpeedView.onUpdate(view.panel().getWidth(), view.panel().getHeight(), view.panel().getScaleX());
	}

	@Override
	protected void leave(Object params) {
		clearHistory();
	}

	@Override
	public void onLeave() {
		super.onLeave();

		pathSpeedView.hide();
		pathSpeedView.getMenu().setListener(null);
		view.panel().hide(renderer);
		renderer.setSpeedView(null);
		pathSpeedView.getSideBar().setListener(null);
	}

	@Override
	protected void updateEffects(float delta) {
		super.updateEffects(delta * timeFactor);
	}

	@Override
	protected void onSimulated(float delta) {
		updateFactors(false);

		// The banner is rewritten only when it differs from the map's slot.
		if (owner.getCurrentMap().getSlot() != pathSpeedView.getBanner().getHighScore()) {
			pathSpeedView.getBanner().setHighScore(owner.getCurrentMap().getSlot());
		}
	}

	@Override
	protected void onVehicleMoved(RoadAgent agent, PathElement current, PathElement upcoming) {
		super.onVehicleMoved(agent, current, upcoming);

		if (!current.isClosed()) {
			int speed = GameSettings.defaultSpeedIndex;
			String label = String.valueOf(Math.abs(speed));

			owner.getStats().setSpeedIndex(speed);
			// This passes true, where onEnter passes false for the same list.
			pathSpeedView.getList().setValue(owner.getStats().getSpeed(), true);

			if (agent != null) {
				showLabel(agent, label, FadingLabel.GREEN, true);
			}
		}
	}

	@Override
	protected void updateRoutes(float delta) {
		// Carry out scaled update
		super.updateRoutes(delta * speedFactor);
	}

	@Override
	protected void registerVehicle(RoadAgent agent) {
		super.registerVehicle(agent);
		// The parent runs first and opens the crash tip, then the score screen opens, so every
		// registered vehicle ends the run.
		open(ScoreSubmitState.class);
	}

	@Override
	public boolean canLeave() {
		// Same rule as in the route mode: an active child tip is closed when it agrees, and this
		// state stays put.
		if (getActiveChild() != null) {
			if (getActiveChild().canLeave()) {
				transitionTo(null, null, false);
			}

			return false;
		}

		return super.canLeave();
	}
}
