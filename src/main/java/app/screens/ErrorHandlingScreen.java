package app.screens;

import app.compile.BaseScreen;
import app.core.ErrorReporter;
import app.dialog.MapItem;
import app.traffic.TrafficModel;
import retrofit.RetrofitError;

public abstract class ErrorHandlingScreen extends BaseScreen {

	/**
	 * Only the latest network error is kept, so several before one update fire a single event.
	 */
	private RetrofitError networkError;
	protected final MapItem cache;

	public ErrorHandlingScreen(MapItem cache, TrafficModel model) {
		super(model);
		this.cache = cache;
	}

	@Override
	public void update(float delta) {
		super.update(delta);
		// Network errors are stored and turned into a diagnose event on the next update
		if (networkError != null) {
			networkError = null;
			fireEvent("networkdiagnos");
		}
	}

	/**
	 * The view for helpers that are not screens themselves.
	 */
	public MapItem getUi() {
		return cache;
	}

	public void onError(RetrofitError e) {
		handleError(e, "Unknown location");
	}

	/**
	 * Network failures are deferred to update(). Other errors are logged and reported, and a null
	 * error is only logged.
	 */
	public void handleError(RetrofitError e, String location) {
		if (e != null && e.getKind() == RetrofitError.Kind.NETWORK) {
			networkError = e;
		} else {
			System.out.println("Server error");
			if (e != null) {
				ErrorReporter.getInstance().getPlatform().report(e.getLocalizedMessage());
			}
		}

	}

}
