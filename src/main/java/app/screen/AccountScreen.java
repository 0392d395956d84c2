/*
 * Runs the account detail screen: it logs in with the account passed to onEnter, then shows the
 * account panel for that account. While the login request runs, profileView is shown. A failed
 * login asks for the password again and retries, so the two methods call each other until a login
 * succeeds or the prompt is cancelled. The panel's listener handles setting a password, renaming,
 * removing and switching to the account. The integer state records which view is up, and canLeave
 * uses it to either close a dialog and return to the panel or let the screen go back.
 */
package app.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

import app.auth.AuthHelper;
import app.core.ErrorReporter;
import app.dialog.AccountPanel;
import app.dialog.ConfirmDialog2;
import app.dialog.MapItem;
import app.dialog.QuestionDialog;
import app.dialog.SignalBars;
import app.screens.ErrorHandlingScreen;
import app.session.Session;
import app.traffic.TrafficModel;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;
import se.nornevan.software.trafficbuilder.controlled.rest.ApiUtils;
import se.nornevan.software.trafficbuilder.controlled.rest.model.AccountInfo;
import se.nornevan.software.trafficbuilder.controlled.rest.model.LoginData;
import se.nornevan.software.trafficbuilder.controlled.rest.model.User;
import se.nornevan.software.trafficbuilder.controlled.user.model.UserAccountInfo;

import norverix.Strings;

public class AccountScreen extends ErrorHandlingScreen {

	/**
	 * 1 while loginUser3 waits, 2 while the account panel is shown, 3 when the screen should
	 * simply leave, 4 while an error message covers the panel, 5 while the removal confirmation
	 * covers it.
	 */
	private int state;

	private AccountPanel accountView;
	private SignalBars profileView;
	private QuestionDialog messageView;
	private ConfirmDialog2 dialogView;

	/**
	 * Set from the onEnter argument; the login, password and rename requests all authenticate with
	 * its auth, and successful changes update it in place.
	 */
	private UserAccountInfo userInfo;

	/***********************************************************************************************
	 *
	 * LISTENERS
	 *
	 */

	private final AccountPanel.AccountListener accountListener = new AccountPanel.AccountListener() {

		@Override
		public void onConnect() {
			// change/set password

			ErrorReporter.getInstance().getPlatform().requestPasswordInput(new Input.TextInputListener() {

				@Override
				public void canceled() {}

				@Override
				public void input(String text) {
					// The length limit is checked on the cleaned text, so characters that
					// cleanPassword drops do not count toward it.
					final String password = ApiUtils.cleanPassword(text);

					// A cleaned password of "abc" has length 3, so the message "PswTooShort"
					// replaces the panel and the second prompt is never opened.
					if (password.length() < 4) {
						state = 4;
						messageView.setCallback(messageListener);
						messageView.showQuestion("PswTooShort");
						cache.panel().show(messageView);
						cache.panel().hide(accountView);

					} else {
						// The password is only sent after a second prompt returns the same cleaned
						// text; cancelling either prompt leaves the account unchanged and the
						// panel still shown.
						ErrorReporter.getInstance().getPlatform().requestPasswordInput(new Input.TextInputListener() {

							@Override
							public void canceled() {
								// nothing
							}

							@Override
							public void input(String text) {
								final String password2 = ApiUtils.cleanPassword(text);

								// On a mismatch, state 4 makes the dialog's confirm go through
								// canLeave, which brings the panel back.
								if (!password.equals(password2)) {
									state = 4;
									messageView.setCallback(messageListener);
									messageView.showQuestion("PswNotMatch");
									cache.panel().show(messageView);
									cache.panel().hide(accountView);

								} else {

									// ok, change it

									AccountInfo info = new AccountInfo();
									// The account is also marked enabled when the password is
									// assigned.
									info.setPassword(password);
									info.setEnable(true);

									// Failures go to onError; a success rebuilds the stored auth
									// as described below.
									ApiService.getInstance().getUserHandler().assignPassword(userInfo.getAuth(), info, new Callback<Response>() {

										public void handleResponse(Response response1, Response response2) {
											// The stored auth is rebuilt with the new password
											// only for accounts other than the install's own, so
											// the own account keeps its registration key.
											if (userInfo.getUserId() != Session.getInstance().getDeviceAccount().getUserId()) {
												userInfo.setAuth(userInfo.getDispName(), password);
											}
										}

										@Override
										public void failure(RetrofitError retrofitError) {
											onError(retrofitError);
										}

										@Override
										public void success(Response response, Response response2) {
											handleResponse(response, response2);
										}
									});

								}
							}
						}, Strings.get("set_repeat_psw"), "", "", 191);
					}
				}
			}, Strings.get("set_psw"), "", "", 191);

		}

		@Override
		public void onDelete() {
			// remove
			state = 5;
			dialogView.showQuestion("Remove");
			dialogView.setListener(dialogListener);
			cache.panel().hide(accountView);
			cache.panel().show(dialogView);
		}

		@Override
		public void onUseAccount(UserAccountInfo userAccountInfo, User user) {
			Session.getInstance().useAccount(userAccountInfo, user);
		}

		@Override
		public void onUsernameChanged(final String name) {
			// The name button shows a loading state until one of the callbacks below sets success
			// or error.
			accountView.getNameButton().showLoading();

			User user = new User();
			user.setObjectId(userInfo.getUserId());
			user.setName(name);

			// The request is authenticated with the auth from before the rename; only after it
			// succeeds is the auth rebuilt from the new name.
			ApiService.getInstance().getUserHandler().updateUser(userInfo.getAuth(), user, new Callback<Response>() {

				public void handleResponse(Response response1, Response response2) {
					userInfo.setDispName(name);
					if (userInfo.getUserId() != Session.getInstance().getDeviceAccount().getUserId()) {
						// Rebuilds the auth from the new display name and the password part (index
						// 1) of the current auth. The install's own account keeps its auth.
						userInfo.setAuth(userInfo.getDispName(), AuthHelper.splitAuth(userInfo.getAuth())[1]);
					}

					// The button is updated through postRunnable, so the change runs on the
					// application thread and not on the thread that delivered the callback.
					Gdx.app.postRunnable(new Runnable() {
						public void run() {
							accountView.getNameButton().showSuccess();
						}
					});
				}

				@Override
				public void failure(RetrofitError retrofitError) {
					Gdx.app.postRunnable(new Runnable() {
						public void run() {
							accountView.getNameButton().showError();
						}
					});
					// An HTTP error only marks the button with an error; other kinds, such as
					// network failures, are also passed to onError.
					if (retrofitError.getKind() != RetrofitError.Kind.HTTP) {
						onError(retrofitError);
					}
				}

				@Override
				public void success(Response response, Response response2) {
					handleResponse(response, response2);
				}
			});
		}
	};

	/**
	 * The message dialog's only button routes through canLeave, which in state 4 restores the
	 * panel.
	 */
	private final QuestionDialog.ConfirmCallback messageListener = new QuestionDialog.ConfirmCallback() {
		@Override
		public void onConfirm() {
			canLeave();
		}
	};

	/**
	 * Yes and no both end in canLeave, which in state 5 closes the dialog; yes also removes the
	 * account and then requests going back.
	 */
	private final ConfirmDialog2.ConfirmListener dialogListener = new ConfirmDialog2.ConfirmListener() {

		@Override
		public void onYesClicked() {
			// user wants to delete...
			Session.getInstance().removeAccount(userInfo);
			canLeave();
			requestBack();
		}

		@Override
		public void onNoClicked() {
			canLeave();
		}
	};

	/***********************************************************************************************
	 *
	 * CONSTRUCTOR
	 *
	 */

	public AccountScreen(MapItem selectedItem, TrafficModel trafficModel) {
		super(selectedItem, trafficModel);
	}

	/**
	 * Called when a login fails; the entered password replaces the password part of the auth
	 * before loginUser3 retries.
	 */
	private void showPasswordDialog() {
		ErrorReporter.getInstance().getPlatform().requestPasswordInput(new Input.TextInputListener() {

			@Override
			public void canceled() {
				// Cancelling gives up on this account: profileView is hidden and state 3 lets
				// canLeave defer to the base screen.
				cache.panel().hide(profileView);
				state = 3;
				requestBack();
			}

			@Override
			public void input(String text) {
				userInfo.setAuth(userInfo.getDispName(), ApiUtils.cleanPassword(text));
				loginUser3();
			}

		}, Strings.get("set_psw"), "", "", 191);
	}

	/**
	 * The panel swap is posted to the application thread, because the login callback calls this
	 * method.
	 */
	private void showLoggedIn(final User user) {
		Gdx.app.postRunnable(new Runnable() {
			public void run() {
				state = 2;
				Session session = Session.getInstance();
				// The current and device accounts are passed along with the account shown, so the
				// panel can tell them apart.
				accountView.setAccount(userInfo, user, session.getCurrentAccount(), session.getDeviceAccount());
				cache.panel().hide(profileView);
				cache.panel().show(accountView);
			}
		});
	}

	/**
	 * Sends the platform name and the build number with the login request.
	 */
	private void loginUser3() {
		LoginData loginData = new LoginData();
		loginData.setRegisteredDevice(ErrorReporter.getInstance().getPlatform().getPlatformName());
		loginData.setGameVersion(GameSettings.getBuildNumber());

		// State 1 makes canLeave refuse to leave until the login either succeeds or ends in a
		// password prompt.
		state = 1;

		ApiService.getInstance().getUserHandler().loginUser(userInfo.getAuth(), loginData, new Callback<User>() {
			public void handleUser(User user, Response response) {
				GameSettings.maybeDelay();
				showLoggedIn(user);
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				showPasswordDialog();
			}

			@Override
			public void success(User user, Response response) {
				handleUser(user, response);
			}
		});
	}

	/***********************************************************************************************
	 *
	 * SCREEN
	 *
	 */

	@Override
	public void onEnter(Object obj) {
		// The views are fetched once through the panel cache and reused when the screen is entered
		// again.
		if (accountView == null) {
			accountView = (AccountPanel) cache.panel().findOrCreate(AccountPanel.class);
		}

		if (profileView == null) {
			profileView = (SignalBars) cache.panel().findOrCreate(SignalBars.class);
		}

		if (messageView == null) {
			messageView = (QuestionDialog) cache.panel().findOrCreate(QuestionDialog.class);
		}

		if (dialogView == null) {
			dialogView = (ConfirmDialog2) cache.panel().findOrCreate(ConfirmDialog2.class);
		}

		accountView.setListener(accountListener);

		// Anything other than a UserAccountInfo, including null, sends the screen straight back
		// without a login.
		if (!(obj instanceof UserAccountInfo)) {
			state = 3;
			requestBack();

		} else {
			cache.panel().show(profileView);

			userInfo = (UserAccountInfo) obj;

			loginUser3();
		}
	}

	@Override
	public void onLeave() {
		// The panel is only visible in state 2, so only then does it need hiding here.
		if (state == 2) {
			cache.panel().hide(accountView);
		}
		// The listener is detached and the session is saved on every leave, whichever state the
		// screen is in.
		accountView.setListener(null);

		Session.getInstance().save();
	}

	@Override
	public boolean canLeave() {
		switch (state) {

			// Refuses to leave while the login request is still pending.
			case 1:
				// busy
				return false;

			case 2:
				// is showing
				return super.canLeave();

			case 3:
				// simply leave
				return super.canLeave();

			// The cases for states 4 and 5 close their dialog, detach its listener, show the panel
			// again and return false, so the first back press only closes the dialog.
			case 4:
				// error dialog
				// back to showing
				cache.panel().show(accountView);
				cache.panel().hide(messageView);
				messageView.setCallback(null);
				state = 2;
				return false;

			case 5:
				// dialog to confirm removal
				// back to showing
				cache.panel().show(accountView);
				cache.panel().hide(dialogView);
				dialogView.setListener(null);
				state = 2;
				return false;

			default:
				return super.canLeave();
		}
	}
}
