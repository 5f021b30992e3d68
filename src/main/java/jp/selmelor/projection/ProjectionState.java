package jp.selmelor.projection;

import android.os.Build;
import android.provider.Settings;

import jp.selmelor.R;
import jp.selmelor.core.app.AppContextHolder;
import jp.selmelor.util.AppPreferences;

/**
 * What the app may do around screen capture right now.
 */
public final class ProjectionState {

    /**
     * True when the overlay permission is granted. Before Android 6.0 it is granted at install.
     */
    public static boolean isActive() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || Settings.canDrawOverlays(AppContextHolder.getContext());
    }

    /**
     * True when a consent intent may be kept for fast capture (the fast capture setting, on
     * while it has never been set).
     */
    public static boolean isReady() {
        return AppPreferences.getBoolean(R.string.key_screenshot_speeding_up, true);
    }
}
