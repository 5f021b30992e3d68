/*
 * Hosts PermissionPreferenceFragment as a standalone screen with a back button, through the
 * fragment class that BaseFragmentActivity asks for, and shows the permission toast each time it
 * is created.
 */
package jp.selmelor.silentscreenshot.activity;

import android.os.Bundle;
import android.preference.PreferenceFragment;

import jp.selmelor.base.activity.BaseFragmentActivity;
import jp.selmelor.silentscreenshot.R;
import jp.selmelor.silentscreenshot.fragment.PermissionPreferenceFragment;
import jp.selmelor.widget.ToastHelper;

public class PermissionActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same toast MainActivity shows when its switch is turned on without capture permission.
        ToastHelper.show(R.string.toast_permission_enable, true);
    }

    @Override
    public final Class<? extends PreferenceFragment> getFragmentClass() {
        return PermissionPreferenceFragment.class;
    }

    @Override
    public final boolean showsBackButton() {
        return true;
    }
}
