package jp.selmelor.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import jp.selmelor.R;
import jp.selmelor.util.AppUtils;
import jp.selmelor.widget.ToastHelper;

/**
 * Leads the user to the system screen where this app's permissions are granted.
 */
public final class PermissionHelper {

    /**
     * Opens this app's details in the system settings, for a permission that can no longer be
     * asked for in a dialog.
     */
    public static void requestPermission(Activity activity) {
        try {
            activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse(AppUtils.getFormattedString(R.string.scheme_package, activity.getPackageName()))));
        } catch (Exception e) {
            ToastHelper.show(R.string.toast_unopened_setting, true);
        }
    }
}
