package jp.selmelor.silentscreenshot.state;

import jp.selmelor.projection.ProjectionState;
import jp.selmelor.silentscreenshot.R;
import jp.selmelor.util.AppPreferences;

/**
 * Whether a screenshot can be taken without the user's help.
 */
public final class CaptureChecks {

    /**
     * Needs the overlay permission, and either the capture consent remembered or the user's choice
     * to ignore that it is asked each time.
     */
    public static boolean canCapture() {
        return ProjectionState.isActive()
                && (AppPreferences.getBoolean(R.string.key_permission_projection, false)
                || AppPreferences.getBoolean(R.string.key_permission_projection_ignore, false));
    }
}
