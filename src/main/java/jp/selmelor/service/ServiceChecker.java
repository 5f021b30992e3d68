/*
 * Checks whether a service with the given package and class name appears among the services the
 * activity manager reports as running, by walking that list until one matches.
 */
package jp.selmelor.service;

import android.app.ActivityManager;
import android.content.Context;

import jp.selmelor.core.app.AppContextHolder;

/**
 * Asks the system whether a service runs.
 */
public final class ServiceChecker {

    public static boolean isServiceRunning(String packageName, String className) {
        final ActivityManager manager = (ActivityManager) AppContextHolder.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for the whole list; from Android 8.0 on the system lists only the
        // caller's own services.
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (info.service.getPackageName().equals(packageName) && info.service.getClassName().equals(className)) {
                return true;
            }
        }
        return false;
    }
}
