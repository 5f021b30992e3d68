package jp.selmelor.util;

import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.hardware.SensorManager;
import android.media.projection.MediaProjectionManager;
import android.view.WindowManager;

import java.util.Locale;

import jp.selmelor.core.app.AppContextHolder;
import jp.selmelor.localization.LocalizationFile;

/**
 * Strings and system services for code that has no context of its own. While a user translation
 * is in force, its entry is returned in place of the resource.
 */
public final class AppUtils {

    /**
     * The translation of the resource's entry name for the current locale, or null when there is
     * none. An empty entry counts as none.
     */
    private static String getTranslation(int id) {
        if (!AppContextHolder.isLocalized()) return null;
        final String value = new LocalizationFile(Locale.getDefault()).preferences
                .getString(AppContextHolder.getContext().getResources().getResourceEntryName(id), "");
        return value.isEmpty() ? null : value;
    }

    public static String getString(int id) {
        final String translation = getTranslation(id);
        return translation != null ? translation : AppContextHolder.getContext().getString(id);
    }

    /**
     * A translated array is one entry whose items are separated by line breaks.
     */
    public static String[] getStringArray(int id) {
        final String translation = getTranslation(id);
        return translation != null ? translation.split("\n")
                : AppContextHolder.getContext().getResources().getStringArray(id);
    }

    public static String getFormattedString(int id, Object... args) {
        return String.format(getString(id), args);
    }

    public static NotificationManager getNotificationManager() {
        return (NotificationManager) AppContextHolder.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public static SensorManager getSensorManager() {
        return (SensorManager) AppContextHolder.getContext().getSystemService(Context.SENSOR_SERVICE);
    }

    public static KeyguardManager getKeyguardManager() {
        return (KeyguardManager) AppContextHolder.getContext().getSystemService(Context.KEYGUARD_SERVICE);
    }

    public static WindowManager getWindowManager() {
        return (WindowManager) AppContextHolder.getContext().getSystemService(Context.WINDOW_SERVICE);
    }

    public static MediaProjectionManager getProjectionManager() {
        return (MediaProjectionManager) AppContextHolder.getContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
    }
}
