/*
 * Base for services that own a set of broadcast receivers for their lifetime. onCreate lets the
 * subclass fill two receiver-to-filter maps, then registers the first on the service and the
 * second with LocalBroadcastManager; onDestroy unregisters both and clears them. On Android 8.0
 * and later the service also runs in the foreground with a notification on the importance-none
 * channel. Binding returns null, and each start asks to be restarted after a kill.
 */
package jp.selmelor.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;

import jp.selmelor.R;
import jp.selmelor.core.app.AppContextHolder;

public abstract class ReceiverService extends Service {

    /**
     * Keys are receiver instances, so putting the same receiver twice keeps only its last filter.
     */
    private final Map<BroadcastReceiver, IntentFilter> receivers  = new HashMap<>();
    private final Map<BroadcastReceiver, IntentFilter> localReceivers = new HashMap<>();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Calling startForeground promptly is required on 8.0+ when the service was started
            // with startForegroundService; the notification id is a resource id.
            startForeground(
                    R.id.notification_service,
                    new NotificationCompat.Builder(AppContextHolder.getContext(),
                            AppContextHolder.getContext().getString(R.string.channel_importance_none)
                    ).build()
            );
        }

        // Registration uses the maps as filled at this point; receivers added to them later are
        // never registered.
        registerReceivers(receivers, localReceivers);

        for (Map.Entry<BroadcastReceiver, IntentFilter> entry : receivers.entrySet()) {
            registerReceiver(entry.getKey(), entry.getValue());
        }

        for (Map.Entry<BroadcastReceiver, IntentFilter> entry : localReceivers.entrySet()) {
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each receiver registered in onCreate is unregistered here, in the same context it was
        // registered with.
        for (BroadcastReceiver key : receivers.keySet()) {
            unregisterReceiver(key);
        }

        for (BroadcastReceiver key : localReceivers.keySet()) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(key);
        }

        receivers.clear();
        localReceivers.clear();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after it is killed, possibly with a
        // null intent.
        return START_STICKY;
    }

    // Subclasses fill the maps: the first is registered on this service, the second with LocalBroadcastManager.
    protected void registerReceivers(Map<BroadcastReceiver, IntentFilter> receivers, Map<BroadcastReceiver, IntentFilter> localReceivers) {
    }
}
