/*
 * Reads and writes the app's values in the private "app_prefs" file. Typed getters fall back to
 * "", 0 or false, and setters write through apply.
 */
package app.example;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored values, in one SharedPreferences file. A missing string reads as "", a missing
 * int as 0 and a missing boolean as false.
 */
public class PrefsHelper {
    /**
     * Each call looks the file up by name, and Android hands back the same SharedPreferences
     * object for that name.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static String get(Context context, String key) {
        return getString(context, key);
    }

    public static String getString(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static boolean getBoolean(Context context, String key) {
        return prefs(context).getBoolean(key, false);
    }

    public static void put(Context context, String key, boolean value) {
        putBoolean(context, key, value);
    }

    public static void put(Context context, String key, int value) {
        // apply updates the in-memory values at once and writes the file in the background, so a
        // get right after sees the new value.
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /**
     * After removal the key reads as its default again.
     */
    public static void remove(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
