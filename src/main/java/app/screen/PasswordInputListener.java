/*
 * Receives the password typed after the username prompt and starts a login attempt with the stored
 * username and the password passed through ApiUtils.cleanPassword. Cancelling does nothing, so the
 * flow simply stops.
 */
package app.screen;

import static app.screen.LoginListener.runAttemptLogin;

import com.badlogic.gdx.Input;

import se.nornevan.software.trafficbuilder.controlled.rest.ApiUtils;

/** Handle password input result */
class PasswordInputListener implements Input.TextInputListener {
	final UsernameInputListener usernameListener;
	final String username;

	PasswordInputListener( UsernameInputListener usernameListener, String username ) {
		this.usernameListener = usernameListener;
		this.username = username;
	}


	@Override public void input( String s ) {
		runAttemptLogin(usernameListener.loginListener,  username, ApiUtils.cleanPassword( s ) );
	}

	@Override public void canceled() {

	}
}
