/*
 * Pause menu state. On entry it looks up the in-game menu panel once, shows it with buttons
 * matching the forced flag, and routes its buttons through pauseListener. On leave it hides the
 * panel and detaches the listener, so the hidden panel no longer calls into this state.
 */
package app.ingame2;

import se.nornevan.software.trafficbuilder.view.ingame.DebugInfoPanel;
import se.nornevan.software.trafficbuilder.view.ingame.IngameMenuPanel;
import se.nornevan.software.trafficbuilder.view.ingame.IngameMenuPanel.IngameMenuListener;
import app.screen2.DebugMenuScreen;
import app.mapfile.HighscoreSubmitter;
import app.traffic.TrafficModel;
import app.compile.BaseScreen;

public class PauseState extends BaseScreen {

	private final DebugInfoPanel gameView;
	private IngameMenuPanel pauseView;

	private final IngameMenuListener pauseListener = new IngameMenuListener() {
		@Override
		public void onRestart() {
			// Restart and exit both submit the high score before firing their event. Restart also
			// goes back, while exit leaves navigation to whoever handles stopplaying.
			HighscoreSubmitter.submitHighscore(owner);
			fireEvent("restart");
			requestBack();
		}

		@Override
		public void onContinue() {
			requestBack();
		}

		@Override
		public void onBuild() {
			openWith(AsyncRunState.class, false);
		}

		@Override
		public void onExit() {
			HighscoreSubmitter.submitHighscore(owner);
			fireEvent("stopplaying");
		}

		@Override
		public void onSettings() {
			open(DebugMenuScreen.class);
		}
	};

	public PauseState(DebugInfoPanel gameView, TrafficModel trafficModel) {
		super(trafficModel);
		this.gameView = gameView;
	}

	@Override
	public void onEnter(Object params) {
		if (pauseView == null) {
			pauseView = gameView.panel().find(IngameMenuPanel.class);
		}

		gameView.panel().show(pauseView);
		pauseView.updateButtons(owner.isForced());
		pauseView.setListener(pauseListener);
	}

	@Override
	public void onLeave() {
		gameView.panel().hide(pauseView);
		pauseView.setListener(null);
	}
}
