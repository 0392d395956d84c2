/*
 * Sends this device's push-notification token to the REST back end. updateServerNotificationToken
 * checks ApiService's internet flag and then passes tokenCallback to the platform's applyConfig.
 * When onCalled receives a token, it builds a NotificationTokenData from the stored language, the
 * notification settings and the known user ids. It then PUTs that through
 * UserHandler.addNotificationToken with the current account's auth, and the result is only logged.
 */
package se.nornevan.software.trafficbuilder.controlled.rest;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

import app.core.ErrorReporter;
import app.core.Platform;

import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.controlled.rest.model.NotificationTokenData;
import se.nornevan.software.trafficbuilder.controlled.user.model.UserAccountInfo;

import app.session.Session;

public class RestHelp {

	private static Platform.Callback2 tokenCallback = new Platform.Callback2() {

		// Gathers ids from every stored account and then the current account, without removing
		// duplicates: stored ids 5 and 7 with current 5 give [5, 7, 5]. Returns null when no id is
		// found or anything throws, so the message can carry null user ids.
		private List<Long> collectUserIds() {
			try {
				List<Long> userIds = new ArrayList<Long>();
				Session s = Session.getInstance();
				if (s.getAccounts() != null) {
					for (UserAccountInfo u : s.getAccounts()) {
						userIds.add(u.getUserId());
					}
				}
				if (s.getCurrentAccount() != null) {
					userIds.add(s.getCurrentAccount().getUserId());
				}
				if (userIds.isEmpty()) {
					return null;
				} else {
					return userIds;
				}
			} catch (Exception e) {
				return null;
			}
		}

		@Override
		public void onCalled(String token) {
			// A null token ends the call with only a log line, and nothing is sent.
			if (token == null) {
				System.out.println("Skipping send as token is null");
				return;
			}
			NotificationTokenData msg = new NotificationTokenData()
					.setToken(token)
					.setLanguage(GameSettings.getInstance().getStore().getString("language", "en"))
					.setSendComments(GameSettings.getInstance().getCommentNotifications())
					.setSendMaps(GameSettings.getInstance().getMapNotifications())
					.setUserIds(collectUserIds());
			// Both outcomes only print a line; nothing is retried.
			ApiService.getInstance().getUserHandler().addNotificationToken(ApiService.getInstance().getAuthentication(),
					msg,
					new Callback<Response>() {
						@Override
						public void success(Response response, Response s) {
							System.out.println("Sent notification token to server");
						}

						@Override
						public void failure(RetrofitError retrofitError) {
							System.out.println("Failed to send notification token to server, " + retrofitError.getLocalizedMessage());
						}
					});
		}
	};


	/**
	 * Does nothing while the internet flag is false, so the token is only sent by a later call
	 * made after the flag is set.
	 */
	public static void updateServerNotificationToken() {
		if (ApiService.getInstance().isInternetAvailable()) {
			ErrorReporter.getInstance().getPlatform().applyConfig(tokenCallback);
		}
	}
}
