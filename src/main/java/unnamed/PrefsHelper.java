/*
 * Static wrappers over one private SharedPreferences file, looked up by the same fixed name in
 * every method. They read and write strings, ints and booleans, and clear the whole file. Getters
 * return the caller's default when the key is absent. Writers use apply, which updates the
 * in-memory values at once and writes to disk in the background without reporting whether the
 * write succeeded.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    @SuppressWarnings("SameParameterValue")
    public static String getString2(Context context, String key, String defaultValue) {
        SharedPreferences myPrefs = context.getSharedPreferences("*555#", Context.MODE_PRIVATE);
        // If the key holds a value of another type, SharedPreferences throws ClassCastException
        // instead of returning the default.
        return myPrefs.getString(key, defaultValue);
    }

    public static void putString(Context context, String key, String val) {
        SharedPreferences myPrefs = context.getSharedPreferences("*555#", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myPrefs.edit();
        editor.putString(key, val);
        editor.apply();
    }

    public static int getInt2(Context context, String key,int defaultValue) {
        SharedPreferences myPrefs = context.getSharedPreferences("*555#", Context.MODE_PRIVATE);
        // As with strings, a key stored as another type throws ClassCastException.
        return myPrefs.getInt(key, defaultValue);
    }

    public static void putInt(Context context, String key, int val) {
        SharedPreferences myPrefs = context.getSharedPreferences("*555#", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myPrefs.edit();
        editor.putInt(key, val);
        editor.apply();
    }

    public static boolean getBoolean2(Context context, String key, boolean defaultValue) {
        SharedPreferences myPrefs = context.getSharedPreferences("*555#", Context.MODE_PRIVATE);
        // A key stored as another type throws ClassCastException here as well.
        return myPrefs.getBoolean(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean val) {
        SharedPreferences myPrefs = context.getSharedPreferences("*555#", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myPrefs.edit();
        editor.putBoolean(key, val);
        editor.apply();
    }

    public static void clearPreferences(Context context) {
        SharedPreferences myPrefs = context.getSharedPreferences("*555#", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = myPrefs.edit();
        // Removes every key in this file, not only those written through this class.
        editor.clear();
        editor.apply();
    }
}
