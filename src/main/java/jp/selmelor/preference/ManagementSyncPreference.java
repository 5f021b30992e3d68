/*
 * Shows when data was last synced and, when clicked, opens the system privacy settings.
 * refreshSummary can be called again after a sync to update the text.
 */
package jp.selmelor.preference;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.util.AttributeSet;

import jp.selmelor.R;
import jp.selmelor.core.app.AppContextHolder;
import jp.selmelor.platform.StoreChecker;
import jp.selmelor.util.AppUtils;
import jp.selmelor.util.SyncUtils;
import jp.selmelor.widget.ToastHelper;

public class ManagementSyncPreference extends AppPreference {

    public ManagementSyncPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshSummary();
    }

    public final void refreshSummary() {
        // Amazon store builds get a fixed summary without reading the last sync time.
        if (StoreChecker.isAmazonStore()) {
            setSummary(R.string.pref_management_sync_summary_amazon);
        } else {
            final long lastSync = SyncUtils.getLastSyncTime(getContext());
            // A last sync time of 0 means no sync has happened; otherwise the time is shown with
            // abbreviated date, year and time.
            if (lastSync == 0) {
                setSummary(R.string.pref_management_sync_summary_none);
            } else {
                setSummary(AppUtils.getFormattedString(
                        R.string.pref_management_sync_summary_update,
                        DateUtils.formatDateTime(getContext(), lastSync,
                                DateUtils.FORMAT_ABBREV_ALL | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_TIME)
                ));
            }
        }
    }

    @Override
    protected void onClick() {
        try {
            // Started from the application context, which needs FLAG_ACTIVITY_NEW_TASK. The other
            // flags keep the settings screen out of history and recents and clear its task.
            final Intent intent = new Intent(Settings.ACTION_PRIVACY_SETTINGS)
                    .setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            AppContextHolder.getAppContext().startActivity(intent);
        } catch (Exception unused) {
            ToastHelper.show(R.string.toast_unopened_setting, true);
        }
    }
}
