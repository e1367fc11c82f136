/*
 * Wraps one private SharedPreferences file, named after the class, behind a lazily created shared
 * instance that reads and writes booleans.
 */
package com.ixratra.gunsounds.stungun;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsManager {
    public static PrefsManager instance;
    SharedPreferences prefs;
    SharedPreferences.Editor editor;
    String prefsName;


    public PrefsManager(Context context) {
        prefsName = PrefsManager.class.getSimpleName();
        prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    /**
     * The first caller's context opens the file, and later calls return that same instance and
     * ignore their own context.
     */
    public static PrefsManager getInstance(Context context) {
        if (instance == null) {
            instance = new PrefsManager(context);
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        editor.putBoolean(key, value);
        // commit writes synchronously before returning, so a value is stored before the caller
        // moves on.
        editor.commit();
    }
}
