/*
 * Shows the saved accounts and manages the dialogs layered over them during login and account
 * removal. onEnter looks up the panels in the cache once, fills the account list from Session, and
 * attaches a LoginListener to it. The step field records what is up: 1 is the account list, 2
 * means a login request is pending, 3 is the auth-failure overlay and 4 is the remove prompt.
 * canLeave reads step, so each call closes the topmost dialog first and leaves only from step 1 or
 * an unknown step. The package-level static accessors let the helper classes read and change this
 * state.
 */
package app.screen;

import app.dialog.AccountsScreen;
import app.dialog.ConfirmDialog2;
import app.dialog.MapItem;
import app.dialog.QuestionDialog;
import app.dialog.SignalBars;
import app.screens.ErrorHandlingScreen;
import app.session.Session;
import app.traffic.TrafficModel;

import se.nornevan.software.trafficbuilder.controlled.user.model.UserAccountInfo;

public class LoginScreen extends ErrorHandlingScreen {
	private AccountsScreen loginHandler;
	private SignalBars accountHandler;
	private UserAccountInfo accountInfo;
	private QuestionDialog overlay;
	private ConfirmDialog2 prompt;
	private int step;

	/**
	 * A single LoginListener is created per screen and reattached on each entry.
	 */
	private final AccountsScreen.AccountsListener listener = new LoginListener(this);

	/**
	 * Confirming the overlay goes through canLeave's step 3 branch, which dismisses it.
	 */
	private final QuestionDialog.ConfirmCallback overlayListener = new QuestionDialog.ConfirmCallback() {
		@Override public void onConfirm() {
			canLeave();
		}
	};

	private final ConfirmDialog2.ConfirmListener promptListener = new ConfirmDialog2.ConfirmListener() {
		@Override public void onYesClicked() {
			// The account is removed and the list redrawn before canLeave's step 4 branch hides
			// the prompt.
			Session.getInstance().removeAccount( accountInfo );
			pushAccountState();

			canLeave();
		}

		@Override public void onNoClicked() {
			canLeave();
		}
	};

	public LoginScreen( MapItem cache, TrafficModel model ) {
		super( cache, model );
	}

	// Accessors for the login helper classes
	static AccountsScreen getLoginHandler( LoginScreen screen ) {
		return screen.loginHandler;
	}

	static QuestionDialog.ConfirmCallback getOverlayListener( LoginScreen screen ) {
		return screen.overlayListener;
	}

	static SignalBars getAccountHandler( LoginScreen screen ) {
		return screen.accountHandler;
	}

	static QuestionDialog getOverlay( LoginScreen screen ) {
		return screen.overlay;
	}

	static ConfirmDialog2.ConfirmListener getPromptListener( LoginScreen screen ) {
		return screen.promptListener;
	}

	static ConfirmDialog2 getPrompt( LoginScreen screen ) {
		return screen.prompt;
	}

	static void setAccountInfo( LoginScreen screen, UserAccountInfo accountInfo ) {
		screen.accountInfo = accountInfo;
	}

	static void setStep( LoginScreen screen, int step ) {
		screen.step = step;
	}

	static void refreshAccount( LoginScreen screen ) {
		screen.pushAccountState();
	}

	private void pushAccountState() {
		Session session = Session.getInstance();

		// The list is always rebuilt from the session's device account, account list and current
		// account.
		loginHandler.showAccounts( session.getDeviceAccount(), session.getAccountList(), session.getCurrentAccount() );
	}

	@Override public void onEnter( Object model ) {
		// Panels are fetched from the cache only on the first entry and reused on later entries.
		if( loginHandler == null ) {
			loginHandler = (AccountsScreen) cache.panel().get( AccountsScreen.class );
		}

		if( accountHandler == null ) {
			accountHandler = (SignalBars) cache.panel().get( SignalBars.class );
		}

		if( overlay == null ) {
			overlay = (QuestionDialog) cache.panel().get( QuestionDialog.class );
		}

		if( prompt == null ) {
			prompt = (ConfirmDialog2) cache.panel().get( ConfirmDialog2.class );
		}

		pushAccountState();

		cache.panel().show( loginHandler );
		loginHandler.setListener( listener );
		// Resetting to step 1 on every entry keeps a step left over from an earlier visit from
		// blocking leaving.
		step = 1;
	}

	@Override public void onLeave() {
		cache.panel().hide( loginHandler );
		// Detaching the listener stops list events from reaching this screen while it is inactive.
		loginHandler.setListener( null );
	}

	@Override public boolean canLeave() {
		switch( step ) {
			case 1: {
				// We are closing the account handler
				return super.canLeave();
			}
			case 2: {
				// We're waiting on a reply from the server after attempted login
				break;
			}
			case 3: {
				// Handle the Auth failure overlay
				step = 1;

				cache.panel().hide( overlay );
				cache.panel().show( loginHandler );
				overlay.setCallback( null );

				break;
			}
			case 4: {
				// Handle the remove account prompt
				step = 1;

				cache.panel().hide( prompt );
				cache.panel().show( loginHandler );
				prompt.setListener( null );

				break;
			}
			default: {
				return super.canLeave();
			}
		}

		// Steps 2, 3 and 4 all keep the screen open. Steps 3 and 4 have already gone back to the
		// account list, so a later call can leave.
		return false;
	}
}
