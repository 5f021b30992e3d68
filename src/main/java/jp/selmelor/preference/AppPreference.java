package jp.selmelor.preference;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import jp.selmelor.core.app.AppContextHolder;
import jp.selmelor.util.AppUtils;
import jp.selmelor.util.resource.AttributeReader;

/**
 * Base plain preference (a tap runs onClick). While localized it re-resolves its title and
 * summary through AppUtils, so that a user translation applies.
 */
public class AppPreference extends Preference {

    /**
     * Code-only constructor, with no attributes to re-resolve.
     */
    public AppPreference(Context context) {
        super(context);
    }

    public AppPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (AppContextHolder.isLocalized()) {
            if (getTitleRes() != 0) setTitle(AppUtils.getString(getTitleRes()));
            final int summary = AttributeReader.readResId(context, attrs, android.R.attr.summary);
            if (summary != 0) setSummary(AppUtils.getString(summary));
        }
    }
}
