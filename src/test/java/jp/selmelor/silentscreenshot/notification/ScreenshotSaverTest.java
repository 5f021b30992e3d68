/*
 * Checks ScreenshotSaver's rules on a 60 by 200 bitmap, with its background work run at once on
 * the calling thread. save starts a save, checks that the callback ran and that the notification
 * carries the saved title, and returns the intent behind the notification's second action. path
 * turns that intent's media URI into a file path through MediaStore, and delete sends the action
 * and expects the notification to disappear. The tests cover removing the saved file, JPEG
 * quality, cutting the system bars, saving into a document tree, and the failure notification when
 * the folder cannot be made.
 */
package jp.selmelor.silentscreenshot.notification;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.provider.DocumentFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import jp.selmelor.display.DisplayInfo;
import jp.selmelor.silentscreenshot.R;
import jp.selmelor.stubs.StubDocumentsProvider;
import jp.selmelor.util.AppPreferences;
import jp.selmelor.util.AppUtils;

/** ScreenshotSaver's rules, and DeleteReceiver taking a saved picture away again. */
@RunWith(RobolectricTestRunner.class)
public class ScreenshotSaverTest {

    /**
     * The test application; its content resolver answers the MediaStore and document queries.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The shadow of the app's notification manager, where the screenshot notification is looked up
     * by id.
     */
    private final ShadowNotificationManager notifications = shadowOf(AppUtils.getNotificationManager());
    /**
     * 60 pixels wide and 200 high; barsAreCut relies on the 200 rows.
     */
    private final Bitmap screen = Bitmap.createBitmap(60, 200, Bitmap.Config.ARGB_8888);
    /**
     * Set by the completion callback and cleared by save before each run.
     */
    private boolean done;

    @Before
    public void setUp() {
        // Running the executor's tasks inline makes save finish its work before it returns, so
        // done can be checked right away.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Saves default to a Pictures folder on external storage unless a test overrides the path.
        put(R.string.key_screenshot_path, Environment.getExternalStorageDirectory() + "/Pictures");
        AppPreferences.putBoolean(R.string.key_notification_screenshot_latest, true);
        // Solid blue everywhere unless a test repaints it.
        screen.eraseColor(Color.BLUE);
    }

    private void put(int key, String value) {
        // commit writes synchronously, so the saver reads the new value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(key), value).commit();
    }

    private Notification notification() {
        return notifications.getNotification(R.id.notification_screenshot);
    }

    /** Saves the screen; returns the intent of the saved notification's delete action. */
    private Intent save() {
        done = false;
        new ScreenshotSaver(app).save(() -> done = true, false, false, screen);
        // The callback ran because the background work was run inline.
        assertTrue(done);
        assertEquals(app.getString(R.string.screenshot_saved_title), shadowOf(notification()).getContentTitle());
        // getSavedIntent gives the intent the PendingIntent of action 1 was built from, which is
        // the delete action.
        return shadowOf(notification().actions[1].actionIntent).getSavedIntent();
    }

    private String path(Intent delete) {
        // The media URI comes from the delete intent, so path can be called after the picture is
        // deleted too.
        final Uri image = Uri.parse(delete.getStringExtra("android:screenshot_uri_id"));
        try (Cursor cursor = app.getContentResolver().query(image, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            // When the media row has been removed the cursor is empty and the result is null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    private void delete() throws Exception {
        // The delete action is sent as if tapped, and running the looper lets its receiver run.
        notification().actions[1].actionIntent.send();
        shadowOf(getMainLooper()).idle();
        assertNull(notification());
    }

    @Test
    public void deleteFromTheSavedNotification() throws Exception {
        final Intent intent = save();
        final File file = new File(path(intent));
        assertTrue(file.exists());
        delete();
        // Deleting removes both the file on disk and its MediaStore row.
        assertFalse(file.exists());
        assertNull(path(intent));
    }

    @Test
    public void formatAndQuality() throws Exception {
        // Format and quality are stored as strings, the same as the other preferences put writes.
        put(R.string.key_screenshot_format, "JPEG");
        put(R.string.key_screenshot_quality, "30");
        final String path = path(save());
        assertTrue(path.endsWith(".jpg"));
        final ByteArrayOutputStream expected = new ByteArrayOutputStream();
        screen.compress(Bitmap.CompressFormat.JPEG, 30, expected);
        // The bytes match a JPEG compressed at quality 30 from the same uncut bitmap.
        assertArrayEquals(expected.toByteArray(), Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void barsAreCut() {
        // The status bar height in pixels; rows above it are painted red.
        final int status = DisplayInfo.getStatusBarHeight();
        // The navigation bar height from the platform's dimension resource; that many bottom rows
        // are painted green.
        final int navigation = Resources.getSystem().getDimensionPixelSize(
                Resources.getSystem().getIdentifier("navigation_bar_height", "dimen", "android"));
        for (int y = 0; y < 200; y++) {
            // For example, with a status bar of 24 and a navigation bar of 48, rows 0 to 23 are
            // red, rows 152 to 199 are green and the rest are blue.
            for (int x = 0; x < 60; x++) screen.setPixel(x, y, y < status ? Color.RED : y >= 200 - navigation ? Color.GREEN : Color.BLUE);
        }
        // Setting "1" cuts only the status bar: in the example the height is 176, the top row is
        // blue and the bottom row is still green.
        put(R.string.key_screenshot_deletion, "1");
        Bitmap saved = BitmapFactory.decodeFile(path(save()));
        assertEquals(200 - status, saved.getHeight());
        assertEquals(Color.BLUE, saved.getPixel(0, 0));
        assertEquals(Color.GREEN, saved.getPixel(0, saved.getHeight() - 1));
        // Setting "3" cuts both bars: in the example the height is 200 minus 24 minus 48, which is
        // 128, and the bottom row is blue.
        put(R.string.key_screenshot_deletion, "3");
        saved = BitmapFactory.decodeFile(path(save()));
        assertEquals(200 - status - navigation, saved.getHeight());
        assertEquals(Color.BLUE, saved.getPixel(0, saved.getHeight() - 1));
    }

    @Test
    public void documentTree() throws Exception {
        // The stub documents provider is registered under its authority so the tree URI below
        // resolves.
        Robolectric.setupContentProvider(StubDocumentsProvider.class, StubDocumentsProvider.AUTHORITY);
        // A tree URI as the path makes the saver write through the document provider.
        put(R.string.key_screenshot_path, "content://" + StubDocumentsProvider.AUTHORITY + "/tree/primary%3APictures%2FTree");
        final Intent intent = save();
        // Document saves carry a document URI extra and no MediaStore URI.
        assertNull(intent.getStringExtra("android:screenshot_uri_id"));
        final Uri document = Uri.parse(intent.getStringExtra("android:document_uri_id"));
        try (InputStream in = app.getContentResolver().openInputStream(document)) {
            // A height of 200 shows the picture was stored uncut.
            assertEquals(200, BitmapFactory.decodeStream(in).getHeight());
        }
        delete();
        // Deleting removes the document itself.
        assertFalse(DocumentFile.fromSingleUri(app, document).exists());
    }

    @Test
    public void failureIsNotified() throws Exception {
        // A plain file stands where a folder is needed, so the Pictures directory cannot be
        // created under it.
        final File blocker = new File(app.getFilesDir(), "blocker");
        blocker.createNewFile();
        put(R.string.key_screenshot_path, blocker + "/Pictures");
        // The callback still runs when saving fails.
        new ScreenshotSaver(app).save(() -> done = true, false, false, screen);
        assertTrue(done);
        // The failure shows the failed title under the same notification id.
        assertEquals(app.getString(R.string.screenshot_failed_title), shadowOf(notification()).getContentTitle());
    }
}
