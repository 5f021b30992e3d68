package jp.selmelor.preference;

import android.content.Context;
import android.util.AttributeSet;

import jp.selmelor.core.activity.PermissionActivity;
import jp.selmelor.storage.BackupRestoreHelper;

/**
 * Resets data. The context must be a PermissionActivity, or the cast throws.
 */
public class ManagementResetPreference extends AppPreference {
    public ManagementResetPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        BackupRestoreHelper.resetData((PermissionActivity) getContext());
    }
}
