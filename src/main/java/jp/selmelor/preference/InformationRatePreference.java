/*
 * On click, hands this app's package name to StoreLauncher to open its store page.
 */
package jp.selmelor.preference;

import android.content.Context;
import android.util.AttributeSet;

import jp.selmelor.launch.StoreLauncher;

public class InformationRatePreference extends AppPreference {
    public InformationRatePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        StoreLauncher.openStorePage(getContext().getPackageName());
    }
}
