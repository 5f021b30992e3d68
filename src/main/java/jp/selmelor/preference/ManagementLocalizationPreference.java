package jp.selmelor.preference;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import jp.selmelor.activity.LocalizationsActivity;

/**
 * Opens the localizations screen when tapped. It stores no value.
 */
public class ManagementLocalizationPreference extends AppPreference {
    public ManagementLocalizationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        getContext().startActivity(new Intent(getContext(), LocalizationsActivity.class));
    }
}
