/*
 * A thin typed front for the app's private "assistant" SharedPreferences file: booleans, ints and
 * strings are read and written by key. Each getInstance call builds a new wrapper, but every
 * wrapper reads and writes the same file.
 */
package app.support;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's one SharedPreferences file.
 */
public class SpHelper {
    private final SharedPreferences preferences;

    private SpHelper(Context context) {
        // Using the application context means the wrapper never holds on to an activity that a
        // caller passes in.
        preferences = context.getApplicationContext().getSharedPreferences("assistant", Context.MODE_PRIVATE);
    }

    public static SpHelper getInstance(Context context) {
        return new SpHelper(context);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply updates the in-memory copy at once and writes to disk in the background, so a get
        // straight after a put already returns the new value.
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return preferences.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /** "" when the key is absent. */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
