/*
 * Opens the main settings activity straight on the notification settings fragment and clicks two
 * of its rows twice each. The test expects the row's notification to be posted after the first
 * click and removed after the second. SensorService is created by hand and reported as running,
 * and the test never lets the app start it. Each start intent the screen sends is therefore
 * replayed into that one service instance, so any notification change made while handling those
 * intents shows up in the shadow notification manager. The toggle helper shares the list and the
 * service controller that the test method sets up first.
 */
package jp.selmelor.silentscreenshot.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.ListView;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;

import jp.selmelor.silentscreenshot.R;
import jp.selmelor.silentscreenshot.activity.MainActivity;
import jp.selmelor.silentscreenshot.service.SensorService;
import jp.selmelor.util.AppPreferences;
import jp.selmelor.util.AppUtils;

/**
 * The notification settings screen posts or removes a notification as it is toggled.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationPreferenceFragmentTest {

    /**
     * The test application; its shadow records every started-service intent that toggle drains.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The fragment's list view; it is set in the test before toggle reads it.
     */
    private ListView list;
    /**
     * The one SensorService instance that receives every replayed intent.
     */
    private ServiceController<SensorService> sensor;

    @Test
    public void togglingTheOverlayAndSensorNotificationsPostsAndRemovesThem() {
        ShadowSettings.setCanDrawOverlays(true);
        // These preferences are written before the service and activity are created, so both start
        // with them in place.
        AppPreferences.putBoolean(R.string.key_permission_projection_ignore, true);
        AppPreferences.putBoolean(R.string.key_enable, true);
        // commit writes synchronously, so the value is stored before the service is built on the
        // next line.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(app.getString(R.string.key_sensor_light), 50).commit();
        // create only runs onCreate; start commands come later, one per intent the screen sends.
        sensor = Robolectric.buildService(SensorService.class).create();
        final ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, SensorService.class);
        // The shadow activity manager now lists SensorService among the running services, so code
        // that asks the activity manager finds it running.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        // EXTRA_SHOW_FRAGMENT makes the preference activity open directly on this fragment.
        Intent intent = new Intent().putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, NotificationPreferenceFragment.class.getName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Running the main looper's pending tasks lets the fragment's view be created before it is
        // looked up.
        shadowOf(getMainLooper()).idle();
        // This takes the first fragment in the manager to be the notification fragment.
        list = activity.getFragmentManager().getFragments().get(0).getView().findViewById(android.R.id.list);

        toggle(R.string.key_notification_overlay, R.id.notification_overlay);
        toggle(R.string.key_notification_sensor, R.id.notification_sensor);
    }

    /** Ticks the key's row, then unticks it: its notification shows, then goes. */
    private void toggle(int key, int notification) {
        // The scan counts every row the list adapter holds, and each item is cast to Preference
        // and matched by key.
        int position = 0;
        while (!app.getString(key).equals(((Preference) list.getItemAtPosition(position)).getKey())) position++;
        // The first pass expects the notification to be present and the second expects it gone,
        // one click apart.
        for (boolean shown : new boolean[] {true, false}) {
            // No row view is passed; the click is dispatched by position alone.
            list.performItemClick(null, position, 0);
            // The system hands the running service what the screen sent it.
            for (Intent sent; (sent = shadowOf(app).getNextStartedService()) != null; ) sensor.withIntent(sent).startCommand(0, 1);
            // getNotification returns null when nothing is posted under that id, so the comparison
            // tells shown from removed.
            assertEquals(shown, shadowOf(AppUtils.getNotificationManager()).getNotification(notification) != null);
        }
    }
}
