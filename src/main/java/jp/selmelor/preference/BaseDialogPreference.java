package jp.selmelor.preference;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import jp.selmelor.core.app.AppContextHolder;
import jp.selmelor.util.AppUtils;
import jp.selmelor.util.resource.AttributeReader;

/**
 * Base dialog preference. While localized it re-resolves its title, summary and dialog title
 * through AppUtils, so that a user translation applies.
 */
public abstract class BaseDialogPreference extends DialogPreference {

    public BaseDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (AppContextHolder.isLocalized()) {
            if (getTitleRes() != 0) setTitle(AppUtils.getString(getTitleRes()));
            final int summary = AttributeReader.readResId(context, attrs, android.R.attr.summary);
            if (summary != 0) setSummary(AppUtils.getString(summary));
            // Without a dialog title of its own the dialog shows the title.
            final int dialogTitle = AttributeReader.readResId(context, attrs, android.R.attr.dialogTitle);
            setDialogTitle(dialogTitle != 0 ? AppUtils.getString(dialogTitle) : getTitle());
        }
    }
}
