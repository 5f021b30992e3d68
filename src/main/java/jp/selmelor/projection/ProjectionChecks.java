package jp.selmelor.projection;

import jp.selmelor.R;
import jp.selmelor.feature.FeatureChecks;
import jp.selmelor.util.AppPreferences;

/**
 * Checks that decide which capture options the permission screen offers.
 */
public final class ProjectionChecks {

    /**
     * True when the capture options are limited to the remembered consent: the system remembers
     * it on this version and the user has remembered it, so the option to capture without it is
     * not needed.
     */
    public static boolean isLimited() {
        return FeatureChecks.isSupported()
                && AppPreferences.getBoolean(R.string.key_permission_projection, false);
    }
}
