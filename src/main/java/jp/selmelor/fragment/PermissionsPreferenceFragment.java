/*
 * Permissions settings screen that rebuilds its preference list on each resume and drives the
 * screen-capture consent flow. The first OK consent result sets projectionRequested and asks again
 * with a toast hint. The second OK result triggers the projection preference's long-click handler
 * and sets rebuildSuppressed, which makes the next resume skip the rebuild until onPause clears
 * it. A refused consent, or a runtime permission denied on Android 6.0, falls back to the
 * permission helper when the activity allows requesting for that API level.
 */
package jp.selmelor.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import jp.selmelor.R;
import jp.selmelor.util.resource.ResourceLookup;
import jp.selmelor.core.activity.PermissionActivity;
import jp.selmelor.core.preference.BasePreferenceFragment;
import jp.selmelor.permission.PermissionHelper;
import jp.selmelor.preference.PermissionProjectionPreference;
import jp.selmelor.projection.ProjectionChecks;
import jp.selmelor.launch.MediaProjectionRequester;
import jp.selmelor.widget.ToastHelper;

public class PermissionsPreferenceFragment extends BasePreferenceFragment {

    /**
     * True between the first OK consent result and the second one; the second result clears it
     * before acting.
     */
    private boolean projectionRequested = false;
    /**
     * When true, the next onResume keeps the current list; onPause resets it, so only one resume
     * is skipped.
     */
    protected boolean rebuildSuppressed = false;


    @Override
    public final int getPreferenceResource() {
        return R.xml.permissions;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (rebuildSuppressed) {
            return;
        }
        // The screen is cleared first because addPreferencesFromResource adds to the existing
        // hierarchy, and the XML would otherwise be inflated twice.
        getPreferenceScreen().removeAll();
        addPreferencesFromResource(R.xml.permissions);
    }

    @Override
    public void onPause() {
        super.onPause();
        rebuildSuppressed = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == R.id.request_media_projection_permission) {
                // Nothing is done when the consent is already remembered.
                if (!ProjectionChecks.isLimited()) {
                    // The first grant asks once more so the user can tick "remember"
                    if (projectionRequested) {
                        projectionRequested = false;
                        // The root adapter holds the flattened list shown on screen, so a
                        // projection preference inside a category is found too.
                        for (int i = 0; i < getPreferenceScreen().getRootAdapter().getCount(); i++) {
                            if (getPreferenceScreen().getRootAdapter().getItem(i) instanceof PermissionProjectionPreference) {
                                // Set so the resume that follows keeps this list instead of
                                // rebuilding it.
                                rebuildSuppressed = true;
                                ((PermissionProjectionPreference) getPreferenceScreen().getRootAdapter().getItem(i)).onLongClick(null);
                            }
                        }
                    } else {
                        projectionRequested = true;
                        // The toast points the user to the remember option text before the second
                        // consent dialog is shown.
                        ToastHelper.show(R.string.toast_projection_allow, true,
                                ResourceLookup.getString(R.string.media_projection_remember_text));
                        MediaProjectionRequester.request(getActivity(),
                                R.id.request_media_projection_permission);
                    }
                }
            }
        } else {
            // Any non-OK result for the projection request falls back to the general permission
            // request, gated by the activity for Lollipop.
            if (requestCode == R.id.request_media_projection_permission) {
                if (((PermissionActivity) getActivity()).shouldRequest(Build.VERSION_CODES.LOLLIPOP)) {
                    PermissionHelper.requestPermission(getActivity());
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length <= 0) return;
        // A grant needs no handling here; only a denial on exactly Android 6.0 may trigger a new
        // request.
        if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
                if (((PermissionActivity)getActivity()).shouldRequest(Build.VERSION_CODES.M)) {
                    PermissionHelper.requestPermission(getActivity());
                }
            }
        }
    }

    @Override
    public boolean onPreferenceValueChanged(SharedPreferences sharedPreferences, String key) {
        return false;
    }
}
