/*
 * Watches proximity, light and device tilt, and requests a screenshot each time a reading crosses
 * its configured threshold in either direction. Thresholds come from preferences, where -1
 * disables a sensor; with all three at -1, the service stops itself. The registered flag guards
 * registration. Sensors are dropped on screen off and, with the matching preference, during calls.
 * They are re-registered on other default-filter broadcasts, on refresh and when a call ends. Each
 * sensor keeps a Boolean that is null until its first reading. After that, a crossing triggers a
 * capture and flips the side.
 */
package jp.selmelor.silentscreenshot.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import java.util.Map;

import jp.selmelor.util.AppPreferences;
import jp.selmelor.util.AppUtils;
import jp.selmelor.service.ReceiverService;
import jp.selmelor.silentscreenshot.R;
import jp.selmelor.silentscreenshot.control.ReceiverFilters;
import jp.selmelor.silentscreenshot.control.ServiceController;
import jp.selmelor.silentscreenshot.notification.NotificationHelper;

public class SensorService extends ReceiverService implements SensorEventListener {

    /**
     * Each holds -1 when its sensor is disabled.
     */
    private int proximityThreshold, lightThreshold, orientationThreshold;
    /**
     * Guards against double registration; also set when no listener was actually added.
     */
    private boolean registered = false;
    private boolean listeningToCalls = false;

    private TelephonyManager getTelephonyManager() {
        return (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Same pattern as the overlay service. listeningToCalls records that the call listener is
     * registered, and it is cleared only after a successful unregister.
     */
    private void updateCallListener() {
        if (AppPreferences.getBoolean(R.string.key_sensor_disable_call, false)) {
            if (listeningToCalls) return;
            try {
                TelephonyManager telephonyManager = getTelephonyManager();
                if (telephonyManager != null && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                    telephonyManager.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);
                    listeningToCalls = true;
                }
            } catch (Exception ignored) {
            }
        } else {
            removeCallListener();
        }
    }

    private void removeCallListener() {
        if (listeningToCalls) {
            try {
                TelephonyManager telephonyManager = getTelephonyManager();
                if (telephonyManager != null && telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
                    telephonyManager.listen(callListener, PhoneStateListener.LISTEN_NONE);
                    listeningToCalls = false;
                }
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Sensors are registered before the call listener, so a call already in progress does not
        // unregister them until the next call state callback.
        registerSensors();
        updateCallListener();
    }

    /**
     * Returns at once if already registered; otherwise it refreshes the sensor notification on
     * each attempt.
     */
    private void registerSensors() {
        if (registered) return;
        NotificationHelper.showSensorNotification(this);
        // With the sensor notification preference on and sensors switched off, any registration is
        // dropped and registered stays false.
        if (AppPreferences.getBoolean(R.string.key_notification_sensor, true) && !AppPreferences.getBoolean(R.string.key_sensor_enable, true)) {
            unregisterSensors();
            return;
        }
        // While locked, with the keyguard preference set, nothing is registered and registered
        // stays false, so the next screen or call event tries again.
        if (AppPreferences.getBoolean(R.string.key_sensor_disable_keyguard, false) && AppUtils.getKeyguardManager().isKeyguardLocked()) return;

        // Thresholds are re-read on each registration, so a refresh picks up changed preferences.
        proximityThreshold = AppPreferences.getInt(R.string.key_sensor_proximity, -1);
        lightThreshold = AppPreferences.getInt(R.string.key_sensor_light, -1);
        orientationThreshold = AppPreferences.getInt(R.string.key_sensor_orientation, -1);

        if (proximityThreshold != -1)
            AppUtils.getSensorManager().registerListener(this, AppUtils.getSensorManager().getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_UI);
        if (lightThreshold != -1)
            AppUtils.getSensorManager().registerListener(this, AppUtils.getSensorManager().getDefaultSensor(Sensor.TYPE_LIGHT), SensorManager.SENSOR_DELAY_UI);
        // Tilt needs both the accelerometer and the magnetometer, as onSensorChanged combines
        // them.
        if (orientationThreshold != -1) {
            AppUtils.getSensorManager().registerListener(this, AppUtils.getSensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
            AppUtils.getSensorManager().registerListener(this, AppUtils.getSensorManager().getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
        }
        registered = true;
    }

    private void unregisterSensors() {
        if (registered) {
            // One unregister call removes this listener from every sensor it was registered on.
            AppUtils.getSensorManager().unregisterListener(this);
            registered = false;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // All three sensors disabled means there is nothing to watch, so the service stops
        // whatever the intent asks.
        if (AppPreferences.getInt(R.string.key_sensor_proximity, -1) == -1 && AppPreferences.getInt(R.string.key_sensor_light, -1) == -1 && AppPreferences.getInt(R.string.key_sensor_orientation, -1) == -1) {
            stopSelf();
        } else if (intent != null && intent.getAction() != null) {
            switch (intent.getAction()) {
                case "jp.selmelor.intent.action.SERVICE_REFRESH":
                    // Unregistering first clears the registered guard, so registerSensors really
                    // re-reads thresholds instead of returning early.
                    unregisterSensors();
                    registerSensors();
                    updateCallListener();
                    break;
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterSensors();
        NotificationHelper.hideSensorNotification(this);
        removeCallListener();
    }

    /**
     * Registered only when the disable-during-call preference is on. Ringing or off-hook drops the
     * sensors, and idle registers them again through the same checks.
     */
    private final PhoneStateListener callListener = new PhoneStateListener() {
        @Override
        public final void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    registerSensors();
                    break;

                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    unregisterSensors();
                    break;
            }
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The side of the threshold each reading was last on, kept across unregister and re-register.
     * Null means no reading yet.
     */
    private Boolean proximityState = null;
    private Boolean lightState = null;
    private Boolean orientationState = null;
    private float[] accelerometerValues = null;
    private float[] magneticValues = null;

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_PROXIMITY:
                // The first reading only records its side. With a threshold of 5, a reading of 8
                // sets true, a later 0 triggers and sets false, and a reading exactly at 5 never
                // triggers.
                if (proximityState == null)
                    proximityState = event.values[0] > proximityThreshold;
                else if (proximityState) {
                    if (event.values[0] < proximityThreshold) {
                        triggerScreenshot();
                        proximityState = false;
                    }
                } else if (event.values[0] > proximityThreshold) {
                    triggerScreenshot();
                    proximityState = true;
                }
                // Proximity and light return here so they never reach the tilt calculation below.
                return;
            case Sensor.TYPE_LIGHT:
                // Lux is capped at 100 and truncated, so 350.7 becomes 100 and 42.9 becomes 42. A
                // light threshold above 99 can therefore never be exceeded.
                int value = (event.values[0] > 100 ? 100 : (int) event.values[0]);
                if (lightState == null)
                    lightState = value > lightThreshold;
                else if (lightState) {
                    if (value < lightThreshold) {
                        triggerScreenshot();
                        lightState = false;
                    }
                } else if (value > lightThreshold) {
                    triggerScreenshot();
                    lightState = true;
                }
                return;
            case Sensor.TYPE_ACCELEROMETER:
                // Copies are kept because the framework may reuse an event's values array.
                accelerometerValues = event.values.clone();
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                magneticValues = event.values.clone();
                break;
        }

        // Orientation is recomputed on every motion event, once both vectors have arrived.
        if (accelerometerValues == null || magneticValues == null) return;

        // The inclination matrix is not needed, so null is passed.
        float[] matrixR = new float[9];
        SensorManager.getRotationMatrix(matrixR, null, accelerometerValues, magneticValues);

        float[] matrixRemapped = new float[9];
        // Mapping X to X and Y to Y keeps the device's own axes.
        SensorManager.remapCoordinateSystem(matrixR, SensorManager.AXIS_X, SensorManager.AXIS_Y, matrixRemapped);

        float[] orientation = new float[3];
        SensorManager.getOrientation(matrixRemapped, orientation);

        // Pitch and roll are converted to whole degrees and their absolute values summed, giving 0
        // to 270. For example, a pitch of -30.4 and a roll of 10.9 give 30 + 10 = 40.
        int pitch = Math.abs((int) (orientation[1] * 180 / (float) Math.PI));
        int roll = Math.abs((int) (orientation[2] * 180 / (float) Math.PI));

        int value = pitch + roll;

        // The same crossing rule as proximity and light, applied to the summed angle.
        if (orientationState == null)
            orientationState = value > orientationThreshold;
        else if (orientationState) {
            if (value < orientationThreshold) {
                triggerScreenshot();
                orientationState = false;
            }
        } else if (value > orientationThreshold) {
            triggerScreenshot();
            orientationState = true;
        }
    }

    private static void triggerScreenshot() {
        // All three sensors use the sensor-specific delay preference, which may be null when
        // unset.
        ServiceController.takeScreenshot(AppPreferences.getString(R.string.key_screenshot_delay_sensor, null));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public final void registerReceivers(Map<BroadcastReceiver, IntentFilter> broadcastReceivers, Map<BroadcastReceiver, IntentFilter> localBroadcastReceivers) {
        super.registerReceivers(broadcastReceivers, localBroadcastReceivers);

        broadcastReceivers.put(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent == null || intent.getAction() == null) return;
                switch (intent.getAction()) {
                    // Screen off drops the sensors and requests a projection. Any other
                    // default-filter action registers them again, subject to the keyguard and
                    // enable checks.
                    case Intent.ACTION_SCREEN_OFF:
                        unregisterSensors();
                        ServiceController.requestProjection();
                        break;
                    default:
                        registerSensors();
                        break;
                }
            }
        }, ReceiverFilters.defaultFilter());
    }
}
