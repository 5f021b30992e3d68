/*
 * Lets the user pick an integer threshold for one sensor, chosen by the preference key: proximity,
 * light, or orientation from accelerometer plus magnetic field. The threshold is persisted as an
 * int, and -1 means disabled. onBindDialogView finds the views and builds a switch. showDialog
 * puts that switch in the dialog title, registers the sensor listener and sizes the seek bar, and
 * onDismiss unregisters the listener. While the dialog is open, sensor callbacks store the live
 * reading in progress and show it as secondary progress, while primary progress is the threshold;
 * the OK button saves the threshold or -1 and refreshes the summary.
 */
package jp.selmelor.silentscreenshot.preference;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import jp.selmelor.util.AppUtils;
import jp.selmelor.util.resource.ResourceIds;
import jp.selmelor.sensor.SensorListener;
import jp.selmelor.preference.BaseDialogPreference;
import jp.selmelor.silentscreenshot.R;
import jp.selmelor.widget.ToastHelper;

public class SensorPreference extends BaseDialogPreference implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, SensorListener.Callback {
	private Switch enableSwitch;
    private TextView currentValueView, thresholdValueView, sensorLabel;
    private SeekBar seekBar;
    /**
     * Latest sensor reading, stored even while the switch is off, so turning the switch on shows
     * the current value at once.
     */
    private int progress = 0;

    /**
     * The single listener registered in showDialog; onDismiss unregisters it by this reference,
     * which covers both sensors in the orientation case.
     */
    private final SensorListener sensorListener = new SensorListener(this);
    
    public SensorPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
        setDialogLayoutResource(R.layout.pref_sensor);
    }

    @Override
    protected void onAttachedToHierarchy(PreferenceManager preferenceManager) {
        super.onAttachedToHierarchy(preferenceManager);
        // A persisted 5 gives the threshold label followed by "5"; with nothing stored the value
        // reads as -1 and the disabled text is shown.
        setSummary(getPersistedInt(-1) == -1 ? AppUtils.getString(R.string.disable) : AppUtils.getString(R.string.value_threshold) + getPersistedInt(-1));
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // A new switch is made on each bind because it lives in the dialog title, not in the
        // inflated layout, and showDialog adds it there.
        enableSwitch = new Switch(getContext());
    	seekBar = (SeekBar)view.findViewById(R.id.sensor_seekbar);
        currentValueView = (TextView)view.findViewById(R.id.current_value);
        thresholdValueView = (TextView)view.findViewById(R.id.threshold_value);
        sensorLabel = (TextView)view.findViewById(R.id.current_text);
        enableSwitch.setOnCheckedChangeListener(this);
    	seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    protected void showDialog(Bundle state) {
        super.showDialog(state);
        ViewGroup titleTemplate = (ViewGroup)getDialog().findViewById(ResourceIds.getId(ResourceIds.Name.title_template));
        TextView alertTitle = (TextView)getDialog().findViewById(ResourceIds.getId(ResourceIds.Name.alertTitle));

        titleTemplate.addView(enableSwitch);
        // With LinearLayout params, weight 1 lets the title fill the row so the switch ends up at
        // its end; with RelativeLayout params, the switch is pinned to the parent's right instead.
        if(alertTitle != null && (alertTitle.getLayoutParams() instanceof LinearLayout.LayoutParams)) {
            ((LinearLayout.LayoutParams)alertTitle.getLayoutParams()).weight = 1;
        }
        else if(enableSwitch.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams)enableSwitch.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }

    	// The seek bar max is set only when registration succeeds and is otherwise left unchanged;
    	// onCheckedChanged treats a max of 0 as a missing sensor.
    	if(getKey().equals(getContext().getString(R.string.key_sensor_proximity))) {
    		sensorLabel.setText(AppUtils.getString(R.string.value_proximity));
    		if(AppUtils.getSensorManager().registerListener(sensorListener, AppUtils.getSensorManager().getDefaultSensor(Sensor.TYPE_PROXIMITY), SensorManager.SENSOR_DELAY_UI)) {
    			int value  = (int)AppUtils.getSensorManager().getDefaultSensor(Sensor.TYPE_PROXIMITY).getMaximumRange();
                // updateOkButton rejects both 0 and max, so a range of 1.0 would leave no usable
                // threshold; raising max to 2 keeps 1 selectable, while a range of 5.0 gives max
                // 5.
                seekBar.setMax(value > 1 ? value : 2);
    		}
    	}
    	else if(getKey().equals(getContext().getString(R.string.key_sensor_light))) {
    		sensorLabel.setText(AppUtils.getString(R.string.value_light));
    		if(AppUtils.getSensorManager().registerListener(sensorListener, AppUtils.getSensorManager().getDefaultSensor(Sensor.TYPE_LIGHT), SensorManager.SENSOR_DELAY_UI)) {
    			seekBar.setMax(100);
    		}
    	}
    	else if(getKey().equals(getContext().getString(R.string.key_sensor_orientation))) {
    		sensorLabel.setText(AppUtils.getString(R.string.value_orientation));
    		// Both sensors must register; the && skips the magnetic sensor when the accelerometer
    		// fails.
    		if(AppUtils.getSensorManager().registerListener(sensorListener, AppUtils.getSensorManager().getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI) &&
    				AppUtils.getSensorManager().registerListener(sensorListener, AppUtils.getSensorManager().getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI)) {
    			seekBar.setMax(400);
    		}
    	}

        int last = getPersistedInt(-1); // disable by default
        // The new switch starts unchecked, so setChecked(true) fires onCheckedChanged, which
        // restores the saved threshold; setChecked(false) fires nothing, hence the explicit
        // disable below.
        enableSwitch.setChecked(last != -1);
        if(last == -1) {
	        seekBar.setEnabled(false);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    	AppUtils.getSensorManager().unregisterListener(sensorListener);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        super.onClick(dialog, which);
    	if (which == AlertDialog.BUTTON_POSITIVE) {
            // onAttachedToHierarchy is re-run here only to rebuild the summary from the value just
            // saved.
            persistInt(enableSwitch.isChecked() ? seekBar.getProgress() : -1);
            onAttachedToHierarchy(getPreferenceManager());
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(seekBar.getMax() == 0) { // disabled by missing sensor(s)
            ToastHelper.show(R.string.toast_unavailable, false);
            enableSwitch.setChecked(false);
        }
        else {
            seekBar.setEnabled(isChecked);
            // Turning the switch on restores the saved threshold, or 0 if none is saved; turning
            // it off resets the threshold, the live bar and the current value to 0.
            seekBar.setProgress(isChecked && getPersistedInt(-1) != -1 ? getPersistedInt(-1) : 0);
            seekBar.setSecondaryProgress(isChecked ? progress : 0);
            currentValueView.setText(isChecked ? Integer.toString(progress) : Integer.toString(0));
            updateOkButton();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        thresholdValueView.setText(Integer.toString(progress));
        updateOkButton();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {}
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {}

    /**
     * OK is enabled when the switch is off, or when the threshold lies strictly inside the range:
     * with max 100, values 1 to 99 pass, but 0 and 100 do not.
     */
    private void updateOkButton() {
        ((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(!enableSwitch.isChecked() || (seekBar.getProgress() != 0 && seekBar.getProgress() != seekBar.getMax()));
    }

    @Override
    public final void onValueChanged(int value) {
        progress = value;
        if(enableSwitch.isChecked()) {
            currentValueView.setText(Integer.toString(progress));
            seekBar.setSecondaryProgress(progress);
        }
    }

    @Override
    public final void onValueUpdated(int value) {
        progress = value;
        if(enableSwitch.isChecked()) {
            currentValueView.setText(Integer.toString(progress));
            seekBar.setSecondaryProgress(progress);
        }
    }

    @Override
    public final void onValuesChanged(int pitch, int roll) {
        // The orientation reading is pitch plus roll; for example, pitch 30 and roll 45 give 75,
        // shown on the same bar as the threshold.
        progress = pitch + roll;
        if(enableSwitch.isChecked()) {
            currentValueView.setText(Integer.toString(progress));
            seekBar.setSecondaryProgress(progress);
        }
    }
}
