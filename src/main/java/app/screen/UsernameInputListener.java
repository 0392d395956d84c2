/*
 * Receives the username typed for a new account and opens the platform password prompt with a
 * PasswordInputListener holding that username. Cancelling ends the add-account flow without any
 * change.
 */
package app.screen;

import com.badlogic.gdx.Input;

import app.core.ErrorReporter;
import norverix.Strings;

/** Handle username input result */
class UsernameInputListener implements Input.TextInputListener {
	final LoginListener loginListener;

	UsernameInputListener( LoginListener loginListener ) {
		this.loginListener = loginListener;
	}

	@Override public void input( String s ) {
		ErrorReporter.getInstance().getPlatform().requestPasswordInput(
			new PasswordInputListener( this, s ),
			Strings.get( "set_psw" ),
			"",
			"",
			256
		);
	}

	@Override public void canceled() {

	}
}
