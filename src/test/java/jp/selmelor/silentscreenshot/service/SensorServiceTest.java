/*
 * Registers shadow proximity, light, accelerometer and magnetic-field sensors, starts
 * SensorService the way the settings do and feeds it readings through the shadow SensorManager.
 * Each reading is followed by a main-looper idle, a count of ScreenshotActivity starts and the
 * screenshot broadcast that ends any capture, so each reading is judged on its own. Thresholds are
 * stored as int preferences before start. The notification test fires the sensor notification's
 * content intent and hands the resulting service intent back to the running service.
 */
package jp.selmelor.silentscreenshot.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;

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

/**
 * SensorService fed by the sensors: a capture per crossing, and its pause.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private org.robolectric.android.controller.ServiceController<SensorService> service;

    @Before
    public void setUp() {
        // Each tested type gets a sensor, so getDefaultSensor finds one to send readings from.
        for (int type : new int[]{Sensor.TYPE_PROXIMITY, Sensor.TYPE_LIGHT, Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD})
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type));
        ShadowSettings.setCanDrawOverlays(true);
        // Enables the app and the sensor notification and sets the projection permission to be
        // ignored, all written synchronously before start.
        prefs.edit().putBoolean(app.getString(R.string.key_enable), true).putBoolean(app.getString(R.string.key_notification_sensor), true)
                .putBoolean(app.getString(R.string.key_permission_projection_ignore), true).commit();
    }

    /** Sets a threshold and runs the service as the settings start it. */
    private void start(int key, int threshold) {
        prefs.edit().putInt(app.getString(key), threshold).commit();
        // updateSensorService must report a start and queue the service intent.
        assertTrue(ServiceController.updateSensorService());
        // The service is built from the intent the app itself queued, then created and started
        // with start id 1.
        service = Robolectric.buildService(SensorService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    }

    /** Feeds a reading; returns the captures it started (and ends them). */
    private int read(int type, float... values) {
        final Sensor sensor = sensors.getDefaultSensor(type);
        // The event is delivered to the listeners registered for that sensor.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, values).build(), sensor);
        shadowOf(getMainLooper()).idle();
        int captures = 0;
        // Drains every started activity and counts only ScreenshotActivity starts.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; )
            if (i.getComponent().getClassName().equals(ScreenshotActivity.class.getName())) captures++;
        // Ends the capture so the next reading can start another one.
        ServiceController.sendScreenshotBroadcast();
        return captures;
    }

    /** The captures of each one-value reading in turn, e.g. "0101". */
    private String readings(int type, float... values) {
        String captures = "";
        // Each reading's capture count is appended as a digit, so one capture each for the second
        // and fourth readings gives "0101".
        for (float value : values) captures += read(type, value);
        return captures;
    }

    @Test
    public void proximityAndLightCaptureOncePerCrossing() {
        // With threshold 3: 5 sets the far side (0), 0 crosses (1), 3 sits on the threshold (0), 1
        // stays near (0) and 5 crosses back (1).
        start(R.string.key_sensor_proximity, 3);
        // The first reading only tells the side; the threshold is no crossing.
        assertEquals("01001", readings(Sensor.TYPE_PROXIMITY, 5, 0, 3, 1, 5));
        // With threshold 50: 10 sets the dark side (0), 5000 crosses (1), 800 stays bright (0) and
        // 20 crosses back (1).
        start(R.string.key_sensor_light, 50);
        assertEquals("0101", readings(Sensor.TYPE_LIGHT, 10, 5000, 800, 20));
    }

    @Test
    public void orientationSumCapturesOncePerCrossing() {
        // A light threshold is stored too, so the light readings below take part in the
        // orientation check.
        prefs.edit().putInt(app.getString(R.string.key_sensor_light), 50).commit();
        start(R.string.key_sensor_orientation, 30);
        // Light at 80 alone, with no orientation known yet, starts no capture.
        assertEquals(0, read(Sensor.TYPE_LIGHT, 80));
        // Flat: pitch + roll = 0 once both vectors are known.
        assertEquals(0, read(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f));
        // Together with the flat accelerometer vector this gives a sum of 0, under the threshold
        // 30.
        assertEquals(0, read(Sensor.TYPE_MAGNETIC_FIELD, 0, 30, -30));
        // A bright light reading is no tilt.
        assertEquals(0, read(Sensor.TYPE_LIGHT, 300));
        // A flat reading after the bright light still stays at 0.
        assertEquals(0, read(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f));
        // Nor is a strong magnetic field (a magnet near the phone).
        assertEquals(0, read(Sensor.TYPE_MAGNETIC_FIELD, 250, 30, -30));
        // Tilted 45 degrees, then flat.
        assertEquals(1, read(Sensor.TYPE_ACCELEROMETER, 0, 6.94f, 6.94f));
        // The tilted vector before this, 6.94 on y and z, has gravity's length (6.94² + 6.94² ≈
        // 96.3 ≈ 9.81²) at 45 degrees, above 30, and captured once. Returning flat crosses back
        // and captures again.
        assertEquals(1, read(Sensor.TYPE_ACCELEROMETER, 0, 0, 9.81f));
    }

    @Test
    public void notificationTapPausesAndResumes() throws Exception {
        start(R.string.key_sensor_light, 50);
        // 10 sets the dark side under threshold 50.
        assertEquals(0, read(Sensor.TYPE_LIGHT, 10));
        tapNotification();
        // 80 would cross, but the service is paused.
        assertEquals(0, read(Sensor.TYPE_LIGHT, 80));
        tapNotification();
        // The side seen before the pause still counts.
        assertEquals(1, read(Sensor.TYPE_LIGHT, 80));
    }

    private void tapNotification() throws Exception {
        // Firing the notification's content intent and idling queues a service intent.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(R.id.notification_sensor).contentIntent.send();
        shadowOf(getMainLooper()).idle();
        // Start id 2 delivers that intent to the already running service.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
    }
}
