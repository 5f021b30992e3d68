package jp.selmelor.base.preference;

import android.content.Context;
import android.preference.EditTextPreference;
import android.util.AttributeSet;

import jp.selmelor.core.app.AppContextHolder;
import jp.selmelor.util.AppUtils;

/**
 * A text value with a unit. The summary shows the value followed by getUnit(), e.g. "3s". The
 * value is stored as a String.
 */
public abstract class UnitPreference extends EditTextPreference {

    public UnitPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (AppContextHolder.isLocalized() && getTitleRes() != 0) {
            setTitle(AppUtils.getString(getTitleRes()));
            setDialogTitle(getTitle());
        }
    }

    /**
     * The unit shown after the value.
     */
    public abstract String getUnit();

    @Override
    public void setText(String text) {
        super.setText(text);
        // The summary is built from the value, so the view is rebound.
        notifyChanged();
    }

    @Override
    public CharSequence getSummary() {
        return getText() == null ? super.getSummary() : getText() + getUnit();
    }
}
