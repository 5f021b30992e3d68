/*
 * Implements the ActionReceiver start, stop and enabled hooks. Start saves the enable flag as true
 * and brings up the overlay service, the sensor service and both notifications when capture is
 * possible, or opens the permission screen when it is not. Stop saves false, stops both services
 * and refreshes both notifications.
 */
package jp.selmelor.silentscreenshot.receiver;

import jp.selmelor.util.AppPreferences;
import jp.selmelor.receiver.ActionReceiver;
import jp.selmelor.silentscreenshot.R;
import jp.selmelor.silentscreenshot.control.ServiceController;
import jp.selmelor.silentscreenshot.notification.NotificationHelper;
import jp.selmelor.silentscreenshot.state.CaptureChecks;

public class SupportReceiver extends ActionReceiver {

    @Override
    public final void onServiceStart() {
        // The flag is saved before the capture check, so it stays true even when the permission
        // screen is shown instead.
        AppPreferences.putBoolean(R.string.key_enable, true);
        if(CaptureChecks.canCapture()) {
            ServiceController.startOverlayService();
            ServiceController.updateSensorService();
            NotificationHelper.showScreenshotNotification(null);
            NotificationHelper.showOverlayNotification();
        }
        else {
            ServiceController.launchPermissionActivity();
        }
    }

    @Override
    public final void onServiceStop() {
        AppPreferences.putBoolean(R.string.key_enable, false);
        ServiceController.stopOverlayService();
        ServiceController.stopSensorService();
        NotificationHelper.showScreenshotNotification(null);
        NotificationHelper.showOverlayNotification();
    }

    @Override
    public final boolean isEnabled() {
        // Enabled status follows only whether capture is possible, not the stored enable flag.
        return CaptureChecks.canCapture();
    }
}
