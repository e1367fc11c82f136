/*
 * Reads and writes int values in a private SharedPreferences file named after this class's simple
 * name, reusing one editor for all writes.
 */
package com.ixratra.gunsounds.alarmcarkey;

import android.content.Context;
import android.content.SharedPreferences;

public class IntPreferences
{
    String prefsName;


    SharedPreferences preferences;
    SharedPreferences.Editor editor;

    public IntPreferences(Context context) {
        prefsName = IntPreferences.class.getSimpleName();

        preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public int getInt(String name, int defaultValue)
    {
        return preferences.getInt(name, defaultValue);
    }

    public void putInt(String name, int value)
    {
        editor.putInt(name, value);
        // commit writes synchronously, so the value is stored before putInt returns.
        editor.commit();
    }

}
