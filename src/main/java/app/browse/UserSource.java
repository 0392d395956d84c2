package app.browse;

import retrofit.Callback;

import norverix.Strings;

/**
 * A server listing of users (the user search). The answer goes to the callback as it comes.
 */
public abstract class UserSource {

    private final String key;

    public UserSource(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    public abstract void fetch(Callback callback);

    public void load(Callback target) {
        fetch(target);
    }

    @Override
    public String toString() {
        return Strings.get(key);
    }
}
