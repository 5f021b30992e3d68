package jp.selmelor.core.preference;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

import jp.selmelor.core.app.AppContextHolder;
import jp.selmelor.util.AppUtils;
import jp.selmelor.util.resource.AttributeReader;

/**
 * Base check box preference. While localized it re-resolves its title and summary through
 * AppUtils, so that a user translation applies.
 */
public class CheckablePreference extends CheckBoxPreference {

    public CheckablePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (AppContextHolder.isLocalized()) {
            if (getTitleRes() != 0) setTitle(AppUtils.getString(getTitleRes()));
            final int summary = AttributeReader.readResId(context, attrs, android.R.attr.summary);
            if (summary != 0) setSummary(AppUtils.getString(summary));
        }
    }
}
