/*
 * Runs the main menu: it wires the menu panel's buttons to screen changes, fetches the user's
 * notifications and may show a rating prompt on entry. A bug report either starts a text input or,
 * when the server reports a newer game version, shows a dialog that can open the store page. The
 * integer state tracks which view is shown, and canLeave uses it so back presses close dialogs
 * first, then ask for exit confirmation, and only leave after that.
 */
package app.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

import app.core.ErrorReporter;
import app.dialog.ConfirmDialog2;
import app.dialog.MainMenuPanel;
import app.dialog.MapItem;
import app.dialog.QuestionDialog;
import app.screen2.DebugMenuScreen;
import app.screens.ErrorHandlingScreen;
import app.session.Session;
import app.traffic.GameMode2;
import app.traffic.TrafficModel;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;
import se.nornevan.software.trafficbuilder.controlled.rest.model.OtherUser;
import se.nornevan.software.trafficbuilder.controlled.rest.model.ServerData;
import se.nornevan.software.trafficbuilder.controlled.rest.model.User;

import norverix.Strings;

public class MainMenuScreen extends ErrorHandlingScreen {

	private MainMenuPanel menuView;

	/**
	 * 1 when the menu is shown, 2 after exit confirmation was requested, 3 while the bug report
	 * error is shown, 4 while the outdated-version dialog is shown, 5 while the rating prompt is
	 * shown.
	 */
	private int state;
	private QuestionDialog messageView;
	private ConfirmDialog2 dialogView;

	/***********************************************************************************************
	 *
	 * LISTENERS
	 *
	 */

	private final MainMenuPanel.MainMenuListener menuListener = new MainMenuPanel.MainMenuListener() {

		@Override
		public void openDebugMenu() {
			openFlag(DebugMenuScreen.class, null, true);
		}

		@Override
		public void openBuilder() {
			openFlag(PreviewScreen.class, GameMode2.WORLD, true);
		}

		@Override
		public void openNotifications() {
			openFlag(NotificationScreen.class, Boolean.TRUE, true);
		}

		@Override
		public void openServiceHolder() {
			openFlag(ServiceHolderScreen.class, null, true);
		}

		@Override
		public void openSimulator() {
			openFlag(PreviewScreen.class, GameMode2.SIMULATOR, true);
		}

		@Override
		public void reportBug() {
			final ServerData data = ApiService.getInstance().getServerData();
			// No server data means no version check, so the report input opens as usual.
			if (data != null && data.getGameVersion() > GameSettings.getBuildNumber()) {
				dialogView.showQuestion("OldGame");
				dialogView.setListener(dialogListener);
				cache.panel().show(dialogView);
				cache.panel().hide(menuView);
				state = 4;

			} else {
				ErrorReporter.getInstance().getPlatform().getTextInput(new Input.TextInputListener() {

					@Override
					public void canceled() {}

					@Override
					public void input(String description) {
						// Blank or whitespace-only input is ignored and the menu stays as it is.
						if (description.trim().length() > 0) {
							// The error message only appears when isInstalled returns false for
							// the entered description.
							if (!ErrorReporter.getInstance().getPlatform().isInstalled(description)) {
								messageView.setTexts(Strings.get("mm_reportBug"), Strings.get("mm_reportBugErr"), Strings.get("mm_ok"));
								messageView.setCallback(messageListener);
								cache.panel().show(messageView);
								cache.panel().hide(menuView);
								state = 3;
							}
						}
					}
				}, Strings.get("mm_reportBug"), "", Strings.get("mm_reportBugHint"), -1);
			}
		}

		@Override
		public void openMapList() {
			openFlag(MapListScreen.class, null, true);
		}

	};

	private final QuestionDialog.ConfirmCallback messageListener = new QuestionDialog.ConfirmCallback() {

		@Override
		public void onConfirm() {
			canLeave();
		}

	};

	private final ConfirmDialog2.ConfirmListener dialogListener = new ConfirmDialog2.ConfirmListener() {

		@Override
		public void onYesClicked() {
			// The yes action depends on which dialog is open: state 4 only opens the store page,
			// while state 5 also records the rating and saves the settings first.
			if (state == 4) {
				ErrorReporter.getInstance().getPlatform().openStorePage();
			} else if (state == 5) {
				GameSettings.getInstance().setHasRated(true);
				GameSettings.getInstance().resetPlayTimer();
				GameSettings.getInstance().save();
				ErrorReporter.getInstance().getPlatform().openStorePage();
			}
			canLeave();
		}

		@Override
		public void onNoClicked() {
			// Declining the rating prompt resets the play timer, so the prompt only returns after
			// enough further play time.
			if (state == 5) {
				GameSettings.getInstance().resetPlayTimer();
			}
			canLeave();
		}
	};

	/***********************************************************************************************
	 *
	 * CONSTRUCTOR
	 *
	 */

	public MainMenuScreen(MapItem selectedItem, TrafficModel trafficModel) {
		super(selectedItem, trafficModel);
	}

	/***********************************************************************************************
	 *
	 * SCREEN
	 *
	 */

	@Override
	public void onEnter(Object obj) {
		// The views are fetched once through the panel cache and reused on later entries.
		if (menuView == null) {
			menuView = (MainMenuPanel) cache.panel().findOrCreate(MainMenuPanel.class);
		}

		if (messageView == null) {
			messageView = (QuestionDialog) cache.panel().findOrCreate(QuestionDialog.class);
		}

		if (dialogView == null) {
			dialogView = (ConfirmDialog2) cache.panel().findOrCreate(ConfirmDialog2.class);
		}

		menuView.setListener(menuListener);
		// The menu is first refreshed with false, then with true once the notification count has
		// arrived from the server.
		menuView.refreshInfo(false);

		// With no internet, both the notification fetch and the rating prompt are skipped.
		if (ApiService.getInstance().isInternetAvailable()) {
			final User currentUser = Session.getInstance().getUser();

			ApiService.getInstance().getUserHandler().getUserInfo(ApiService.getInstance().getAuthentication(), currentUser.getObjectId(), new Callback<OtherUser>() {
				public void handleInfo(final OtherUser user, Response response) {
					GameSettings.maybeDelay();
					// Both the notification update and the menu refresh are posted to the
					// application thread.
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							currentUser.setNotifications(user.getNotifications());
							menuView.refreshInfo(true);
						}
					});
				}

				@Override
				public void failure(RetrofitError retrofitError) {
					// A failed fetch is only printed; the menu keeps the info it showed.
					System.out.println(">> " + retrofitError.getMessage());
				}

				@Override
				public void success(OtherUser otherUser, Response response) {
					handleInfo(otherUser, response);
				}
			});

			System.out.println("Has rated? " + GameSettings.getInstance().hasRated());
			// The timer is reset before the prompt is shown, so each time the threshold is
			// exceeded the prompt shows once.
			if (!GameSettings.getInstance().hasRated() && GameSettings.getInstance().getPlayTime() > 1800000L) {
				GameSettings.getInstance().resetPlayTimer();

				state = 5;
				dialogView.show("Rate", "Do you like the game? Please help us by rating it!");
				dialogView.setListener(dialogListener);
				cache.panel().show(dialogView);
				// Returns before the menu is shown; the menu only appears when canLeave closes the
				// dialog.
				return;
			}
		}

		cache.panel().show(menuView);
		state = 1;
	}

	@Override
	public void onLeave() {
		cache.panel().hide(menuView);
		menuView.setListener(null);
		messageView.setCallback(null);
		dialogView.setListener(null);
	}

	@Override
	public boolean canLeave() {
		// States 3, 4 and 5 close their dialog, return to the menu with state 1 and refuse to
		// leave.
		switch (state) {

			case 3:
				// error
				state = 1;
				cache.panel().hide(messageView);
				cache.panel().show(menuView);
				return false;

			case 4:
			case 5:
				// dialog
				state = 1;
				cache.panel().hide(dialogView);
				cache.panel().show(menuView);
				return false;
		}

		// When the base screen allows leaving, the first back press in state 1 asks for exit
		// confirmation and moves to state 2, and a later press in state 2 returns true.
		if (super.canLeave()) {
			if (state == 1) {
				state = 2;
				ErrorReporter.getInstance().getPlatform().showExitConfirm(Strings.get("mm_exitConfirm"));

			} else if (state == 2) {

				return true;
			}
		}

		return false;
	}
}
