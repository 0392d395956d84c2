/*
 * Drives adding and managing accounts for LoginScreen. onAddAccount opens the username prompt,
 * UsernameInputListener opens the password prompt, and PasswordInputListener calls
 * runAttemptLogin. attemptLogin sets step 2, shows the waiting panel and sends the login request
 * with a LoginCallback; that callback's success task calls runFinishLogin to store the account and
 * return to the list. All UI state lives in LoginScreen and is read and changed through its static
 * accessors. The step values 1 to 4 tell LoginScreen.canLeave which panel a later call must close.
 */
package app.screen;

import static app.screen.LoginScreen.getAccountHandler;
import static app.screen.LoginScreen.getLoginHandler;
import static app.screen.LoginScreen.getPrompt;
import static app.screen.LoginScreen.getPromptListener;
import static app.screen.LoginScreen.refreshAccount;
import static app.screen.LoginScreen.setAccountInfo;
import static app.screen.LoginScreen.setStep;

import app.core.ErrorReporter;
import app.dialog.AccountsScreen;
import app.session.Session;
import norverix.Strings;

import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;
import se.nornevan.software.trafficbuilder.controlled.rest.model.LoginData;
import se.nornevan.software.trafficbuilder.controlled.rest.model.User;
import se.nornevan.software.trafficbuilder.controlled.user.model.UserAccountInfo;

class LoginListener extends AccountsScreen.AccountsListener {
	final LoginScreen screen;

	LoginListener( LoginScreen screen ) {
		this.screen = screen;
	}

	// Entry points for the input and login helper classes
	static void runAttemptLogin( LoginListener listener, String username, String password ) {
		listener.attemptLogin( username, password );
	}

	/**
	 * Reached from LoginSuccessTask, which the callback posted to the render thread, once the
	 * server has accepted the credentials.
	 */
	static void runFinishLogin( LoginListener listener, User user, String password, UserAccountInfo info ) {
		listener.finishLogin( user, password, info );
	}

	private void attemptLogin( String username, String password ) {
		// A username already stored in the session ends the attempt with no request and no panel
		// change, so the same account is never added twice.
		if( Session.getInstance().findAccount( username ) != null ) {
			return;
		}

		// Step 2 makes canLeave return false until the server replies.
		setStep(screen,  2 );

		screen.getUi().panel().hide( getLoginHandler(screen) );
		screen.getUi().panel().show( getAccountHandler(screen) );

		// The typed credentials become the request's auth. finishLogin later overwrites the name
		// with the one the server returned.
		UserAccountInfo info = new UserAccountInfo();
		info.setAuth( username, password );

		LoginData data = new LoginData();
		data.setRegisteredDevice( ErrorReporter.getInstance().getPlatform().getPlatformName() );
		data.setGameVersion( GameSettings.getInstance().getBuildNumber() );

		ApiService.getInstance().getUserHandler().loginUser( info.getAuth(), data, new LoginCallback(this, password, info ) );
	}

	private void finishLogin( User user, String password, UserAccountInfo info ) {
		setStep(screen,  1 );

		// The stored auth and display name take the server's user name, so the saved account
		// matches what the server holds.
		info.setAuth( user.getName(), password );
		info.setDispName( user.getName() );
		info.setUserId( user.getObjectId() );

		// The account is added before refreshAccount, so the redrawn list already contains it.
		Session.getInstance().addAccount( info );

		refreshAccount(screen);

		screen.getUi().panel().hide( getAccountHandler(screen) );
		screen.getUi().panel().show( getLoginHandler(screen) );
	}

	@Override public void onAddAccount() {
		// Starts the two-prompt chain; the username listener opens the password prompt in turn.
		ErrorReporter.getInstance().getPlatform().getTextInput(
			new UsernameInputListener( this ),
			Strings.get( "set_username" ),
			"",
			"",
			256
		);
	}

	@Override public void onSelect( UserAccountInfo account ) {
		screen.openWith( AccountScreen.class, account );
	}

	@Override public void onRemove( UserAccountInfo account ) {
		// The account is kept so that the Yes branch of promptListener knows what to remove. Step
		// 4 makes canLeave close the prompt afterwards.
		setAccountInfo(screen,  account );
		setStep(screen,  4 );

		getPrompt(screen).setListener( getPromptListener(screen) );
		getPrompt(screen).showQuestion( "Remove" );

		screen.getUi().panel().hide( getLoginHandler(screen) );
		screen.getUi().panel().show( getPrompt(screen) );
	}
}
