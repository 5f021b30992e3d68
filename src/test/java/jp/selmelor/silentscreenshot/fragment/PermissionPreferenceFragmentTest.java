/*
 * Tests the permission screen inside PermissionActivity, clicking its rows as a user would. open
 * builds the activity, runs the main looper and keeps its first fragment. click then scans that
 * fragment's list adapter for the first row matching a class and an optional key, clicks it with a
 * real row view and runs the looper again, so each assertion sees the click's posted work. One
 * test checks that the ignore option, with the overlay permission granted, shows the ready toast
 * and starts OverlayService. The other checks that the overlay row opens the system overlay
 * settings only while the permission is missing.
 */
package jp.selmelor.silentscreenshot.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import jp.selmelor.preference.PermissionOverlayPreference;
import jp.selmelor.silentscreenshot.R;
import jp.selmelor.silentscreenshot.activity.PermissionActivity;
import jp.selmelor.silentscreenshot.service.OverlayService;
import jp.selmelor.util.AppPreferences;

/**
 * The permission screen as PermissionActivity shows it, driven through its list like a user.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionPreferenceFragmentTest {

    /**
     * The test application; its shadow records the services started from the screen.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Kept so the test can read the activities it started for a result.
     */
    private PermissionActivity activity;
    private PreferenceFragment fragment;

    private void open() {
        activity = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        // The main looper must run before the fragment can be found in the manager.
        shadowOf(getMainLooper()).idle();
        fragment = (PreferenceFragment) activity.getFragmentManager().getFragments().get(0);
    }

    /** Taps the first row whose preference is of that class, or has that key. */
    private void click(Class<?> type, String key) {
        // Rows are read from the fragment's own list view, so open must have run first.
        final ListView list = fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            final Object item = list.getAdapter().getItem(i);
            // A null key matches any row of the given type, so the first row of that type wins.
            if (type.isInstance(item) && (key == null || key.equals(((Preference) item).getKey()))) {
                // getView builds a real row view for the click, and the list supplies the row id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getItemIdAtPosition(i));
                // The looper runs here so dialogs, toasts and service starts posted by the click
                // have happened before the caller asserts.
                shadowOf(getMainLooper()).idle();
                return;
            }
        }
        // The test fails when no row matches, and the message names the type and key it looked
        // for.
        throw new AssertionError("no row for " + type.getSimpleName() + " " + key);
    }

    @Test
    public void ignoreOptionWithOverlayMakesCaptureReadyAndStartsServices() {
        // The enabled flag and the overlay permission are set before opening, so the screen
        // already sees them.
        AppPreferences.putBoolean(R.string.key_enable, true);
        ShadowSettings.setCanDrawOverlays(true);
        open();
        // Without a remembered consent or the option, capture is not possible yet.
        assertNotEquals(app.getString(R.string.toast_projection_ready), ShadowToast.getTextOfLatestToast());
        // null means opening the screen started no service.
        assertNull(shadowOf(app).getNextStartedService());

        // Preference.class matches every row, so the key alone picks the ignore option.
        click(Preference.class, app.getString(R.string.key_permission_projection_ignore));

        assertEquals(app.getString(R.string.toast_projection_ready), ShadowToast.getTextOfLatestToast());
        // This is the first service start recorded since the screen opened.
        final Intent started = shadowOf(app).getNextStartedService();
        assertEquals(OverlayService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void overlayRowOpensItsSettingsOnlyUntilGranted() {
        open();
        click(PermissionOverlayPreference.class, null);
        // The overlay row is expected to have asked for a result rather than simply starting an
        // activity.
        final ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, asked.intent.getAction());
        // The data URI names this app's package, so the settings page opens for this app.
        assertEquals("package:" + app.getPackageName(), asked.intent.getDataString());
        // The request code is the resource id the activity later checks in its result.
        assertEquals(R.id.request_manage_overlay_permission, asked.requestCode);

        // Once the permission is reported granted, the same row is clicked again.
        ShadowSettings.setCanDrawOverlays(true);
        click(PermissionOverlayPreference.class, null);
        // null means the second click started no activity for a result.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
