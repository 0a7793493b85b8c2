/*
 * Wraps one private SharedPreferences file named config that holds boolean and string settings;
 * every write is committed synchronously.
 */
package com.calvotro.xhb.focusapp.util;

import android.content.Context;
import android.content.SharedPreferences;

//设置项存储，整个应用共用一个文件
public class PreferencesConfig {
    private static final String NAME = "config";
    private SharedPreferences preferences;

    public PreferencesConfig(Context context) {
        // Uses the application context, so the wrapper keeps no reference to an activity.
        preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public boolean getBool(String key) {
        return getBool(key, false);
    }

    public boolean getBool(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    public void setBool(String key, boolean value) {
        preferences.edit().putBoolean(key, value).commit();
    }

    public String getString(String key) {
        // A missing key gives null, which SplashActivity treats as no cached ad.
        return preferences.getString(key, null);
    }

    public void setString(String key, String value) {
        // A null value removes the key, so a later getString returns null again.
        if (value == null) {
            preferences.edit().remove(key).commit();
        } else {
            preferences.edit().putString(key, value).commit();
        }
    }
}
