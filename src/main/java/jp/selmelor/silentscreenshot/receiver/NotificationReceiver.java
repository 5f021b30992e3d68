/*
 * Takes a screenshot when the broadcast arrives, passing the delay string stored under the
 * notification-delay key, or null when that key is unset.
 */
package jp.selmelor.silentscreenshot.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.selmelor.util.AppPreferences;
import jp.selmelor.silentscreenshot.R;
import jp.selmelor.silentscreenshot.control.ServiceController;

public class NotificationReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		ServiceController.takeScreenshot(AppPreferences.getString(R.string.key_screenshot_delay_notification, null));
	}
}
