/*
 * Stores and reads one integer position in the app's default shared preferences, under the key
 * POSITION that both methods use.
 */
package com.ixrinor.newsdeck.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ixrinor.newsdeck.appWidget.Widget;

public class SharedPreferancesUtils {

    public static Integer getPosition(Context context) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        // Falls back to Widget.defaultPosition when nothing has been stored yet.
        return mSettings.getInt("POSITION", Widget.defaultPosition);
    }

    public static void initPosition(Context context, Integer position) {
        SharedPreferences mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor prefsEditor = mSettings.edit();
        prefsEditor.putInt("POSITION", position);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a getPosition call right after already sees the new value.
        prefsEditor.apply();
    }
}
