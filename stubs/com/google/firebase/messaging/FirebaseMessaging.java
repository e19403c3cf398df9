/*
 * Stand-in for Firebase Cloud Messaging's topic subscription (not served here): it remembers the
 * topics this installation subscribed to.
 */
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static FirebaseMessaging instance;
    private final Set<String> topics = new LinkedHashSet<>();

    private FirebaseMessaging() {
    }

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    /**
     * Unlike Firebase, this returns no Task and reaches no server.
     */
    public synchronized void subscribeToTopic(String topic) {
        topics.add(topic);
    }
}
