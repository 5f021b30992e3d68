package jp.selmelor.silentscreenshot.state;

import jp.selmelor.silentscreenshot.R;
import jp.selmelor.util.AppPreferences;

/**
 * Whether the app's services may run: it is turned on and able to capture.
 */
public final class Status {

    public static boolean isActive() {
        return AppPreferences.getBoolean(R.string.key_enable, false) && CaptureChecks.canCapture();
    }
}
