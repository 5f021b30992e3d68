/*
 * Exercises MainActivity's service switch. With the overlay permission granted and the projection
 * check skipped, turning it on stores key_enable, starts OverlayService and posts both
 * notifications, and turning it off stops OverlayService then SensorService and cancels them.
 * Without those settings, turning it on stores the choice, starts nothing and shows a toast.
 * showMain empties the queue of stopped services that onCreate fills, so later assertions see only
 * the switch's effects.
 */
package jp.selmelor.silentscreenshot.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import jp.selmelor.silentscreenshot.R;
import jp.selmelor.silentscreenshot.service.OverlayService;
import jp.selmelor.silentscreenshot.service.SensorService;
import jp.selmelor.util.AppPreferences;
import jp.selmelor.util.AppUtils;

/**
 * The on/off switch in MainActivity's action bar (the ServiceSwitch of menu "setting").
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivitySwitchTest {

    private final ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());

    private MainActivity showMain() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // Runs work that onCreate posted before the stopped services are drained.
        shadowOf(getMainLooper()).idle();
        // While disabled, onCreate stops both services.
        while (app.getNextStoppedService() != null) ;
        return activity;
    }

    private static String cls(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void switchOnThenOffRunsServicesAndNotifications() {
        // Grants the overlay permission and skips the projection check, the two conditions that
        // let the switch start anything.
        ShadowSettings.setCanDrawOverlays(true);
        AppPreferences.putBoolean(R.string.key_permission_projection_ignore, true);
        // With both notification preferences on, turning on should post both notifications.
        AppPreferences.putBoolean(R.string.key_notification_screenshoot, true);
        AppPreferences.putBoolean(R.string.key_notification_overlay, true);
        MainActivity activity = showMain();
        ShadowNotificationManager nm = shadowOf(AppUtils.getNotificationManager());
        // Starts off, since key_enable is unset at the start of a test.
        assertFalse(activity.serviceSwitch.isChecked());

        activity.serviceSwitch.performClick();
        // The default of false makes an absent key fail this assertion.
        assertTrue(AppPreferences.getBoolean(R.string.key_enable, false));
        assertEquals(OverlayService.class.getName(), cls(app.getNextStartedService()));
        assertNotNull(nm.getNotification(R.id.notification_screenshoot));
        assertNotNull(nm.getNotification(R.id.notification_overlay));

        while (app.getNextStoppedService() != null) ;
        // The queue was just emptied, so the two stopped services read below come from this click,
        // in this order.
        activity.serviceSwitch.performClick();
        assertFalse(AppPreferences.getBoolean(R.string.key_enable, true));
        assertEquals(OverlayService.class.getName(), cls(app.getNextStoppedService()));
        assertEquals(SensorService.class.getName(), cls(app.getNextStoppedService()));
        assertNull(nm.getNotification(R.id.notification_screenshoot));
        assertNull(nm.getNotification(R.id.notification_overlay));
    }

    @Test
    public void switchOnWithoutCapturePromptsAndStartsNothing() {
        // No overlay permission and no projection skip, so capture is not possible yet.
        MainActivity activity = showMain();
        activity.serviceSwitch.performClick();
        // The choice is kept, but nothing runs until capture is possible.
        assertTrue(AppPreferences.getBoolean(R.string.key_enable, false));
        // Nothing was started: key_enable alone does not start OverlayService.
        assertNull(app.getNextStartedService());
        assertEquals(AppUtils.getString(R.string.toast_permission_enable), ShadowToast.getTextOfLatestToast());

        // Shown again, the switch follows key_enable and capture together.
        activity.serviceSwitch.updateSwitch();
        assertFalse(activity.serviceSwitch.isChecked());
    }
}
