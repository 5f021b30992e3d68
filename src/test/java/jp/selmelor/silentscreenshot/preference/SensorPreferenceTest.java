/*
 * Tests the light sensor's threshold dialog on the sensor settings screen in MainActivity. open
 * clicks the light sensor preference, takes its dialog and sets the switch that sits last in the
 * dialog's title. ok presses the positive button and runs the looper. With the switch on, a light
 * reading appears in the dialog, the chosen threshold is saved and SensorService is started. With
 * the switch off, -1 is saved and the service is stopped. The test creates the fragment first, so
 * open depends on screen being set.
 */
package jp.selmelor.silentscreenshot.preference;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSettings;

import jp.selmelor.silentscreenshot.R;
import jp.selmelor.silentscreenshot.activity.MainActivity;
import jp.selmelor.silentscreenshot.fragment.SensorPreferenceFragment;
import jp.selmelor.silentscreenshot.service.SensorService;
import jp.selmelor.util.AppPreferences;
import jp.selmelor.util.resource.ResourceIds;

/**
 * A sensor's threshold dialog; the settings screen applies it to the service.
 */
@RunWith(RobolectricTestRunner.class)
public class SensorPreferenceTest {

    /**
     * The test application; its shadow records service starts and stops.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The sensor settings fragment, set before open is called.
     */
    private PreferenceFragment screen;

    /** Opens the light sensor's dialog and sets the switch in its title. */
    private AlertDialog open(boolean on) {
        final Preference light = screen.findPreference(app.getString(R.string.key_sensor_light));
        light.performClick(screen.getPreferenceScreen());
        // A SensorPreference's dialog is an AlertDialog.
        final AlertDialog dialog = (AlertDialog) ((SensorPreference) light).getDialog();
        // The title template view is found by the id that ResourceIds gives for that name.
        final ViewGroup title = dialog.findViewById(ResourceIds.getId(ResourceIds.Name.title_template));
        ((Switch) title.getChildAt(title.getChildCount() - 1)).setChecked(on);
        // The same dialog is returned so the caller can drive its widgets and press OK.
        return dialog;
    }

    private void ok(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Running the looper lets work posted by the OK button finish before the stored value and
        // the service are checked.
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void dialogPersistsThresholdOrMinusOneWhenOff() {
        final SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // A light sensor is added to the shadow sensor manager so that sensor events have a sensor
        // to come from.
        final Sensor light = ShadowSensor.newInstance(Sensor.TYPE_LIGHT);
        shadowOf(sensors).addSensor(light);
        // The overlay permission, enabled flag and ignore option are set before the screen opens.
        ShadowSettings.setCanDrawOverlays(true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.key_enable), true)
                .putBoolean(app.getString(R.string.key_permission_projection_ignore), true).commit();
        final Intent intent = new Intent(app, MainActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, SensorPreferenceFragment.class.getName());
        // The first attached fragment is taken to be the sensor fragment.
        screen = (PreferenceFragment) Robolectric.buildActivity(MainActivity.class, intent).setup().get()
                .getFragmentManager().getFragments().get(0);

        final AlertDialog dialog = open(true);
        // A reading of 42.9 is delivered to every listener registered for the light sensor.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(light, new float[]{42.9f}).build(), light);
        // The dialog shows the reading without its fraction, so 42.9 reads "42".
        assertEquals("42", ((TextView) dialog.findViewById(R.id.current_value)).getText().toString());
        ((SeekBar) dialog.findViewById(R.id.sensor_seekbar)).setProgress(60);
        ok(dialog);
        // The seek bar's 60 is stored as an int under the sensor's key.
        assertEquals(60, AppPreferences.getInt(R.string.key_sensor_light, 0));
        // Saving a threshold starts SensorService.
        assertEquals(SensorService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        // The dialog is opened again with the switch off and confirmed.
        ok(open(false));
        // -1 is the value stored while the sensor is off.
        assertEquals(-1, AppPreferences.getInt(R.string.key_sensor_light, 0));
        // Turning the sensor off stops SensorService.
        assertEquals(SensorService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }
}
