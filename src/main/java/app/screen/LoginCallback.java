/*
 * Receives the result of a login request and moves the handling onto the render thread. A success
 * is wrapped in a LoginSuccessTask. A failure switches LoginScreen to step 3, swaps the waiting
 * panel for the question overlay with the auth-failure question, and routes the overlay's confirm
 * back to the screen's canLeave. The stored password and account info are carried so that a
 * success can complete the new account.
 */
package app.screen;

import static app.screen.LoginScreen.getAccountHandler;
import static app.screen.LoginScreen.getOverlay;
import static app.screen.LoginScreen.getOverlayListener;
import static app.screen.LoginScreen.setStep;

import com.badlogic.gdx.Gdx;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import se.nornevan.software.trafficbuilder.controlled.rest.model.User;
import se.nornevan.software.trafficbuilder.controlled.user.model.UserAccountInfo;

/** Handle Login state callback */
class LoginCallback implements Callback<User> {
	/**
	 * Also used by LoginSuccessTask to reach finishLogin and the screen.
	 */
	final LoginListener loginListener;
	final String password;
	final UserAccountInfo info;


	LoginCallback( LoginListener loginListener, String password, UserAccountInfo info ) {
		this.loginListener = loginListener;
		this.password = password;
		this.info = info;
	}

	@Override public void success( User arg, Response response ) {
		// Gdx.app.postRunnable runs the UI work on the render thread instead of the network
		// callback's thread.
		Gdx.app.postRunnable( new LoginSuccessTask( this, arg ) );
	}

	@Override public void failure( RetrofitError error ) {
		Gdx.app.postRunnable( new Runnable() {
			@Override public void run() {
				// Login fails, prompt user re credentials
				setStep(loginListener.screen,  3 );

				// Step 3 was just set, so the next canLeave closes this overlay and returns to the
				// account list instead of leaving the screen.
				loginListener.screen.getUi().panel().hide( getAccountHandler(loginListener.screen) );
				loginListener.screen.getUi().panel().show( getOverlay(loginListener.screen) );
				getOverlay(loginListener.screen).showQuestion( "AuthFailure" );
				getOverlay(loginListener.screen).setCallback( getOverlayListener(loginListener.screen) );
			}
		} );
	}
}
