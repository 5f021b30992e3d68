package jp.selmelor.core.activity;

import android.app.Fragment;
import android.content.Intent;
import android.os.Build;
import android.preference.PreferenceActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every screen that shows preference fragments. Preferences ask for permissions and start
 * pickers through the activity (request codes are resource ids), so the results arrive here and
 * are handed on to the fragments this activity shows.
 */
public abstract class PermissionActivity extends PreferenceActivity {

    /**
     * Every fragment attached to this activity. Only those still added get the results.
     */
    private final List<Fragment> fragments = new ArrayList<>();

    @Override
    public void onAttachFragment(final Fragment fragment) {
        super.onAttachFragment(fragment);
        if (!fragments.contains(fragment)) fragments.add(fragment);
    }

    /**
     * Whether a refused request may send the user on to the app's permission settings, for a
     * request that needs at least that Android release.
     */
    public boolean shouldRequest(final int sdk) {
        return Build.VERSION.SDK_INT >= sdk;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A copy, as a fragment may add another while it handles the result.
        for (Fragment fragment : new ArrayList<>(fragments)) {
            if (fragment.isAdded()) fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Fragment fragment : new ArrayList<>(fragments)) {
            if (fragment.isAdded()) fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
