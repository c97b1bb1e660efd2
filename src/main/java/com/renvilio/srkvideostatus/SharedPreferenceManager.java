package com.renvilio.srkvideostatus;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the chosen video's fields and the signed-in user between screens. Writes made between
 * connectDB and closeDB are stored when closeDB runs.
 */
public class SharedPreferenceManager {
    private static final String PREFS = "srkvideostatus";
    private final SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public SharedPreferenceManager(Context context) {
        preferences = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void connectDB() {
        // Each call starts a new editor, dropping writes not yet committed by closeDB.
        editor = preferences.edit();
    }

    /**
     * connectDB must run first, as editor is null until then; commit writes synchronously on the
     * calling thread.
     */
    public void closeDB() {
        editor.commit();
    }

    /**
     * A missing key reads as null here and as false in getBoolean, so a fresh install reads as
     * signed out.
     */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void setString(String key, String value) {
        editor.putString(key, value);
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }

    public void setBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
    }
}
