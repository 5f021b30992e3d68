/*
 * Maps the stored screenshot-orientation preference to an ActivityInfo screen-orientation
 * constant.
 */
package jp.selmelor.silentscreenshot.notification;

import android.content.pm.ActivityInfo;

import jp.selmelor.util.AppPreferences;
import jp.selmelor.silentscreenshot.R;

public final class ScreenshotOrientation {

    public static int getOrientation() {
        // The preference is stored as a string, and a missing value becomes "0". That value, and
        // any number outside 1 to 4, falls to the unspecified (auto) orientation, while
        // non-numeric text throws NumberFormatException.
        switch (Integer.parseInt(AppPreferences.getString(R.string.key_screenshot_orientation, "0"))) {
            case 1: // Portrait (Natural)
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            case 2: // Portrait (Flipped)
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
            case 3: // Landscape (Natural)
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            case 4: // Landscape (Flipped)
                return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            default: // Auto
                return ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }
    }
}
