/*
 * Lazily creates one shared IntPreferences on the first call. Later calls return that same
 * instance and ignore their context.
 */
package com.ixratra.gunsounds.alarmcarkey;

import android.content.Context;

public class PreferencesHolder {

    public static IntPreferences instance;

    public static IntPreferences getInstance(Context context)
    {
        if (instance == null) instance = new IntPreferences(context);

        return instance;
    }

}
