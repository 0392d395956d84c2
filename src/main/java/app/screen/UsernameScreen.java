/*
 * Shows WelcomeDialog filled with the current language and the session account's display name,
 * then asks the session to refresh. Choosing a language sets it in Strings, marks it in the dialog
 * and dispatches a reloaduiwelcome event. Entering a name sends a User with the account's id and
 * the new name to the server and reports loading, success or error on the username widget. OK goes
 * back, and leaving hides the dialog and has RestHelp update the server notification token.
 */
package app.screen;

import app.auth.AuthHelper;
import app.dialog.MapItem;
import app.dialog.WelcomeDialog;
import app.screens.ErrorHandlingScreen;
import app.session.Session;
import app.traffic.TrafficModel;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;
import se.nornevan.software.trafficbuilder.controlled.rest.RestHelp;
import se.nornevan.software.trafficbuilder.controlled.rest.model.User;
import se.nornevan.software.trafficbuilder.controlled.user.model.UserAccountInfo;

import norverix.Strings;

// Lets the user pick a language and change the display name
public class UsernameScreen extends ErrorHandlingScreen {
	private WelcomeDialog view;
	
	public UsernameScreen(MapItem cache, TrafficModel model) {
		super(cache, model);
	}
	
	@Override
	public boolean isStackable() {
		return false;
	}
	
	@Override
	public void onEnter(Object arg) {
		if (view == null) {
			view = (WelcomeDialog) cache.panel().findOrCreate(WelcomeDialog.class);
		}
		
		cache.panel().show(view);
		
		view.setListener(listener);
		view.setSelectedLanguage(Strings.getInstance().getCurrentLanguage());
		view.setUsername(Session.getInstance().getAccount().getDispName());
		
		Session.getInstance().refresh();
	}
	
	@Override
	public void onLeave() {
		cache.panel().hide(view);
		view.setListener(null);
		
		RestHelp.updateServerNotificationToken();
	}
	
	private final WelcomeDialog.WelcomeListener listener = new WelcomeDialog.WelcomeListener() {
		@Override
		public void onOkClicked() {
			requestBack();
		}
		
		@Override
		public void onLanguageSelected(Strings.Language lang) {
			Strings.getInstance().setLanguage(lang);
			view.setSelectedLanguage(lang);
			dispatchEvent("reloaduiwelcome", null);
		}
		
		@Override
		public void onUsernameEntered(String newname) {
			final UserAccountInfo user = Session.getInstance().getAccount();
			
			// Loading stays shown until the callback: showSuccess on success, showError on failure
			view.getUsernameWidget().showLoading();
			
			final User update = new User();
			
			update.setObjectId(user.getUserId());
			update.setName(newname);
			
			final ApiService svc = ApiService.getInstance();
			
			svc.getUserHandler().updateUser(user.getAuth(), update, new Callback<Response>() {

				@Override
				public void success(Response t, Response response) {
					// The local display name changes only after the server accepts the update; on
					// failure the account keeps its old name.
					user.setDispName(newname);
					
					// When the edited account is not the install's own, its stored auth is rebuilt
					// from the new display name and the second element of the split old auth
					if(user.getUserId() != Session.getInstance().getDeviceAccount().getUserId()) {
						user.setAuth(user.getDispName(), AuthHelper.splitAuth(user.getAuth())[1]);
					}
					
					view.getUsernameWidget().showSuccess();
				}

				@Override
				public void failure(RetrofitError error) {
					view.getUsernameWidget().showError();
					
					// HTTP error responses only mark the widget as failed; errors of any other
					// kind are also passed to onError.
					if(error.getKind() != RetrofitError.Kind.HTTP) {
						onError(error);
					}
				}
			});
		}
	};

}
