/*
 * Shows whether projection is active. On click, it sends the user to the overlay permission
 * settings when MediaProjectionRequester reports the permission is still needed. From Android O
 * on, the checked state is read again one second after construction.
 */
package jp.selmelor.preference;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;

import jp.selmelor.R;
import jp.selmelor.core.preference.CheckablePreference;
import jp.selmelor.launch.MediaProjectionRequester;
import jp.selmelor.projection.ProjectionState;

public class PermissionOverlayPreference extends CheckablePreference
        implements Runnable {

    public PermissionOverlayPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setChecked(ProjectionState.isActive());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The Handler binds to the constructing thread's looper and calls run() after 1000 ms.
            new Handler().postDelayed(this, 1000L);
        }
    }

    @SuppressLint("InlinedApi") //Settings.ACTION_MANAGE_OVERLAY_PERMISSION
    @Override
    protected void onClick() {
        // The context is cast to Activity, so the preference must be hosted by one.
        if (MediaProjectionRequester.needsPermission((Activity) getContext()
                , R.id.request_manage_overlay_permission
        )) MediaProjectionRequester.startSettingsAction(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION, (Activity) getContext()
                , R.id.request_manage_overlay_permission
        );
    }

    @Override
    public void run() {
        // Rereads the projection state and updates the check mark.
        setChecked(ProjectionState.isActive());
    }
}
