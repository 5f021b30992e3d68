package jp.selmelor.feature;

import android.os.Build;

/**
 * Checks of what the platform offers to this app.
 */
public final class FeatureChecks {

    /**
     * True where the system's screen-capture consent can be remembered: its dialog has the
     * "don't show again" box from Android 5.0 through 9 (SDK 21 to 28).
     */
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                && Build.VERSION.SDK_INT <= Build.VERSION_CODES.P;
    }
}
