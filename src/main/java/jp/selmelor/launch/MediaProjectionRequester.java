package jp.selmelor.launch;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import jp.selmelor.R;
import jp.selmelor.util.AppUtils;
import jp.selmelor.util.resource.KeyFormatter;
import jp.selmelor.util.resource.ResourceTypes;
import jp.selmelor.widget.ToastHelper;

/**
 * Asks the system for the screen-capture consent and the other permissions. The answers come
 * back to the activity's onActivityResult / onRequestPermissionsResult under the given code.
 */
public final class MediaProjectionRequester {

    /**
     * Shows the system's screen-capture consent dialog.
     */
    public static void request(Activity activity, int requestCode) {
        activity.startActivityForResult(AppUtils.getProjectionManager().createScreenCaptureIntent(), requestCode);
    }

    /**
     * True when the permission asked under this request code has still to be granted in the system
     * settings. The overlay permission (request_manage_overlay_permission) is granted at install
     * before Android 6.0 and needs nothing once granted.
     */
    public static boolean needsPermission(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return false;
        return requestCode != R.id.request_manage_overlay_permission || !Settings.canDrawOverlays(activity);
    }

    /**
     * Opens the settings screen of that action for this app.
     */
    public static void startSettingsAction(String action, Activity activity, int requestCode) {
        try {
            activity.startActivityForResult(new Intent(action,
                    Uri.parse(AppUtils.getFormattedString(R.string.scheme_package, activity.getPackageName()))), requestCode);
        } catch (Exception e) {
            ToastHelper.show(R.string.toast_unopened_setting, true);
        }
    }

    /**
     * Asks for runtime permissions for the preference of that key. The request code is the id of
     * the string resource "key_" + key, so the fragment finds the preference again by it. Before
     * Android 6.0 they are granted at install and nothing is asked.
     */
    public static void requestPermissions(Activity activity, String[] permissions, String key) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.requestPermissions(permissions, KeyFormatter.format("key_" + key, ResourceTypes.Type.string));
        }
    }
}
