// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging): a received
// push message; its data payload is the string entries of the bundle it is made from.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            String value = bundle.getString(key);
            if (value != null) data.put(key, value);
        }
    }

    public Map<String, String> getData() {
        return Collections.unmodifiableMap(data);
    }
}
