/*
 * Game-over screen that submits the finished run's high score and shows the returned table. Each
 * onEnter bumps the submission counter and hands forSubmission a callback tagged with that count,
 * so replies from an earlier entry are dropped. scoreCallback then moves its work onto the render
 * thread with postRunnable and checks mapKey against the current map before touching the view.
 * Panning, zooming, touch and leaving are all refused, while overlays and collisions keep
 * updating.
 */
package app.ingame2;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.InputEvent;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.map.Vehicle;
import app.mapfile.HighscoreSubmitter;
import app.traffic.TrafficModel;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.controlled.rest.model.MapScoreInfo;
import se.nornevan.software.trafficbuilder.view.ingame.DebugInfoPanel;
import se.nornevan.software.trafficbuilder.view.ingame.GameOverScreen;
import se.nornevan.software.trafficbuilder.view.ingame.GameOverScreen.GameOverListener;

public class ScoreSubmitState extends AbstractIngameState {

	private GameOverScreen scoreView;
	/**
	 * Map id taken at submission time; replies are applied only while the current map still has
	 * this id.
	 */
	private long mapKey;
	private Vehicle currentMap;
	/**
	 * Volatile so that callbacks read the latest count written by onEnter.
	 */
	private volatile int submission;

	private final GameOverListener menuListener = new GameOverListener() {
		@Override
		public void onPlayAgain() {
			fireEvent("restart");
			requestBack();
		}

		@Override
		public void onBuild() {
			openWith(AsyncRunState.class, false);
		}

		@Override
		public void onExit() {
			fireEvent("stopplaying");
		}
	};

	private final Callback scoreCallback = new Callback() {
		@Override
		public void success(Object o, Response response) {
			handleScore((MapScoreInfo) o, response);
		}

		@Override
		public void failure(RetrofitError retrofitError) {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					// On failure the score table is shown empty, but only if the map has not
					// changed in the meantime.
					if (HighscoreSubmitter.getMapId(currentMap) == mapKey) {
						scoreView.showScores(null);
					}
				}
			});
		}

		public void handleScore(final MapScoreInfo info, final Response response) {
			GameSettings.maybeDelay();

			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					if (HighscoreSubmitter.getMapId(currentMap) == mapKey) {
						if (info.getTop() != null && !info.getTop().isEmpty()) {
							// The map's slot only ever rises. For example, top score 900 with slot
							// 750 stores 900, while top score 600 keeps 750.
							currentMap.setSlot(Math.max(info.getTop().get(0).getScore(), currentMap.getSlot()));
						}
						scoreView.showScores(info);
					}
				}
			});
		}
	};

	public ScoreSubmitState(DebugInfoPanel gameView, TrafficModel trafficModel) {
		super(gameView, trafficModel);
	}

	@Override
	public void onEnter(Object params) {
		if (scoreView == null) {
			scoreView = view.panel().find(GameOverScreen.class);
		}

		currentMap = owner.getCurrentMap();
		submission++;
		// canSubmit decides both the screen layout and whether a request goes out.
		boolean canSubmit = HighscoreSubmitter.canSubmit(currentMap);
		scoreView.updateForGame(owner, canSubmit);
		scoreView.setListener(menuListener);
		view.panel().show(scoreView);

		// Submit the score
		if (canSubmit) {
			mapKey = HighscoreSubmitter.getMapId(currentMap);
			HighscoreSubmitter.submitHighscoreAsync(owner, forSubmission(submission));
		}

		view.getMap().refresh();
	}

	private Callback forSubmission(final int id) {
		return new Callback() {
			@Override
			public void success(Object o, Response response) {
				// Example: entering twice gives ids 1 and 2, so a late reply for id 1 sees
				// submission 2 and is discarded.
				if (id == submission) {
					scoreCallback.success(o, response);
				}
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				if (id == submission) {
					scoreCallback.failure(retrofitError);
				}
			}
		};
	}

	@Override
	public void onLeave() {
		scoreView.setListener(null);
		view.panel().hide(scoreView);
	}

	@Override
	public void update(float delta) {
		super.update(delta);
		// Overlays keep animating behind the game-over screen.
		updateOverlays(delta);
	}

	@Override
	protected void panView(float dx, float dy, float adx, float ady) {
		// Panning is disabled here
	}

	@Override
	public void updateChild(float delta) {
		super.updateChild(delta);
		// Collisions are still checked after the child update.
		checkCollisions(delta);
	}

	@Override
	public boolean canLeave() {
		// This always returns false, so the state is not left through canLeave; the listener
		// buttons are the exits.
		return false;
	}

	@Override
	public boolean zoomByRatio(float x, float y) {
		return false;
	}

	@Override
	protected boolean handleDefaultTouch(InputEvent event, float x, float y, int i, int button) {
		return false;
	}
}
