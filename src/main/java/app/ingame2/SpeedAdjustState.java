/*
 * Route mode with speed-based scoring. Expired vehicles and routes count a death or damage and
 * apply a penalty derived from panStepY. Newly registered labelled vehicles apply one from
 * panStepX, and vehicles leaving open elements record the default speed index with a green label.
 * Each change refreshes the side bar, while the tab listener sets timeFlow. Each post update opens
 * the route tip, and when the clock reaches the cycle time PlayState opens. canLeave closes an
 * active tip instead of leaving.
 */
package app.ingame2;

import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.model.pathing.RoadAgent;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathNode;
import se.nornevan.software.trafficbuilder.model.overlay.FadingLabel;
import se.nornevan.software.trafficbuilder.view.ingame.DebugInfoPanel;
import se.nornevan.software.trafficbuilder.view.ingame.SpeedBar;
import app.ingame.layout.ToolbarLayout;
import app.traffic.TrafficModel;
import app.trafficlight.TrafficLight;
import app.tutorial.ReachGoalRouteTip;
import app.ui.hud.SimulationController;

public class SpeedAdjustState extends GameplayState {

	private ToolbarLayout speedView;

	private final SpeedBar.ToolbarListener speedListener = new SpeedBar.ToolbarListener() {
		@Override
		public void onSelect(int speed) {
			// Selecting zero while already stopped resumes at speed 1
			if (timeFlow == 0 && speed == 0) {
				timeFlow = 1;
			} else {
				timeFlow = speed;
			}

			speedView.getTabs().selectButton(timeFlow);
		}
	};

	public SpeedAdjustState(DebugInfoPanel gameView, TrafficModel trafficModel) {
		super(gameView, trafficModel);
	}

	@Override
	protected void onVehicleExpired(RoadAgent roadEntity) {
		// The expired vehicle gets an idle time of 18 before the parent handles it.
		roadEntity.setIdleTime(18f);
		owner.getStats().addDeath();

		// The penalty scales with the time limit. If panStepY were -0.1 and the limit 120, speed
		// would be -12 and the label would read 10%.
		int speed = Math.round(GameSettings.panStepY * owner.getViewport().getTimeLimit());
		String text = Math.abs(Math.round(GameSettings.panStepY * 100)) + "%";

		owner.getStats().setSpeed(speed);
		// The side bar receives the limit, the updated total and this step's change.
		speedView.getSideBar().update(owner.getViewport().getTimeLimit(), owner.getStats().getSpeed(), speed);
		showLabel(roadEntity, text, FadingLabel.RED, false);

		super.onVehicleExpired(roadEntity);
	}

	@Override
	protected void onRouteExpired(PathNode node, TrafficLight trafficLight) {
		// This is the same penalty as an expired vehicle, but the wait time goes on the traffic
		// light and the label is placed at the node's position.
		trafficLight.setWaitTime(18f);
		owner.getStats().addDamage();

		int speed = Math.round(GameSettings.panStepY * owner.getViewport().getTimeLimit());
		String text = Math.abs(Math.round(GameSettings.panStepY * 100)) + "%";

		owner.getStats().setSpeed(speed);
		speedView.getSideBar().update(owner.getViewport().getTimeLimit(), owner.getStats().getSpeed(), speed);
		addOverlayText(node.x, node.y, text, FadingLabel.RED, false);

		super.onRouteExpired(node, trafficLight);
	}

	@Override
	public void onPostUpdate() {
		super.onPostUpdate();
		speedView.getTabs().selectButton(timeFlow);

		// The tip is requested on every post update rather than once on entry.
		openState(ReachGoalRouteTip.class);
	}

	@Override
	public void onEnter(Object params) {
		super.onEnter(params);

		if (speedView == null) {
			speedView = view.panel().find(ToolbarLayout.class);
		}

		speedView.getMenu().updateButtons(owner.isForced());
		speedView.getFooter().updateButtons(false, false);
		speedView.show();

		attachHud(speedView.getMenu(), speedView.getFooter());
		// A change of zero on entry makes the bar show the stored speed without a delta.
		speedView.getSideBar().update(owner.getViewport().getTimeLimit(), owner.getStats().getSpeed(), 0);
		speedView.getTabs().setListener(speedListener);

		if (renderer == null) {
			renderer = view.panel().find(SimulationController.class);
		}

		view.panel().show(renderer);
		renderer.setSpeedView(speedView);
	}

	@Override
	protected void leave(Object params) {
		// Leaving clears the navigation history instead of deferring to the parent.
		clearHistory();
	}

	@Override
	public void onLeave() {
		super.onLeave();

		speedView.hide();
		speedView.getMenu().setListener(null);
		view.panel().hide(renderer);
		renderer.setSpeedView(null);
		speedView.getTabs().setListener(null);
	}

	@Override
	protected void onSimulated(float delta) {
		// Reaching the cycle time ends the run and opens PlayState.
		if (owner.getClock().getTime() >= owner.getViewport().getCycleTime()) {
			open(PlayState.class);
		}
	}

	@Override
	protected void onVehicleMoved(RoadAgent agent, PathElement current, PathElement upcoming) {
		super.onVehicleMoved(agent, current, upcoming);

		// A vehicle that leaves a junction or a light, other than from a closed element, scores
		// the default speed index. The green label is shown only when an agent is given.
		if (!current.isClosed()) {
			int speed = GameSettings.defaultSpeedIndex;
			// The label shows the absolute index, so a negative index still reads as a positive
			// number.
			String label = String.valueOf(Math.abs(speed));

			owner.getStats().setSpeedIndex(speed);
			speedView.getSideBar()
					.update(owner.getViewport().getTimeLimit(), owner.getStats().getSpeed(), speed);

			if (agent != null) {
				showLabel(agent, label, FadingLabel.GREEN, true);
			}

		}
	}

	@Override
	protected void registerVehicle(RoadAgent agent) {
		// Finished agents and configs with labels turned off get no penalty. The parent call runs
		// in every case, after the side bar update, so the crash tip opens last.
		if (!agent.isFinished() && agent.getConfig().isShowLabels()) {
			int speed = Math.round(GameSettings.panStepX * owner.getViewport().getTimeLimit());
			String text = Math.abs(Math.round(GameSettings.panStepX * 100)) + "%";

			owner.getStats().setSpeedFactor(speed);
			speedView.getSideBar().update(owner.getViewport().getTimeLimit(), owner.getStats().getSpeed(), speed);
			showLabel(agent, text, FadingLabel.RED, false);
		}

		super.registerVehicle(agent);
	}

	@Override
	public boolean canLeave() {
		// With a child tip active, a leave request closes the tip only if the tip agrees, and
		// always returns false. The state itself is left only when no child is open.
		if (getActiveChild() != null) {
			if (getActiveChild().canLeave()) {
				transitionTo(null, null, false);
			}

			return false;
		}

		return super.canLeave();
	}
}
