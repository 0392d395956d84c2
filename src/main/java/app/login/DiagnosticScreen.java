/*
 * Asks the data server why it is down and shows the answer in a shared status panel. The panel
 * shows progress while the request runs. On a reply, progress is replaced by the server's message
 * or a localized network-error text, plus a retry control. onEnter looks up the panel once, caches
 * it, and wires it to a listener that fires "diagnosdone" on continue. onLeave unwires the panel
 * and removes it.
 */
package app.login;

import app.compile.BaseScreen;
import app.dialog.MapItem;
import app.status.StatusPanel;
import app.traffic.TrafficModel;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;
import se.nornevan.software.trafficbuilder.controlled.rest.model.DiagnosticMsg;
import norverix.Strings;

public class DiagnosticScreen extends BaseScreen {

	// Internal
	private final MapItem game;
	private StatusPanel statusPanel;

	private final StatusPanel.StatusPanelListener diagnosisListener = new StatusPanel.StatusPanelListener() {
		@Override
		public void onContinue() {
			fireEvent("diagnosdone");
		}
	};

	/** Constructor */
	public DiagnosticScreen(MapItem game, TrafficModel trafficModel) {
		super(trafficModel);

		this.game = game;
	}

	/**
	 * Both request callbacks call this. It relies on onEnter having already set statusPanel, which
	 * stays null until the first entry.
	 */
	private void showStatus(String status) {
		statusPanel.setProgressVisible(false);
		statusPanel.setMessage(status);
		statusPanel.setRetryVisible(true);
	}

	@Override
	public boolean canLeave() {
		return false;
	}

	@Override
	public void onEnter(Object args) {
		if (statusPanel == null)
			statusPanel = (StatusPanel) game.panel().find(StatusPanel.class);
		statusPanel.setListener(diagnosisListener);
		game.panel().addActor(statusPanel);

		statusPanel.setProgressVisible(true);
		ApiService.getInstance().getDataServer().getServerDownReason(new Callback<DiagnosticMsg>() {
			@Override
			public void success(DiagnosticMsg diagnosticMsg, Response response) {
				showStatus(diagnosticMsg.getMsg());
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				showStatus(Strings.get("mm_network_err"));
			}
		});

	}

	@Override
	public void onLeave() {
		statusPanel.setListener(null);
		game.panel().removeActor(statusPanel);
	}
}
