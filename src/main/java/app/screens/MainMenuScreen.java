/*
 * Root menu screen that shows the engine's secondary view and routes between its registered login,
 * map and diagnostic child screens. The data passed to leave decides whether navigation restarts
 * at the background map or falls back to the startup screen. Events from children, and the
 * "networkdiagnos" event raised by ErrorHandlingScreen after a network error, open the game or the
 * diagnostic screen.
 */
package app.screens;

import com.badlogic.gdx.utils.async.AsyncExecutor;

import app.ingame.GameStage;
import app.login.BackgroundMapScreen;
import app.login.DiagnosticScreen;
import app.login.RemoteMapScreen;
import app.login.StartupScreen;
import app.traffic.TrafficModel;
import ingame.IngameScreen;
import browse.MapEntry;

public class MainMenuScreen extends ErrorHandlingScreen {

	private final GameStage engine;

	public MainMenuScreen(GameStage engine, TrafficModel model, AsyncExecutor executor) {
		super(engine.getSecondaryView(), model);
		this.engine = engine;

		register(StartupScreen.class);
		register(BackgroundMapScreen.class);
		register(RemoteMapScreen.class);
		register(DiagnosticScreen.class);
	}

	@Override
	public void onEnter(Object data) {
		engine.showSecondary();
	}


	@Override
	protected void leave(Object data) {

		// The "settings" and "welcome" strings and any MapEntry discard history and reopen the
		// background map with that data.
		if ((data != null && data instanceof String && ((String)data).equals("settings")) ||
				(data != null && data instanceof String && ((String) data).equals("welcome")) || (data instanceof MapEntry)) {
			this.clearHistory();
			this.openWithData(BackgroundMapScreen.class, data);
		} else {
			// If no child is active yet, the startup screen is chosen before normal leave
			// handling.
			if (getActiveChild() == null) {
				setChild(StartupScreen.class);
			}
			super.leave(data);
		}
	}

	@Override
	public void onLeave() {
	}

	@Override
	protected void onEvent(String event, Object data) {
		super.onEvent(event, data);

		if (event.equals("play")) {
			this.open(IngameScreen.class);
		} else if (event.equals("networkdiagnos")) {
			this.openNew(DiagnosticScreen.class);
		} else if (event.equals("diagnosdone")) {
			// Finishing diagnostics returns to whichever screen was open before it.
			this.goBack();
		}
	}

}
