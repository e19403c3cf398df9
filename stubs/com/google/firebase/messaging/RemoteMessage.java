/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (not served here): the sender, the data
 * payload and the time the message was sent (epoch milliseconds).
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final String from;
    private final Map<String, String> data;
    private final long sentTime;

    /**
     * Firebase builds messages from a Bundle; this stub takes the fields directly.
     */
    public RemoteMessage(String from, Map<String, String> data, long sentTime) {
        this.from = from;
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
        this.sentTime = sentTime;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public long getSentTime() {
        return sentTime;
    }
}
