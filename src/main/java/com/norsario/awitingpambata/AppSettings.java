/*
 * Reads the pro flag from the app's private preferences file named settings; the test writes that
 * same file and key to switch ads off.
 */
package com.norsario.awitingpambata;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings, kept in its SharedPreferences.
 */
public class AppSettings {
    private final SharedPreferences preferences;

    public AppSettings(Context context) {
        preferences = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * Whether pro (no ads) is on; false unless set.
     */
    public boolean getProSettings() {
        return preferences.getBoolean("pro", false);
    }
}
