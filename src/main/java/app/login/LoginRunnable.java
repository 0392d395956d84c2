/*
 * Finishes a login by storing the user in the session, marking the internet available and pushing
 * the notification token. If the platform's getAdSdk returns no MapEntry, it opens
 * BackgroundMapScreen straight away. Otherwise it marks that entry's notification read and
 * requests the map's metadata, and MapMetaCallback decides what opens next.
 */
package app.login;

import app.session.Session;
import browse.MapEntry;
import java.util.Arrays;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.controlled.rest.ApiService;
import se.nornevan.software.trafficbuilder.controlled.rest.RestHelp;
import se.nornevan.software.trafficbuilder.controlled.rest.model.Notification;
import se.nornevan.software.trafficbuilder.controlled.rest.model.NotificationUpdateMeta;
import se.nornevan.software.trafficbuilder.controlled.rest.model.User;
import app.core.ErrorReporter;

class LoginRunnable implements Runnable {
    final StartupScreen screen;
    final User user;

    LoginRunnable(StartupScreen screen, User user) {
        this.screen = screen;
        this.user = user;
    }

    @Override
    public void run() {
        GameSettings.maybeDelay();
        Session.getInstance().setLoggedInUser(user);
        System.out.println("Login user: " + user.getObjectId());
        ApiService.getInstance().setInternetAvailable(true);

        // Update notifications on the server
        RestHelp.updateServerNotificationToken();


        final MapEntry entry = ErrorReporter.getInstance().getPlatform().getAdSdk();

        if (entry == null) {
            screen.open(BackgroundMapScreen.class);
        } else {
            // The single notification carries the entry's timestamp. NotificationReadCallback only
            // logs the outcome, so this request does not hold back the metadata request sent right
            // after it.
            final NotificationUpdateMeta nul = new NotificationUpdateMeta();
            nul.setNotifications(Arrays.asList(new Notification(entry.getTimestamp())));

            ApiService.getInstance().getUserHandler().setReadNotifications(ApiService.getInstance().getAuthentication(), nul, new NotificationReadCallback(this));
            ApiService.getInstance().getMapHandler().getMetaData(entry.getMapId(), new MapMetaCallback(this, entry));
        }
    }
}
