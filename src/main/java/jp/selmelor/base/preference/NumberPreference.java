package jp.selmelor.base.preference;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;

/**
 * A whole number with a unit, stored as a String. Input is digits only; a value below
 * getMinimum(), or none, is stored as the minimum.
 */
public abstract class NumberPreference extends UnitPreference {

    public NumberPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
    }

    /**
     * The smallest value stored.
     */
    public abstract int getMinimum();

    @Override
    public void setText(String text) {
        int value;
        try {
            value = Integer.parseInt(text);
        } catch (NumberFormatException e) {
            value = getMinimum();
        }
        super.setText(String.valueOf(Math.max(value, getMinimum())));
    }
}
