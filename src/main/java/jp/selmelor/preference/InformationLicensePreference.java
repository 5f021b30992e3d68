/*
 * Opens LicenseActivity when clicked, started from the preference's own context.
 */
package jp.selmelor.preference;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import jp.selmelor.activity.LicenseActivity;

public class InformationLicensePreference extends AppPreference {
    public InformationLicensePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        getContext().startActivity(new Intent(getContext(), LicenseActivity.class));
    }
}
