/*
 * Settings screen for backup and restore management that refreshes sync summaries on each resume
 * and reacts to two asynchronous results. A successful file pick for the restore request passes
 * the chosen URI to the backup helper. A granted permission reopens the chooser of the preference
 * whose key matches the request code. A denied permission on Android 6.0 asks again when the
 * activity allows it, and value changes are ignored.
 */
package jp.selmelor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import jp.selmelor.R;
import jp.selmelor.core.activity.PermissionActivity;
import jp.selmelor.core.preference.BasePreferenceFragment;
import jp.selmelor.permission.PermissionHelper;
import jp.selmelor.dialog.FileChooser.RequestPreference;
import jp.selmelor.preference.ManagementSyncPreference;
import jp.selmelor.storage.BackupRestoreHelper;

public class ManagementPreferenceFragment extends BasePreferenceFragment {
    @Override public final int getPreferenceResource() {
        return R.xml.managements;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only direct children of the screen are checked, and each sync preference among them
        // recomputes its summary every time the fragment resumes.
        for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
            if (getPreferenceScreen().getPreference(i) instanceof ManagementSyncPreference) {
                ((ManagementSyncPreference)getPreferenceScreen().getPreference(i)).refreshSummary();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == R.id.request_choose_restore_file) {
                // The activity is cast to PermissionActivity, so this fragment must be hosted by
                // one.
                BackupRestoreHelper.restoreBackup((PermissionActivity)getActivity(), data.getData());
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array means the request was interrupted, so it is ignored.
        if (grantResults.length <= 0) return;
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // The request code is the string resource id of the preference key
            try {
                // getString(requestCode) turns the request code back into the preference key, and
                // only a RequestPreference found under that key gets its chooser opened.
                if (findPreference(getString(requestCode)) instanceof RequestPreference) {
                    ((RequestPreference) findPreference(getString(requestCode))).showChooser();
                }
            } catch (Exception e) {
                // getString throws when the request code is not a string resource id, and the
                // result is then dropped silently.
                return;
            }
        } else {
            // Only exactly Android 6.0 re-requests after a denial; other versions leave it alone.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                if (((PermissionActivity)getActivity()).shouldRequest(Build.VERSION_CODES.M)) {
                    PermissionHelper.requestPermission(getActivity());
                }
            }
        }
    }

    @Override
    public final boolean onPreferenceValueChanged(SharedPreferences sharedPreferences, String key) {
        return false;
    }
}
