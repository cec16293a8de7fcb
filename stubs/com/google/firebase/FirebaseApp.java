// Stand-in for the Firebase SDK's app entry point: it only logs that it was initialised.
package com.google.firebase;

import android.content.Context;
import android.util.Log;

public class FirebaseApp {
    /**
     * Never null here, while Firebase returns null when default options cannot be loaded.
     */
    public static FirebaseApp initializeApp(Context context) {
        Log.i("FirebaseApp", "initializeApp");
        return new FirebaseApp();
    }
}
