package jp.selmelor.sensor;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Turns sensor readings into the whole numbers a settings dialog shows, the same way the sensor
 * service reads them before comparing with a threshold. One listener may be registered for
 * several sensors; each reading goes to the callback method of its kind.
 */
public class SensorListener implements SensorEventListener {

    public interface Callback {
        /** A proximity reading, truncated to a whole number. */
        void onValueChanged(int value);

        /** A light reading in lux, truncated and capped at 100. */
        void onValueUpdated(int value);

        /** Pitch and roll in whole positive degrees (pitch 0..90, roll 0..180). */
        void onValuesChanged(int pitch, int roll);
    }

    private final Callback callback;

    // The last vectors of each kind; orientation needs both.
    private float[] accelerometerValues = null;
    private float[] magneticValues = null;

    public SensorListener(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
            case Sensor.TYPE_PROXIMITY:
                callback.onValueChanged((int) event.values[0]);
                break;
            case Sensor.TYPE_LIGHT:
                callback.onValueUpdated(event.values[0] > 100 ? 100 : (int) event.values[0]);
                break;
            case Sensor.TYPE_ACCELEROMETER:
                accelerometerValues = event.values.clone();
                updateOrientation();
                break;
            case Sensor.TYPE_MAGNETIC_FIELD:
                magneticValues = event.values.clone();
                updateOrientation();
                break;
        }
    }

    /**
     * Once both vectors have arrived, reports pitch and roll converted from radians to whole
     * degrees, then made positive: -0.5 rad is -28.6°, which becomes -28 and then 28.
     */
    private void updateOrientation() {
        if (accelerometerValues == null || magneticValues == null) return;

        float[] matrixR = new float[9];
        SensorManager.getRotationMatrix(matrixR, null, accelerometerValues, magneticValues);

        float[] matrixRemapped = new float[9];
        SensorManager.remapCoordinateSystem(matrixR, SensorManager.AXIS_X, SensorManager.AXIS_Y, matrixRemapped);

        float[] orientation = new float[3];
        SensorManager.getOrientation(matrixRemapped, orientation);

        int pitch = Math.abs((int) (orientation[1] * 180 / (float) Math.PI));
        int roll = Math.abs((int) (orientation[2] * 180 / (float) Math.PI));
        callback.onValuesChanged(pitch, roll);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
