/*
 * Opens PrivacyActivity when the preference is clicked, started from the preference's own context.
 */
package jp.selmelor.preference;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;

import jp.selmelor.activity.PrivacyActivity;

public class InformationPrivacyPreference extends AppPreference {
    public InformationPrivacyPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        getContext().startActivity(new Intent(getContext(), PrivacyActivity.class));
    }
}
