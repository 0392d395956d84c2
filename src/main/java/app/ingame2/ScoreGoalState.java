/*
 * Scoring run played at a fixed pace. Each post update forces every traffic light into automatic
 * mode and sets timeFlow to 3, and a vehicle leaving an open element records the default speed
 * index. When the clock reaches the viewport's cycle time, the score is printed and PlayState
 * opens. onEnter binds the footer and simulation controller, and onLeave detaches both.
 */
package app.ingame2;

import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.model.pathing.RoadAgent;
import se.nornevan.software.trafficbuilder.model.pathing.base.PathElement;
import se.nornevan.software.trafficbuilder.view.ingame.DebugInfoPanel;
import se.nornevan.software.trafficbuilder.view.ingame.SpeedBar;
import app.ingame.layout.FooterLayout;
import app.traffic.TrafficModel;
import app.ui.hud.SimulationController;

public class ScoreGoalState extends TrafficIngameState {

	private FooterLayout footer;

	private final SpeedBar.ToolbarListener scoreListener = new SpeedBar.ToolbarListener() {
		@Override
		public void onSelect(int speed) {
			// Selecting zero while already stopped resumes at speed 1
			if (timeFlow == 0 && speed == 0) {
				timeFlow = 1;
			} else {
				timeFlow = speed;
			}

			footer.getSideBar().selectButton(timeFlow);
		}
	};

	public ScoreGoalState(DebugInfoPanel gameView, TrafficModel trafficModel) {
		super(gameView, trafficModel);
	}

	@Override
	public void onPostUpdate() {
		super.onPostUpdate();
		// The side bar is selected from timeFlow as it stands before this call resets it to 3
		// below.
		footer.getSideBar().selectButton(timeFlow);

		for (int i = 0; i < owner.getTrafficLights().size(); i++) {
			owner.getTrafficLights().get(i).getTrafficLight().setManual(false);
		}

		timeFlow = 3;
	}

	@Override
	public void onEnter(Object params) {
		super.onEnter(params);

		// The footer is looked up once and cached, so later entries reuse it.
		if (footer == null) {
			footer = view.panel().find(FooterLayout.class);
		}

		footer.getMenu().updateButtons(owner.isForced());
		footer.getHelp().updateButtons(false, false);
		footer.show();

		attachHud(footer.getMenu(), footer.getHelp());
		footer.getSideBar().setListener(scoreListener);

		if (renderer == null) {
			// The renderer field is shared with the parent and filled on first use.
			renderer = view.panel().find(SimulationController.class);
		}

		view.panel().show(renderer);
		renderer.setSpeedView(footer);
	}

	@Override
	public void onLeave() {
		super.onLeave();
		footer.hide();
		footer.getMenu().setListener(null);
		view.panel().hide(renderer);
		// The speed view and listeners are cleared so the hidden footer and controller no longer
		// call into this state.
		renderer.setSpeedView(null);
		footer.getSideBar().setListener(null);
	}

	@Override
	protected void onSimulated(float delta) {
		// This is checked on each simulated step. With a cycle time of 300, the switch happens on
		// the first step whose clock reads 300 or more.
		if (owner.getClock().getTime() >= owner.getViewport().getCycleTime()) {
			System.out.println(">>>>>> SCORE :: " + owner.getStats().getScore());
			open(PlayState.class);
		}
	}

	@Override
	protected void onVehicleMoved(RoadAgent agent, PathElement current, PathElement upcoming) {
		super.onVehicleMoved(agent, current, upcoming);

		// A vehicle that leaves a junction or a light, other than from a closed element, scores
		// the default speed index. Unlike the other states, no label is shown here.
		if (!current.isClosed()) {
			int speed = GameSettings.defaultSpeedIndex;
			owner.getStats().setSpeedIndex(speed);
		}
	}
}
