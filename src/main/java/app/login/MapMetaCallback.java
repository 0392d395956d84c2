/*
 * Handles the map metadata reply for LoginRunnable. It keeps the runnable and the entry so the
 * posted runnables can reach the startup screen. Those runnables run through Gdx.app.postRunnable
 * rather than inside this callback.
 */
package app.login;

import browse.MapEntry;
import com.badlogic.gdx.Gdx;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import se.nornevan.software.trafficbuilder.GameSettings;
import se.nornevan.software.trafficbuilder.controlled.rest.model.BrowseMapData;

/**
 * Every outcome either opens BackgroundMapScreen with the entry or shows the server-down reason.
 */
class MapMetaCallback implements Callback<BrowseMapData> {

    final LoginRunnable loginRunnable;
    final MapEntry entry;

    MapMetaCallback(LoginRunnable loginRunnable, MapEntry entry) {
        this.loginRunnable = loginRunnable;
        this.entry = entry;
    }

    @Override
    public void success(BrowseMapData browseMapMetaData, Response response) {
        // Check map version
        if (browseMapMetaData.getGameVersion() > GameSettings.getBuildNumber()) {
            entry.markStale();
        } else {
            entry.setMapData(browseMapMetaData);
        }
        Gdx.app.postRunnable(new MapLoadRunnable(this));
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        // Only an HTTP 404 takes this branch. A network failure has no response, so getResponse()
        // is null and the code goes to fetchServerDownReason.
        if (retrofitError.getResponse() != null && retrofitError.getResponse().getStatus() == 404) {
            entry.markLoaded();
            Gdx.app.postRunnable(new MapNotFoundRunnable(this));
        } else {
            loginRunnable.screen.fetchServerDownReason();
        }
    }
}
