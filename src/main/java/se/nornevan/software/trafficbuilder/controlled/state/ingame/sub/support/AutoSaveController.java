package se.nornevan.software.trafficbuilder.controlled.state.ingame.sub.support;

import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.badlogic.gdx.utils.async.AsyncResult;
import com.badlogic.gdx.utils.async.AsyncTask;

import app.map.LocalMapEntry;
import app.map.Vehicle;
import app.mapfile.MapStorage;
import norverix.Strings;
import app.traffic.TrafficModel;

import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.view.ingame.DebugInfoPanel;
import se.nornevan.software.trafficbuilder.view.ingame.ProgressDialog;

/**
 * Periodically auto saves the current map
 *
 */
public class AutoSaveController {
	
	// The current indicator
	private ProgressDialog indicator;
	/**
	 * elapsed counts time since the save started. fadeTimer drives the indicator fade and is
	 * capped at 3 seconds.
	 */
	private float elapsed = 0;
	private float fadeTimer = 0;
	
	// Entry the next save time was scheduled for
	private Vehicle lastSegment = null;
	
	// Time to next save
	private long nextSaveTime = -1;
	// Save task status
	private boolean 		saving = false;
	private AsyncResult	saveResult;
	

	// The background save async task
	private final AsyncTask saveTask = new AsyncTask() {
		@Override
		public Void call() {
			// Exceptions are printed and swallowed, so the task still completes and isDone() lets
			// endSave run.
			try {
				MapStorage.saveWithView(view, game, (LocalMapEntry) game.getListener(), true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	};
	

	private final DebugInfoPanel 	view;
	private final TrafficModel 	game;
	private final AsyncExecutor 	executor;
	
	
	public AutoSaveController(DebugInfoPanel view, TrafficModel game, AsyncExecutor executor) {
		this.view 		= view;
		this.game 		= game;
		this.executor 	= executor;
	}
	
	
	private void beginSave() {
		saving = true;
		
		// Handle indicator 
		if (indicator == null)
			indicator = (ProgressDialog) view.panel().find(ProgressDialog.class);
		
		elapsed = 0;
		fadeTimer = 0;
		
		view.panel().show(indicator);
		indicator.setCancelVisible(false);
		// The background starts transparent. update fades it in.
		indicator.setBackgroundColor(0, 0, 0, 0);
		indicator.setMessage(Strings.get("autosaving_indicator"));
		
		// Start background task
		saveResult = executor.submit(saveTask);
	}
	
	private void endSave() {
		saveResult = null;
		view.panel().hide(indicator);
		saving = false;
		// Resetting to -1 forces scheduleNextSave to pick a new time even when the map entry is
		// unchanged.
		nextSaveTime = -1;
		// Schedule the next autosave
		scheduleNextSave();
	}
	
	public boolean isSaving() {
		return saving;
	}

	public void update(float delta) {
		
		if (!saving) {
			// -1 means no save is scheduled.
			if (nextSaveTime != -1 && nextSaveTime < System.currentTimeMillis())
				beginSave();
			return;
		}
		
		
		if (fadeTimer < 3.0f) {
			fadeTimer += delta;
			if (fadeTimer > 3.0f)
				fadeTimer = 3.0f;
			// Alpha rises linearly to 0.8 over 3 seconds. For example, fadeTimer 1.5 gives 0.4.
			indicator.setBackgroundColor(0, 0, 0, (fadeTimer / 3.0f) * 0.8f);
		}			
		
		// Background task status handling 
		elapsed += delta;
		// The indicator stays for at least one second, even when the save finishes sooner.
		if (saveResult != null && saveResult.isDone() && elapsed > 1.0f) 
			endSave();
	}
	
	
	public void scheduleNextSave() {
		// No autosave - then get out
		if (!GameSettings.getInstance().hasAutosave()) {
			// With autosave off the schedule is cleared, so update never starts a save.
			nextSaveTime = -1;
			return;
		}	

		// Reschedule if the map entry changed or no save time is registered
		if (nextSaveTime == -1 || lastSegment != game.getListener()) {
			lastSegment = game.getListener();
			// The product is computed as long. For example, 5 minutes gives now + 300000 ms.
			nextSaveTime = System.currentTimeMillis() + (GameSettings.getInstance().getMinsBetweenAutosave() * 60000L);
		}
	}

}
