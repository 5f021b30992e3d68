package jp.selmelor.silentscreenshot.control;

import android.content.Intent;
import android.content.IntentFilter;

/**
 * The system events after which the services re-check what they show and listen to.
 */
public final class ReceiverFilters {

    public static IntentFilter defaultFilter() {
        final IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        return filter;
    }
}
