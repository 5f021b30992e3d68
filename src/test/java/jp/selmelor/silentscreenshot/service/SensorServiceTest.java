package jp.selmelor.silentscreenshot.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;

import jp.selmelor.silentscreenshot.R;
import jp.selmelor.silentscreenshot.activity.ScreenshotActivity;
import jp.selmelor.silentscreenshot.control.ServiceController;
import jp.selmelor.silentscreenshot.state.CaptureState;

/**
 * SensorService as its sensors drive it: a capture for each crossing, -1 stopping it, and the
 * pause of its notification.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    private org.robolectric.android.controller.ServiceController<SensorService> service;

    @Before
    public void setUp() {
        for (int type : new int[]{Sensor.TYPE_PROXIMITY, Sensor.TYPE_LIGHT, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD})
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        ShadowSettings.setCanDrawOverlays(true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.key_enable), true)
                .putBoolean(app.getString(R.string.key_permission_projection_ignore), true).commit();
    }

    @After
    public void tearDown() {
        CaptureState.setCapturing(false);
    }

    /** Sets one threshold and runs the service as the settings screen has it started. */
    private void start(int key, int threshold) {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(app.getString(key), threshold).commit();
        assertTrue(ServiceController.updateSensorService());
        service = Robolectric.buildService(SensorService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    /** Feeds one reading and counts the captures it started, ending each. */
    private int feed(int type, float... values) {
        final Sensor sensor = sensors.getDefaultSensor(type);
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).setTimestamp(1).build(), sensor);
        shadowOf(getMainLooper()).idle();
        int captures = 0;
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (started.getComponent().getClassName().equals(ScreenshotActivity.class.getName())) captures++;
        }
        ServiceController.sendScreenshotBroadcast();
        return captures;
    }

    @Test
    public void proximityCapturesOncePerCrossing() {
        start(R.string.key_sensor_proximity, 3);
        // The first reading only tells the side; the threshold itself is no crossing.
        assertEquals(0, feed(Sensor.TYPE_PROXIMITY, 5));
        assertEquals(1, feed(Sensor.TYPE_PROXIMITY, 0));
        assertEquals(0, feed(Sensor.TYPE_PROXIMITY, 3));
        assertEquals(1, feed(Sensor.TYPE_PROXIMITY, 5));
    }

    @Test
    public void lightCapturesOncePerCrossing() {
        start(R.string.key_sensor_light, 50);
        assertEquals(0, feed(Sensor.TYPE_LIGHT, 10));
        assertEquals(1, feed(Sensor.TYPE_LIGHT, 5000));
        assertEquals(0, feed(Sensor.TYPE_LIGHT, 800));
        assertEquals(1, feed(Sensor.TYPE_LIGHT, 20));
    }

    @Test
    public void orientationSumCapturesOncePerCrossing() {
        start(R.string.key_sensor_orientation, 30);
        // Lying flat: pitch + roll = 0, known once both vectors have come.
        assertEquals(0, feed(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f));
        assertEquals(0, feed(Sensor.TYPE_MAGNETIC_FIELD, 0, 30, -30));
        // Tilted 45 degrees forward, then flat again.
        assertEquals(1, feed(Sensor.TYPE_ACCELEROMETER, 0, 6.94f, 6.94f));
        assertEquals(1, feed(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f));
    }

    @Test
    public void minusOneStopsTheService() {
        start(R.string.key_sensor_light, 50);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt(app.getString(R.string.key_sensor_light), -1).commit();
        assertFalse(ServiceController.updateSensorService());
        assertEquals(SensorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // A refresh that comes anyway stops it too.
        service.withIntent(new Intent("jp.selmelor.intent.action.SERVICE_REFRESH")).startCommand(0, 2);
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
        assertFalse(shadowOf(sensors).hasListener(service.get()));
    }

    @Test
    public void notificationTapPausesAndResumes() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.key_notification_sensor), true).commit();
        start(R.string.key_sensor_light, 50);
        assertEquals(0, feed(Sensor.TYPE_LIGHT, 10));

        tapNotification();
        assertEquals(app.getString(R.string.notification_sensor_pausing_title), title());
        assertFalse(shadowOf(sensors).hasListener(service.get()));

        tapNotification();
        assertEquals(app.getString(R.string.notification_sensor_runinng_title), title());
        // The side seen before the pause still counts.
        assertEquals(1, feed(Sensor.TYPE_LIGHT, 80));
    }

    private Notification notification() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(R.id.notification_sensor);
    }

    private String title() {
        return notification().extras.getString(Notification.EXTRA_TITLE);
    }

    /** The tap reaches SensorReceiver, which sends the service a refresh. */
    private void tapNotification() throws Exception {
        notification().contentIntent.send();
        shadowOf(getMainLooper()).idle();
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
    }
}
