/*
 * Flips the stored sensor-enable flag, then sends a refresh action to SensorService so that the
 * service reacts to the new value.
 */
package jp.selmelor.silentscreenshot.receiver;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import jp.selmelor.util.AppPreferences;
import jp.selmelor.silentscreenshot.R;
import jp.selmelor.silentscreenshot.service.SensorService;

public class SensorReceiver extends BroadcastReceiver {
	@SuppressLint("NewApi")
	@Override
	public void onReceive(Context context, Intent intent) {
		// An unset flag reads as true, so the first toggle stores false.
		AppPreferences.putBoolean(R.string.key_sensor_enable, !AppPreferences.getBoolean(R.string.key_sensor_enable, true));
        Intent i = new Intent(context, SensorService.class);
        i.setAction("jp.selmelor.intent.action.SERVICE_REFRESH");
        // From Android O on, a service started from the background must be started as a foreground
        // service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(i);
        } else {
            context.startService(i);
        }
	}
}
