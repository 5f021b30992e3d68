/*
 * When the broadcast arrives and the app is enabled with capture possible, brings up the overlay
 * service, refreshes the sensor service, re-posts both notifications and requests projection;
 * otherwise it does nothing.
 */
package jp.selmelor.silentscreenshot.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.selmelor.util.AppPreferences;
import jp.selmelor.silentscreenshot.R;
import jp.selmelor.silentscreenshot.control.ServiceController;
import jp.selmelor.silentscreenshot.notification.NotificationHelper;
import jp.selmelor.silentscreenshot.state.CaptureChecks;

public class PackageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context,  Intent intent) {
        // The enable flag defaults to false, so nothing starts until it has been saved as true.
        if (AppPreferences.getBoolean(R.string.key_enable, false) && CaptureChecks.canCapture()) {
            ServiceController.startOverlayService();
            ServiceController.updateSensorService();
            NotificationHelper.showScreenshotNotification(null);
            NotificationHelper.showOverlayNotification();
            ServiceController.requestProjection();
        }
    }
}
