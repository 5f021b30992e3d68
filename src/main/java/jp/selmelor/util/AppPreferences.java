package jp.selmelor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import jp.selmelor.core.app.AppContextHolder;

/**
 * Reads and writes the app's default preferences by the string resource id of the key.
 */
public final class AppPreferences {

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(AppContextHolder.getContext());
    }

    public static boolean getBoolean(int keyRes, boolean defValue) {
        return getPreferences().getBoolean(AppContextHolder.getContext().getString(keyRes), defValue);
    }

    public static int getInt(int keyRes, int defValue) {
        return getPreferences().getInt(AppContextHolder.getContext().getString(keyRes), defValue);
    }

    public static String getString(int keyRes, String defValue) {
        return getPreferences().getString(AppContextHolder.getContext().getString(keyRes), defValue);
    }

    public static void putBoolean(int keyRes, boolean value) {
        getPreferences().edit().putBoolean(AppContextHolder.getContext().getString(keyRes), value).apply();
    }

    /**
     * Opens the preferences file of that name, e.g. a translation file by its base name.
     */
    public static SharedPreferences open(String name) {
        return AppContextHolder.getContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
