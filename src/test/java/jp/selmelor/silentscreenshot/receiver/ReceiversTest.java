/*
 * Drives the app's broadcast receivers under Robolectric by sending action intents and then
 * running the main looper, and checks what they leave behind: the enable preference, the services
 * the shadow application records as started or stopped, and the overlay notification. Before every
 * test, setUp grants the overlay permission and sets the projection-ignore and
 * overlay-notification preferences. GET_ENABLED goes out as an ordered broadcast, and a final
 * receiver reads the result the app's receiver set. Within one test the started and stopped
 * service queues are shared, so each test reads or drains them in order.
 */
package jp.selmelor.silentscreenshot.receiver;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;

import jp.selmelor.silentscreenshot.R;
import jp.selmelor.silentscreenshot.service.OverlayService;
import jp.selmelor.silentscreenshot.service.SensorService;
import jp.selmelor.util.AppPreferences;
import jp.selmelor.util.AppUtils;

/**
 * Outside control through the exported SupportReceiver, and PackageReceiver after boot or update.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    /**
     * Every custom action below is this prefix plus a name; the extras in the GET_ENABLED answer
     * use a separate prefix written out in full.
     */
    private static final String PREFIX = "jp.selmelor.intent.action.";
    private static final String OVERLAY = OverlayService.class.getName();
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the application, whose queues record each service start and stop requested during
     * the test.
     */
    private final ShadowApplication app = shadowOf(context);

    @Before
    public void setUp() {
        // The overlay permission is granted by default; the GET_ENABLED test withdraws it to see
        // the answer turn false.
        ShadowSettings.setCanDrawOverlays(true);
        AppPreferences.putBoolean(R.string.key_permission_projection_ignore, true);
        AppPreferences.putBoolean(R.string.key_notification_overlay, true);
    }

    private void send(String action) {
        context.sendBroadcast(new Intent(action));
        // sendBroadcast only queues delivery, so idling the main looper runs the receivers before
        // any assertion reads their effects.
        shadowOf(getMainLooper()).idle();
    }

    /**
     * Class name of the component an intent targets; a null intent (no service recorded) throws
     * NullPointerException here.
     */
    private static String cls(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /**
     * True while a notification with the overlay notification id is posted.
     */
    private boolean overlayNotified() {
        return shadowOf(AppUtils.getNotificationManager()).getNotification(R.id.notification_overlay) != null;
    }

    @Test
    public void startThenStop() {
        send(PREFIX + "SERVICE_START");
        assertTrue(AppPreferences.getBoolean(R.string.key_enable, false));
        assertEquals(OVERLAY, cls(app.getNextStartedService()));
        assertTrue(overlayNotified());

        while (app.getNextStoppedService() != null) ;
        send(PREFIX + "SERVICE_STOP");
        assertFalse(AppPreferences.getBoolean(R.string.key_enable, true));
        // The receiver stops the overlay service first and the sensor service second; both reads
        // depend on that order.
        assertEquals(OVERLAY, cls(app.getNextStoppedService()));
        assertEquals(SensorService.class.getName(), cls(app.getNextStoppedService()));
        assertFalse(overlayNotified());
    }

    @Test
    public void pauseReachesTheRunningOverlayService() {
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(context, OverlayService.class);
        // The shadow ActivityManager is told that OverlayService is running before the pause is
        // sent.
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        send(PREFIX + "SERVICE_PAUSE");
        Intent intent = app.getNextStartedService();
        assertEquals(OVERLAY, cls(intent));
        // The pause action reaches the service unchanged, as the started intent's action.
        assertEquals(PREFIX + "SERVICE_PAUSE", intent.getAction());
    }

    private Bundle getEnabled() {
        // A one-element array lets the anonymous receiver hand its extras back out of the
        // callback.
        Bundle[] result = new Bundle[1];
        // The anonymous receiver is the ordered broadcast's final receiver, so it runs after the
        // app's receiver. The initial code is RESULT_CANCELED, so the RESULT_OK assertion shows
        // the app's receiver answered.
        context.sendOrderedBroadcast(new Intent(PREFIX + "GET_ENABLED"), null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                assertEquals(Activity.RESULT_OK, getResultCode());
                // Passing false asks for the existing extras only; null means the app's receiver
                // set none.
                result[0] = getResultExtras(false);
            }
        }, null, Activity.RESULT_CANCELED, null, null);
        shadowOf(getMainLooper()).idle();
        // Null if the final receiver never ran.
        return result[0];
    }

    @Test
    public void getEnabledAnswersInItsResultExtras() {
        AppPreferences.putBoolean(R.string.key_enable, true);
        Bundle extras = getEnabled();
        assertEquals(context.getPackageName(), extras.getString("jp.selmelor.intent.extra.package.NAME"));
        assertTrue(extras.getBoolean("jp.selmelor.intent.extra.ENABLE"));

        // Enabled but unable to capture: the receiver vetoes.
        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(getEnabled().getBoolean("jp.selmelor.intent.extra.ENABLE", true));
    }

    @Test
    public void packageReceiverRestartsServicesOnlyWhenEnabled() {
        // key_enable is still unset, so a package update starts no service.
        send(Intent.ACTION_MY_PACKAGE_REPLACED);
        assertNull(app.getNextStartedService());

        AppPreferences.putBoolean(R.string.key_enable, true);
        // With key_enable true, the boot broadcast starts the overlay service.
        send(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(OVERLAY, cls(app.getNextStartedService()));
    }
}
