/*
 * Runnable posted to the render thread on a login success; it passes the server's user and the
 * callback's password and account info to finishLogin.
 */
package app.screen;

import static app.screen.LoginListener.runFinishLogin;

import se.nornevan.software.trafficbuilder.controlled.rest.model.User;

class LoginSuccessTask implements Runnable {
	final LoginCallback callback;
	final User user;

	LoginSuccessTask( LoginCallback callback, User user ) {
		this.callback = callback;
		this.user = user;
	}

	@Override public void run() {
		runFinishLogin(callback.loginListener, user, callback.password, callback.info );
	}
}
