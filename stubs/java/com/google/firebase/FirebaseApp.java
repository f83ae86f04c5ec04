/*
 * Stand-in for Firebase's FirebaseApp (com.google.firebase:firebase-common), which the registry
 * here does not serve: the app's Firebase session, started once per process by
 * FirebaseInitProvider. The database and sign-in stand-ins belong to it, so a new process starts
 * with a new database and nobody signed in.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp instance;

    public static synchronized FirebaseApp initializeApp(Context context) {
        instance = new FirebaseApp();
        return instance;
    }

    public static synchronized FirebaseApp getInstance() {
        return instance;
    }
}
