package jp.selmelor.preference;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import jp.selmelor.R;
import jp.selmelor.core.preference.CheckablePreference;
import jp.selmelor.launch.MediaProjectionRequester;

/**
 * Checked once the screen-capture consent is remembered (the persisted key_permission_projection).
 * A tap shows the system's consent dialog; PermissionsPreferenceFragment asks twice, so that the
 * user can tick the dialog's "remember" box, and then calls onLongClick.
 */
public class PermissionProjectionPreference extends CheckablePreference {

    public PermissionProjectionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        // The box is not toggled here: only the second grant checks it.
        MediaProjectionRequester.request((Activity) getContext(), R.id.request_media_projection_permission);
    }

    /**
     * Records the consent as remembered. The view is null when the fragment calls this.
     */
    public boolean onLongClick(View view) {
        setChecked(true);
        return true;
    }
}
