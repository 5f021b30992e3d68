package jp.selmelor.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import jp.selmelor.core.app.AppContextHolder;
import jp.selmelor.service.ServiceChecker;

/**
 * Hands actions on to this app's running services, by the actions their manifest entries declare.
 */
public final class ActionDispatcher {

    /**
     * Only services that already run get the action, so a pause or resume never starts one.
     */
    public static void dispatch(String action) {
        final Context context = AppContextHolder.getContext();
        final Intent intent = new Intent(action).setPackage(context.getPackageName());
        for (ResolveInfo info : context.getPackageManager().queryIntentServices(intent, 0)) {
            if (ServiceChecker.isServiceRunning(info.serviceInfo.packageName, info.serviceInfo.name)) {
                context.startService(new Intent(intent).setClassName(info.serviceInfo.packageName, info.serviceInfo.name));
            }
        }
    }

    /**
     * The running services refresh what they show in the new appearance.
     */
    public static void notifyThemeChanged() {
        dispatch("jp.selmelor.intent.action.SERVICE_REFRESH");
    }

    @SuppressWarnings("deprecation")
    public static void collapseStatusBar() {
        AppContextHolder.getContext().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    }
}
