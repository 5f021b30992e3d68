/*
 * Opens MainActivity's preference headers as a click would and inspects the fragment that is then
 * shown: the types and summaries of the screenshot preferences, the appearance keys, both ways of
 * picking the save folder, the link between format and quality, the theme change and a list's help
 * button. open keeps the controller and the fragment in fields that the helpers read, so find,
 * stored and pickMethod act on the screen opened last. Preferences are looked up by their key
 * strings, and stored values are read from the default SharedPreferences.
 */
package jp.selmelor.silentscreenshot.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity.Header;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import jp.selmelor.preference.ListPreference;
import jp.selmelor.silentscreenshot.R;
import jp.selmelor.silentscreenshot.preference.DelayPreference;
import jp.selmelor.silentscreenshot.preference.FormatPreference;
import jp.selmelor.silentscreenshot.preference.PathPickerPreference;
import jp.selmelor.silentscreenshot.preference.QualityPreference;
import jp.selmelor.util.resource.ResourceIds;

/**
 * The screenshot and appearance screens, opened as the user does: a header of MainActivity switches
 * to that header's fragment.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    private ActivityController<MainActivity> controller;
    private PreferenceFragment fragment;

    private MainActivity open(int headerTitle) {
        // Each call builds a new activity and replaces both fields.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = controller.get();
        final ListAdapter headers = main.getListAdapter();
        for (int i = 0; i < headers.getCount(); i++) {
            // Headers are matched by titleRes; if none matches, nothing is clicked and fragmentOf
            // fails.
            if (((Header) headers.getItem(i)).titleRes == headerTitle) main.onHeaderClick((Header) headers.getItem(i), i);
        }
        // Runs the fragment transaction the header click queued, so the fragment is attached
        // before it is looked up.
        main.getFragmentManager().executePendingTransactions();
        fragment = fragmentOf(main);
        return main;
    }

    private static PreferenceFragment fragmentOf(Activity activity) {
        for (Fragment f : activity.getFragmentManager().getFragments()) {
            // Returns the first PreferenceFragment the manager lists.
            if (f instanceof PreferenceFragment) return (PreferenceFragment) f;
        }
        throw new AssertionError("no preference fragment shown");
    }

    private Preference find(int keyRes) {
        return fragment.findPreference(controller.get().getString(keyRes));
    }

    private String stored(int keyRes) {
        // Returns null when nothing is stored under the key.
        return PreferenceManager.getDefaultSharedPreferences(controller.get())
                .getString(controller.get().getString(keyRes), null);
    }

    /** Opens the folder preference's method dialog and picks the method of that index. */
    private PathPickerPreference pickMethod(int method) {
        final PathPickerPreference path = (PathPickerPreference) find(R.string.key_screenshot_path);
        // Clicking the folder preference opens the dialog of pick methods; in the tests, index 0
        // is the in-app chooser and index 1 the document tree picker.
        path.performClick(fragment.getPreferenceScreen());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(method);
        return path;
    }

    @Test
    public void headersOpenTheScreenshotAndAppearanceScreensWithTheirPreferences() {
        final MainActivity screenshots = open(R.string.pref_header_screenshot);
        assertTrue(find(R.string.key_screenshot_path) instanceof PathPickerPreference);
        assertTrue(find(R.string.key_screenshot_format) instanceof FormatPreference);
        for (int key : new int[] {R.string.key_screenshot_deletion, R.string.key_screenshot_orientation,
                R.string.key_screenshot_screenmode}) {
            assertTrue(find(key) instanceof ListPreference);
        }
        assertNotNull(find(R.string.key_screenshot_speeding_up));
        // The values show with their units.
        assertEquals("100%", find(R.string.key_screenshot_quality).getSummary().toString());
        for (int key : new int[] {R.string.key_screenshot_delay_notification, R.string.key_screenshot_delay_overlay,
                R.string.key_screenshot_delay_sensor, R.string.key_screenshot_delay_shortcut,
                R.string.key_screenshot_delay_assist}) {
            assertTrue(find(key) instanceof DelayPreference);
            // Each delay shows its number followed by the second unit string, so an unchanged
            // delay shows 0 with that unit.
            assertEquals("0" + screenshots.getString(R.string.second), find(key).getSummary().toString());
        }

        open(R.string.pref_header_appearance);
        for (int key : new int[] {R.string.key_appearance_theme, R.string.key_appearance_actionbar,
                R.string.key_appearance_statusbar, R.string.key_appearance_navigationbar,
                R.string.key_appearance_background}) {
            assertNotNull(find(key));
        }
    }

    @Test
    public void folderFromTheInAppChooserIsAskedPermissionForSavedAndShown() {
        final MainActivity activity = open(R.string.pref_header_screenshot);
        final File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        final File shots = new File(pictures, "Shots");
        // The folder must exist on disk to be listed in the chooser.
        shots.mkdirs();

        final PathPickerPreference path = pickMethod(0);
        // Storage may not be written yet: the chooser stays closed and the permission is asked
        // for under the preference's key; the granted result reaches the screen through the activity.
        final ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Before it lists any folder, the chooser asks for write access to storage.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The test hands the granted result to the activity as the system would; the screen then
        // opens the chooser.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});

        final AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        final ListView list = (ListView) chooser.findViewById(android.R.id.list);
        int position = 0;
        while (!"Shots/".equals(list.getAdapter().getItem(position))) position++;
        list.performItemClick(null, position, 0);
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // The full path is stored, not just the folder name, and the summary shows the same path.
        assertEquals(shots.getPath(), stored(R.string.key_screenshot_path));
        assertEquals(shots.getPath(), path.getSummary());
    }

    @Test
    public void folderFromTheDocumentTreePickerIsSavedAndShown() {
        final MainActivity activity = open(R.string.pref_header_screenshot);
        final PathPickerPreference path = pickMethod(1);

        // Method 1 starts the system's folder picker for a result from the activity.
        final ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.intent.getAction());
        final Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3APictures");
        // Answers the picker with RESULT_OK and the tree Uri as data, as a user choosing Pictures
        // would.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(tree));

        // A picked tree is stored and shown as its Uri string rather than a file path.
        assertEquals(tree.toString(), stored(R.string.key_screenshot_path));
        assertEquals(tree.toString(), path.getSummary());
    }

    @Test
    public void pngFormatDisablesQuality() {
        open(R.string.pref_header_screenshot);
        final FormatPreference format = (FormatPreference) find(R.string.key_screenshot_format);
        final QualityPreference quality = (QualityPreference) find(R.string.key_screenshot_quality);
        // Disabled before any change, so the default format is one that takes no quality.
        assertFalse(quality.isEnabled());
        format.setValue("JPEG");
        // JPEG turns quality on, and going back to PNG turns it off again.
        assertTrue(quality.isEnabled());
        format.setValue("PNG");
        assertFalse(quality.isEnabled());
    }

    @Test
    public void themeChangeRecreatesTheScreenDark() {
        final MainActivity before = open(R.string.pref_header_appearance);
        ((ListPreference) find(R.string.key_appearance_theme)).setValue("dark");
        // Runs the recreation that the theme change posted.
        shadowOf(Looper.getMainLooper()).idle();

        // After the recreation, the controller returns the new activity instance.
        final MainActivity after = controller.get();
        assertNotSame(before, after);
        final TypedValue light = new TypedValue();
        after.getTheme().resolveAttribute(android.R.attr.isLightTheme, light, true);
        // isLightTheme resolves to 0, false, so the recreated activity uses a dark theme.
        assertEquals(0, light.data);
    }

    @Test
    public void listHelpButtonOpensItsHelp() {
        final MainActivity activity = open(R.string.pref_header_screenshot);
        final ListPreference deletion = (ListPreference) find(R.string.key_screenshot_deletion);
        deletion.performClick(fragment.getPreferenceScreen());

        // The dialog's title area is found by the id ResourceIds resolves, and its last child is
        // clicked as the help button.
        final ViewGroup title = (ViewGroup) deletion.getDialog().findViewById(ResourceIds.getId(ResourceIds.Name.title_template));
        title.getChildAt(title.getChildCount() - 1).performClick();

        final ShadowAlertDialog help = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(activity.getString(R.string.dialog_help_title), help.getTitle().toString());
        // The help dialog shows the preference's title as its message.
        assertEquals(activity.getString(R.string.pref_screenshot_deletion_title), help.getMessage().toString());
    }
}
