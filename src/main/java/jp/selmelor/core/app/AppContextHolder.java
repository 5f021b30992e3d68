package jp.selmelor.core.app;

import android.content.Context;
import android.preference.PreferenceManager;

import java.util.Locale;

import jp.selmelor.R;
import jp.selmelor.localization.LocalizationFile;

/**
 * Holds the application context for the static helpers. The application sets it in its onCreate.
 */
public final class AppContextHolder {

    private static Context context;

    public static void setContext(Context context) {
        AppContextHolder.context = context;
    }

    public static Context getContext() {
        return context;
    }

    public static Context getAppContext() {
        return context.getApplicationContext();
    }

    /**
     * True while a user translation is in force: localization is enabled and a translation file of
     * this package exists for the current locale.
     */
    public static boolean isLocalized() {
        if (!PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(context.getString(R.string.key_localization_enable), false)) {
            return false;
        }
        final LocalizationFile translation = new LocalizationFile(Locale.getDefault());
        return translation.file.exists() && translation.isCurrentPackage();
    }
}
