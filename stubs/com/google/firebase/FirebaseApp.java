/*
 * Stand-in for Firebase's FirebaseApp (the Firebase SDK the app calls is not served here): it keeps
 * the application context for the other Firebase stand-ins. Only the members the app calls.
 */
package com.google.firebase;

import android.content.Context;

import java.util.Collections;
import java.util.List;

public class FirebaseApp {

    private static FirebaseApp instance;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Unlike Firebase, which loads FirebaseOptions from resources and returns null without them,
     * this always creates the instance.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp(context);
        }
        return instance;
    }

    public static synchronized List<FirebaseApp> getApps(Context context) {
        return instance == null ? Collections.<FirebaseApp>emptyList() : Collections.singletonList(instance);
    }

    public static synchronized FirebaseApp getInstance() {
        if (instance == null) {
            throw new IllegalStateException("FirebaseApp is not initialized");
        }
        return instance;
    }

    public Context getApplicationContext() {
        return context;
    }
}
