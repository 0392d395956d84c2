package app.filter;

import java.util.ArrayList;
import java.util.List;

import norverix.Strings;
import app.map.RemoteMapEntry;
import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import se.nornevan.software.trafficbuilder.controlled.rest.model.BrowseMapData;

/**
 * One server listing of maps, picked in the filter panel's status list (top of today, newest, a search ...). fetch sends the request;
 * load hands the answer on as RemoteMapEntry objects.
 */
public abstract class StatusFilter {

    private final String key;

    public StatusFilter(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * Sends the request of this listing; the answer is a list of BrowseMapData.
     */
    public abstract void fetch(Callback callback);

    /**
     * Fetches the listing and passes the converted entries, or the failure, to target.
     */
    public void load(final Callback target) {
        fetch(new Callback() {
            @Override
            public void success(Object data, Response response) {
                target.success(transform((List) data), response);
            }

            @Override
            public void failure(RetrofitError error) {
                target.failure(error);
            }
        });
    }

    /**
     * One RemoteMapEntry per BrowseMapData, in the order given.
     */
    protected List transform(List maps) {
        List result = new ArrayList();
        for (int i = 0; i < maps.size(); i++) {
            result.add(new RemoteMapEntry((BrowseMapData) maps.get(i)));
        }
        return result;
    }

    @Override
    public String toString() {
        return Strings.get(key);
    }
}
