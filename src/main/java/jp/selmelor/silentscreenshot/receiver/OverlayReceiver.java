/*
 * Each broadcast flips the stored overlay-enable flag, refreshes the overlay notification, then
 * starts or stops the overlay service to match the new flag.
 */
package jp.selmelor.silentscreenshot.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.selmelor.util.AppPreferences;
import jp.selmelor.silentscreenshot.R;
import jp.selmelor.silentscreenshot.control.ServiceController;
import jp.selmelor.silentscreenshot.notification.NotificationHelper;

public class OverlayReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// An unset flag reads as true here, so the first toggle stores false.
		AppPreferences.putBoolean(R.string.key_overlay_enable, !AppPreferences.getBoolean(R.string.key_overlay_enable, true));
		NotificationHelper.showOverlayNotification();
		
		if(AppPreferences.getBoolean(R.string.key_overlay_enable, false)) ServiceController.startOverlayService();
		else ServiceController.stopOverlayService();
	}
}
