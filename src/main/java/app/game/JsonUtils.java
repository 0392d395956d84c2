/*
 * Converts between JSON text and objects with Gson, creating a new Gson instance for every call.
 */
package app.game;

import com.google.gson.Gson;

public abstract class JsonUtils {

    private static Gson newGson() {
        return new Gson();
    }

    public static Object fromJson(String source, Class cls) {
        return newGson().fromJson(source, cls);
    }

    public static String toJson(Object instance) {
        return newGson().toJson(instance);
    }
}
