package jp.selmelor.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;

import jp.selmelor.R;
import jp.selmelor.util.AppPreferences;

/**
 * On/off switch bound to the enable preference. A user toggle saves key_enable and calls
 * onSwitchOn or onSwitchOff; a change made with setChecked (as updateSwitch does) only changes
 * what is shown. The OnCheckedChangeListener is left to the screen that holds the switch.
 */
public abstract class BaseSwitch extends Switch {

    public BaseSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Called after the user turned the switch on and key_enable was saved as true.
     */
    public abstract void onSwitchOn();

    /**
     * Called after the user turned the switch off and key_enable was saved as false.
     */
    public abstract void onSwitchOff();

    /**
     * Whether the switch may show as on while key_enable is set.
     */
    public abstract boolean isSwitchEnabled();

    /**
     * Shows the switch on exactly when key_enable is set and isSwitchEnabled() agrees. Nothing is
     * saved and neither onSwitchOn nor onSwitchOff runs.
     */
    public void updateSwitch() {
        setChecked(AppPreferences.getBoolean(R.string.key_enable, false) && isSwitchEnabled());
    }

    /**
     * A tap, a key press or an accessibility click.
     */
    @Override
    public void toggle() {
        super.toggle();
        onUserToggled();
    }

    /**
     * Dragging the thumb sets the new state inside onTouchEvent without going through toggle(). A
     * tap changes nothing here, its click (and so toggle()) is posted for later.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final boolean wasChecked = isChecked();
        final boolean handled = super.onTouchEvent(event);
        if (isChecked() != wasChecked) onUserToggled();
        return handled;
    }

    /**
     * Each time the window holding the switch becomes visible, e.g. when the menu is first shown
     * or the screen is returned to, the switch is synced with the stored state.
     */
    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        if (visibility == View.VISIBLE) updateSwitch();
    }

    private void onUserToggled() {
        // Saved first, so what onSwitchOn and onSwitchOff start or refresh reads the new state.
        AppPreferences.putBoolean(R.string.key_enable, isChecked());
        if (isChecked()) onSwitchOn();
        else onSwitchOff();
    }
}
