package jp.selmelor.power;

import android.content.Context;
import android.os.PowerManager;

/**
 * One partial wake lock for the app, so that the CPU keeps running for a service that waits for
 * the user. It is not reference counted: any number of acquire() calls are undone by one
 * release().
 */
public final class WakeLockHelper {

    private static PowerManager.WakeLock wakeLock;

    public static void acquire(Context context) {
        if (wakeLock == null) {
            final PowerManager powerManager = (PowerManager) context.getApplicationContext()
                    .getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                    context.getPackageName() + ":WakeLockHelper");
            wakeLock.setReferenceCounted(false);
        }
        wakeLock.acquire();
    }

    public static void release() {
        if (wakeLock != null && wakeLock.isHeld()) wakeLock.release();
    }
}
