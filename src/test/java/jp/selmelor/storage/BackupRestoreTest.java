/*
 * Opens MainActivity on ManagementPreferenceFragment and works the backup, restore, sync and reset
 * preferences by their positions on its screen. It either calls their chooser callbacks directly
 * or clicks through the dialogs they show. Each test starts with the overlay-hide preference set
 * true, changes it, then checks that a restore or reset gives the expected value and toast. Zips
 * go into the activity's cache directory and carry the package name as their comment, and one
 * carrying another name is refused. The sync test drives SyncBackupAgent's backup and restore
 * through Robolectric's backup shadows.
 */
package jp.selmelor.storage;

import android.app.Activity;
import android.app.backup.BackupDataOutput;
import android.app.backup.BackupManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.BackupAgentController;
import org.robolectric.shadows.BackupDataEntity;
import org.robolectric.shadows.BackupDataInputBuilder;
import org.robolectric.shadows.BackupDataOutputFactory;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBackupDataOutput;
import org.robolectric.shadows.ShadowBackupManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Collections;

import jp.selmelor.R;
import jp.selmelor.fragment.ManagementPreferenceFragment;
import jp.selmelor.preference.ManagementBackupPreference;
import jp.selmelor.preference.ManagementRestorePreference;
import jp.selmelor.preference.ManagementSyncPreference;
import jp.selmelor.silentscreenshot.activity.MainActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The management screen's backup, restore, reset and sync, in the settings activity showing it.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    /**
     * Positions of the preferences on the management screen; position 3 is not used here.
     */
    private static final int BACKUP = 0, RESTORE = 1, SYNC = 2, RESET = 4;

    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private PreferenceScreen screen;
    private SharedPreferences settings;
    private String key;

    @Before
    public void setUp() {
        // EXTRA_SHOW_FRAGMENT opens the activity straight on the management fragment.
        final Intent intent = new Intent().putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT,
                ManagementPreferenceFragment.class.getName());
        // setup moves the activity through creation to resumed, so the fragment and its screen
        // exist.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = controller.get();
        // The management fragment is the first fragment the activity's manager holds.
        screen = ((ManagementPreferenceFragment) activity.getFragmentManager().getFragments().get(0))
                .getPreferenceScreen();
        settings = PreferenceManager.getDefaultSharedPreferences(activity);
        key = activity.getString(R.string.key_overlay_hide);
        // The known value each test expects a restore to bring back.
        settings.edit().putBoolean(key, true).commit();
    }

    private Preference preference(int position) {
        return screen.getPreference(position);
    }

    /** Backs up into a new folder through the folder chooser's answer; returns the zip. */
    private File backupToFolder() {
        final File folder = new File(activity.getCacheDir(), "chosen");
        // A fresh folder, so the backup zip is the only file in it.
        folder.mkdirs();
        ((ManagementBackupPreference) preference(BACKUP)).onChosen(folder);
        // Takes that only file as the zip.
        final File zip = folder.listFiles()[0];
        assertEquals(activity.getString(R.string.toast_save_path, zip.getPath()), ShadowToast.getTextOfLatestToast());
        return zip;
    }

    @Test
    public void backupToFolderThenRestoreFromFileBringsSettingsAndTranslationsBack() {
        // A translation store named after the package and locale, which backup and restore carry
        // along with the settings.
        final SharedPreferences translation = activity.getSharedPreferences(
                "localization_" + activity.getPackageName() + "_ja_JP", Activity.MODE_PRIVATE);
        translation.edit().putString("app_name", "Mine").commit();
        final File zip = backupToFolder();
        // The zip's comment is the package name.
        assertEquals(activity.getPackageName(), ZipUtils.readZipComment(zip));

        // Changes after the backup: the added key must vanish, so restore replaces the settings
        // instead of merging.
        settings.edit().putBoolean(key, false).putInt("added", 1).commit();
        translation.edit().putString("app_name", "Changed").commit();
        ((ManagementRestorePreference) preference(RESTORE)).onChosen(zip);

        assertTrue(settings.getBoolean(key, false));
        assertFalse(settings.contains("added"));
        assertEquals("Mine", translation.getString("app_name", null));
        assertEquals(activity.getString(R.string.toast_restore_completed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareHandsOnAReadableZipOfTheSettings() {
        // The second method shares the zip.
        screen.onItemClick(null, null, BACKUP, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The started activity carries the send intent inside EXTRA_INTENT, the way a chooser
        // intent does.
        final Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The send intent grants read access to its stream URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        final File copy = new File(activity.getCacheDir(), "shared.zip");
        // Copying through the shared URI shows the zip can be read, and the copy is then restored.
        assertTrue(FileHelper.copyUriToFile(activity, (Uri) send.getParcelableExtra(Intent.EXTRA_STREAM), copy.getPath()));

        settings.edit().putBoolean(key, false).commit();
        ((ManagementRestorePreference) preference(RESTORE)).onChosen(copy);
        assertTrue(settings.getBoolean(key, false));
    }

    @Test
    public void restoreThroughThePickerUri() {
        final File zip = backupToFolder();
        settings.edit().putBoolean(key, false).commit();

        // The second method opens the system picker; its answer comes back to the activity.
        screen.onItemClick(null, null, RESTORE, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        // The picker request is taken from the activity's queue of activities started for a
        // result.
        final Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // Answers the picker with the zip's file URI, as the system would, which triggers the
        // restore.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(zip)));

        assertTrue(settings.getBoolean(key, false));
        assertEquals(activity.getString(R.string.toast_restore_completed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void foreignZipIsRefused() {
        // The app's default shared-preferences file, zipped below under another package's name.
        final File prefs = new File(activity.getApplicationInfo().dataDir,
                "shared_prefs/" + activity.getPackageName() + "_preferences.xml");
        final File zip = new File(activity.getCacheDir(), "other.zip");
        ZipUtils.zipFiles(Collections.singletonList(prefs), zip, "com.example.other");
        settings.edit().putBoolean(key, false).commit();

        ((ManagementRestorePreference) preference(RESTORE)).onChosen(zip);

        // The value stays false, so nothing was restored from the foreign zip.
        assertFalse(settings.getBoolean(key, false));
        assertEquals(activity.getString(R.string.toast_restore_error), ShadowToast.getTextOfLatestToast());
        // A comment shorter than the end record's signature is read too.
        ZipUtils.zipFiles(Collections.singletonList(prefs), zip, "ab");
        assertEquals("ab", ZipUtils.readZipComment(zip));
    }

    @Test
    public void resetClearsAfterConfirmation() {
        // Clicking reset only shows a confirmation; the key is still there until the positive
        // button is pressed.
        screen.onItemClick(null, null, RESET, 0);
        assertTrue(settings.contains(key));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The reset runs from the main looper after the click, so it is idled before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(settings.contains(key));
        assertEquals(activity.getString(R.string.toast_reset_completed), ShadowToast.getTextOfLatestToast());
        // As on a fresh install, the floating button is on in its default colour.
        assertTrue(settings.getBoolean(activity.getString(R.string.key_overlay_enable), false));
        // The overlay colour is written back as its default resource colour.
        assertEquals(activity.getColor(R.color.overlay_design_color_default), settings.getInt(activity.getString(R.string.key_overlay_design_color), 0));
    }

    @Test
    public void settingsChangesAskForASyncWhoseAgentRestoresThem() throws Exception {
        final ShadowBackupManager service = shadowOf(new BackupManager(activity));
        final int asked = service.getDataChangedCount();
        settings.edit().putBoolean(activity.getString(R.string.key_enable), true).commit();
        // Each committed settings change asks the BackupManager for one more backup.
        assertEquals(asked + 1, service.getDataChangedCount());

        final ManagementSyncPreference sync = (ManagementSyncPreference) preference(SYNC);
        // Before any backup has run, the summary is the "none" text.
        assertEquals(activity.getString(R.string.pref_management_sync_summary_none), sync.getSummary());

        final SyncBackupAgent agent = BackupAgentController.of(new SyncBackupAgent()).create().get();
        final File state = new File(activity.getCacheDir(), "state");
        state.createNewFile();
        // The same empty state file serves as both the old and the new backup state.
        final ParcelFileDescriptor fd = ParcelFileDescriptor.open(state, ParcelFileDescriptor.MODE_READ_WRITE);
        final BackupDataOutput output = BackupDataOutputFactory.newInstance();
        agent.onBackup(fd, output, fd);
        // Pausing and resuming the activity refreshes the sync summary after the backup.
        controller.pause().resume();
        // Formatting the update summary with an empty argument gives its fixed text, so the
        // filled-in value is not compared.
        final String prefix = activity.getString(R.string.pref_management_sync_summary_update, "");
        assertTrue(sync.getSummary().toString().startsWith(prefix));

        // The system hands the entity back on a restore: the running app sees the value at once.
        final BackupDataEntity entity = ((ShadowBackupDataOutput) Shadow.extract(output)).getEntities().get(0);
        // The change after the backup is the value the restore must undo.
        settings.edit().putBoolean(key, false).commit();
        // Restores from the entity the backup wrote, with app version 1 and the same state file.
        agent.onRestore(BackupDataInputBuilder.newBuilder().addEntity(entity).build(), 1, fd);
        assertTrue(settings.getBoolean(key, false));
    }
}
