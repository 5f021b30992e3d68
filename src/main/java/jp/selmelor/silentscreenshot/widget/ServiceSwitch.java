/*
 * Provides the main switch that starts or stops the overlay and sensor services, then refreshes
 * both notifications. Turning it on does nothing unless CaptureChecks.canCapture() passes, while
 * turning it off always stops both services. While MainActivity's permission header is selected,
 * the switch stays enabled and skips its base refresh.
 */
package jp.selmelor.silentscreenshot.widget;

import android.content.Context;
import android.util.AttributeSet;

import jp.selmelor.base.widget.BaseSwitch;
import jp.selmelor.silentscreenshot.activity.MainActivity;
import jp.selmelor.silentscreenshot.control.ServiceController;
import jp.selmelor.silentscreenshot.notification.NotificationHelper;
import jp.selmelor.silentscreenshot.state.CaptureChecks;

public class ServiceSwitch extends BaseSwitch {

    public ServiceSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onSwitchOn() {
        if (CaptureChecks.canCapture()) {
            ServiceController.startOverlayService();
            ServiceController.updateSensorService();

            // The notifications are refreshed after the services change, so they reflect the new
            // state.
            NotificationHelper.showScreenshotNotification(null);
            NotificationHelper.showOverlayNotification();
        }
    }

    @Override
    public final void onSwitchOff() {
        ServiceController.stopOverlayService();
        ServiceController.stopSensorService();

        NotificationHelper.showScreenshotNotification(null);
        NotificationHelper.showOverlayNotification();
    }

    @Override
    public final boolean isSwitchEnabled() {
        // The switch is enabled while the permission header is selected, even when capture is not
        // yet possible.
        return MainActivity.isPermissionHeaderSelected || CaptureChecks.canCapture();
    }

    @Override
    public final void updateSwitch() {
        // The base refresh is skipped while the permission header is selected, so the switch's
        // state is left as it is.
        if (MainActivity.isPermissionHeaderSelected)
            return;

        super.updateSwitch();
    }
}
