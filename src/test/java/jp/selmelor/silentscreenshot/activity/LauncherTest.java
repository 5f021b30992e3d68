/*
 * Checks that the package's launch intent names MainActivity and that the activity's header list
 * shows exactly eight titles, in a fixed order. Each header's title is resolved against the
 * activity's resources and compared, as a list, with the strings of the expected ids.
 */
package jp.selmelor.silentscreenshot.activity;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceActivity.Header;
import android.widget.ListAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import jp.selmelor.silentscreenshot.R;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @Test
    public void launcherOpensSettingsWithTheirHeaders() {
        final Application app = RuntimeEnvironment.getApplication();
        final Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Compares class names, because the launch intent names its component by string.
        assertEquals(MainActivity.class.getName(), launcher.getComponent().getClassName());

        final MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        final ListAdapter adapter = activity.getListAdapter();
        final List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Header.getTitle resolves the title resource through the given Resources, so the
            // comparison is made on the shown text.
            titles.add(((Header) adapter.getItem(i)).getTitle(activity.getResources()).toString());
        }
        final List<String> expected = new ArrayList<>();
        for (int id : new int[] {R.string.pref_header_screenshot, R.string.pref_header_overlay,
                R.string.pref_header_sensor, R.string.pref_header_notification, R.string.pref_header_permission,
                R.string.pref_header_appearance, R.string.pref_header_management, R.string.pref_header_information}) {
            expected.add(app.getString(id));
        }
        // List equality checks order and length together: a missing, extra or moved header fails.
        assertEquals(expected, titles);
    }
}
