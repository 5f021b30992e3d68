/*
 * Keeps the floating screenshot overlay in step with device and app state while a projection is
 * active. onCreate stops at once without an active ProjectionState. Otherwise it takes a wake
 * lock, watches fullscreen changes, shows the notifications and may listen for calls. Intent
 * actions, system broadcasts, local capture broadcasts, call state and fullscreen callbacks each
 * end in OverlayWindow.refresh, which decides visibility from flags held in OverlayWindow.
 * onDestroy releases the wake lock, the observer, the overlay, the notifications and the call
 * listener.
 */
package jp.selmelor.silentscreenshot.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.Map;

import jp.selmelor.util.AppPreferences;
import jp.selmelor.projection.ProjectionState;
import jp.selmelor.service.ReceiverService;
import jp.selmelor.silentscreenshot.R;
import jp.selmelor.silentscreenshot.control.ReceiverFilters;
import jp.selmelor.silentscreenshot.control.ServiceController;
import jp.selmelor.silentscreenshot.notification.NotificationHelper;
import jp.selmelor.silentscreenshot.notification.OverlayWindow;
import jp.selmelor.view.FullscreenObserver;
import jp.selmelor.power.WakeLockHelper;

public class OverlayService extends ReceiverService implements FullscreenObserver.FullscreenListener {

    /**
     * getSystemService may return null; both callers check for it.
     */
    private TelephonyManager getTelephonyManager() {
        return (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Listens for calls only while the hide-during-call preference is on, and never registers
     * twice. listeningToCalls records whether a listener is registered, so turning the preference
     * off unregisters it.
     */
    private void updateCallListener() {
        if (AppPreferences.getBoolean(R.string.key_overlay_hide_call, false)) {
            if (listeningToCalls) return;
            try {
                TelephonyManager telephonyManager = getTelephonyManager();
                // A device with no phone radio gets no listener and listeningToCalls stays false,
                // so every later call tries again. Exceptions from the telephony service are
                // swallowed and leave the flag as it was.
                if (telephonyManager != null && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                    telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
                    listeningToCalls = true;
                }
            } catch (Exception ignored) {
            }
        } else {
            removeCallListener();
        }
    }

    /**
     * listeningToCalls is cleared only when unregistering actually ran, so a failure leaves it set
     * and the next call retries.
     */
    private void removeCallListener() {
        if (listeningToCalls) {
            try {
                TelephonyManager telephonyManager = getTelephonyManager();
                if (telephonyManager != null && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                    telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
                    listeningToCalls = false;
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Stopping here skips every acquisition below. onDestroy still runs its cleanup calls
        // afterwards.
        if (!ProjectionState.isActive()) {
            stopSelf();
            return;
        }

        // The wake lock and fullscreen observer are set up before the first refresh, so the
        // overlay's initial visibility already reflects them.
        WakeLockHelper.acquire(this);
        FullscreenObserver.register(this);
        OverlayWindow.refresh();

        NotificationHelper.showScreenshotNotification(this);
        NotificationHelper.showOverlayNotification();
        updateCallListener();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Turning the overlay preference off stops the service whatever action the intent carries.
        // The superclass call below still runs.
        if (!AppPreferences.getBoolean(R.string.key_overlay_enable, false))
            stopSelf();
        else if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                // Re-reads preferences after settings change, including whether to listen for
                // calls, so toggling hide-during-call takes effect without a restart.
                case "jp.selmelor.intent.action.SERVICE_REFRESH":
                    OverlayWindow.refresh();

                    NotificationHelper.showScreenshotNotification(this);
                    NotificationHelper.showOverlayNotification();
                    updateCallListener();
                    break;
                case "jp.selmelor.intent.action.SERVICE_PAUSE":
                    // The force-hidden flag stays set across later refreshes until a resume action
                    // clears it.
                    OverlayWindow.setForceHidden(true);
                    OverlayWindow.refresh();
                    break;
                case "jp.selmelor.intent.action.SERVICE_RESUME":
                    OverlayWindow.setForceHidden(false);
                    OverlayWindow.refresh();
                    break;
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        // Undoes each step of onCreate, even when onCreate stopped early without doing them.
        super.onDestroy();

        WakeLockHelper.release();
        FullscreenObserver.unregister(this);
        OverlayWindow.hideOverlay();

        NotificationHelper.stopScreenshotForeground(this);
        NotificationHelper.showScreenshotNotification(null);
        removeCallListener();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        OverlayWindow.refresh();
    }

    @Override
    public final void registerReceivers(Map<BroadcastReceiver, IntentFilter> broadcastReceivers, Map<BroadcastReceiver, IntentFilter> localBroadcastReceivers) {
        super.registerReceivers(broadcastReceivers, localBroadcastReceivers);

        broadcastReceivers.put(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null || intent.getAction() == null) return;
                switch (intent.getAction()) {
                    case Intent.ACTION_SCREEN_OFF:
                        // Below Android O, the overlay is hidden on screen off when the
                        // hide-on-keyguard preference is set. A projection is requested on every
                        // screen off.
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O && AppPreferences.getBoolean(R.string.key_overlay_hide_keyguard, false)) OverlayWindow.hideOverlay();
                        ServiceController.requestProjection();
                        break;
                    // Every other action matched by the default filter just recomputes overlay
                    // visibility.
                    default:
                        OverlayWindow.refresh();
                        break;
                }
            }
        }, ReceiverFilters.defaultFilter());

        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null || intent.getAction() == null) return;
                // SCREEN_SHOOT releases the wake lock and hides the overlay. The only other action
                // in this filter, SCREEN_SHOT, takes the wake lock again and redraws the overlay.
                if ("jp.selmelor.silentscreenshot.intent.action.SCREEN_SHOOT".equals(intent.getAction())) {
                    WakeLockHelper.release();
                    OverlayWindow.hideOverlay();
                } else {
                    WakeLockHelper.acquire(OverlayService.this);
                    OverlayWindow.refresh();
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("jp.selmelor.silentscreenshot.intent.action.SCREEN_SHOT");
        intentFilter.addAction("jp.selmelor.silentscreenshot.intent.action.SCREEN_SHOOT");

        localBroadcastReceivers.put(broadcastReceiver, intentFilter);
    }

    /**
     * True only while callStateListener is registered with TelephonyManager.
     */
    private boolean listeningToCalls = false;

    /**
     * Ringing and off-hook both count as in a call; idle clears it. The refresh then applies the
     * in-call flag to the overlay.
     */
    private final PhoneStateListener callStateListener = new PhoneStateListener() {
        @Override
        public final void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    OverlayWindow.setInCall(false);
                    OverlayWindow.refresh();
                    break;

                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    OverlayWindow.setInCall(true);
                    OverlayWindow.refresh();
                    break;
            }
        }
    };

    @Override
    public final void onFullscreenChanged() {
        // Fullscreen changes matter only when the hide-in-fullscreen preference is on; otherwise
        // the overlay ignores them.
        if (AppPreferences.getBoolean(R.string.key_overlay_hide_fullscreen, false))
            OverlayWindow.refresh();
    }

    @Override
    public final void onFullscreenRefresh() {
        if (AppPreferences.getBoolean(R.string.key_overlay_hide_fullscreen, false))
            OverlayWindow.refresh();
    }
}
