/*
 * Shows the app's version name as its summary and, when clicked, toasts a build date formatted
 * from a fixed millisecond timestamp.
 */
package jp.selmelor.preference;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.format.DateUtils;
import android.util.AttributeSet;

import jp.selmelor.R;
import jp.selmelor.util.AppUtils;
import jp.selmelor.widget.ToastHelper;

public class InformationVersionPreference extends AppPreference {
    
    /**
     * This attribute-less constructor lets other code build one only to read the version name
     * through getSummary().
     */
    public InformationVersionPreference(Context context) {
        super(context);
        readVersionName();
    }

    public InformationVersionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        readVersionName();
    }

    /**
     * Asks the package manager for this package's info with flags 0 and uses its versionName.
     */
    private void readVersionName() {
        try {
            setSummary(getContext().getPackageManager()
                    .getPackageInfo(getContext().getPackageName(), 0)
                    .versionName);
        } catch (PackageManager.NameNotFoundException unused) {
            // Summary stays empty when the own package cannot be found
        }
    }

    @Override
    protected void onClick() {
        // The fixed epoch milliseconds are formatted with abbreviated date, year and time,
        // following the device's locale and settings.
        ToastHelper.show(AppUtils.getFormattedString(
                R.string.toast_build_date,
                DateUtils.formatDateTime(getContext(), 1545733850658L,
                        DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME)
        ));
    }
}
