package jp.selmelor.silentscreenshot.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import jp.selmelor.projection.ProjectionState;
import jp.selmelor.service.ServiceChecker;
import jp.selmelor.silentscreenshot.R;
import jp.selmelor.silentscreenshot.activity.PermissionActivity;
import jp.selmelor.silentscreenshot.activity.PreparationActivity;
import jp.selmelor.silentscreenshot.activity.ScreenshotActivity;
import jp.selmelor.silentscreenshot.app.App;
import jp.selmelor.silentscreenshot.notification.ScreenshotOverlay;
import jp.selmelor.silentscreenshot.service.OverlayService;
import jp.selmelor.silentscreenshot.service.ScreenshotService;
import jp.selmelor.silentscreenshot.service.SensorService;
import jp.selmelor.silentscreenshot.state.CaptureState;
import jp.selmelor.silentscreenshot.state.Status;
import jp.selmelor.util.AppPreferences;
import jp.selmelor.util.AppUtils;

/**
 * Starts and stops the app's services and runs a capture from any trigger.
 */
public final class ServiceController {

    private static final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Services call startForeground in onCreate from Android 8.0 on, so one that is not running
     * yet is started as a foreground service there. A running one only gets the refresh: a
     * foreground start would want a startForeground that it no longer calls.
     */
    private static void startService(Class<?> service) {
        final Intent intent = new Intent(App.getContext(), service).setAction("jp.selmelor.intent.action.SERVICE_REFRESH");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                && !ServiceChecker.isServiceRunning(App.getContext().getPackageName(), service.getName())) {
            App.getContext().startForegroundService(intent);
        } else {
            App.getContext().startService(intent);
        }
    }

    private static void stopService(Class<?> service) {
        App.getContext().stopService(new Intent(App.getContext(), service));
    }

    /**
     * Only while the app may run; the service itself checks the overlay switch.
     */
    public static void startOverlayService() {
        if (Status.isActive()) startService(OverlayService.class);
    }

    public static void stopOverlayService() {
        stopService(OverlayService.class);
    }

    /**
     * Runs the sensor service while the app may run and any sensor has a threshold (-1 is off).
     * Returns whether it runs.
     */
    public static boolean updateSensorService() {
        final boolean run = Status.isActive()
                && (AppPreferences.getInt(R.string.key_sensor_proximity, -1) != -1
                || AppPreferences.getInt(R.string.key_sensor_light, -1) != -1
                || AppPreferences.getInt(R.string.key_sensor_orientation, -1) != -1);
        if (run) startService(SensorService.class);
        else stopSensorService();
        return run;
    }

    public static void stopSensorService() {
        stopService(SensorService.class);
    }

    public static void startScreenshotService() {
        startService(ScreenshotService.class);
    }

    /**
     * Waits the delay in seconds (null or empty is none), then captures: with the kept consent
     * intent at once, else through the consent screen of ScreenshotActivity. A capture asked for
     * while another runs is dropped.
     */
    public static void takeScreenshot(String delaySeconds) {
        if (CaptureState.getCapturing()) return;
        CaptureState.setCapturing(true);
        ScreenshotOverlay.setHidden(true);
        LocalBroadcastManager.getInstance(App.getContext())
                .sendBroadcast(new Intent("jp.selmelor.silentscreenshot.intent.action.SCREEN_SHOOT"));
        final long delay = delaySeconds == null || delaySeconds.isEmpty() ? 0 : Long.parseLong(delaySeconds) * 1000L;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (CaptureState.getProjectionIntent() != null) {
                    CaptureState.setProjection(AppUtils.getProjectionManager().getMediaProjection(Activity.RESULT_OK,
                            (Intent) CaptureState.getProjectionIntent().clone()));
                    startScreenshotService();
                } else {
                    App.getContext().startActivity(new Intent(App.getContext(), ScreenshotActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
                }
            }
        }, delay);
    }

    /**
     * With fast capture on and no consent kept yet, PreparationActivity asks for one now.
     */
    public static void requestProjection() {
        if (ProjectionState.isReady() && CaptureState.getProjectionIntent() == null) {
            App.getContext().startActivity(new Intent(App.getContext(), PreparationActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS));
        }
    }

    /**
     * Tells that a capture has ended: capturing is cleared, and the restored overlays send the
     * local SCREEN_SHOT broadcast on which the overlay service refreshes.
     */
    public static void sendScreenshotBroadcast() {
        CaptureState.setCapturing(false);
        ScreenshotOverlay.restore();
    }

    public static void launchPermissionActivity() {
        final Context context = App.getContext();
        context.startActivity(new Intent(context, PermissionActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
