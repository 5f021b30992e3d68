/*
 * Runs a screenshot end to end from each trigger (a notification tap, a launcher shortcut, the
 * assistant session, and a repeated notification after the consent given at boot) and reads the
 * saved picture back through the media entry of the saved notification. setUp enables the app,
 * skips the projection check, turns on the latest-screenshot notification, makes AsyncTasks run on
 * the calling thread and sets the save folder. tearDown clears the static CaptureState and the
 * overlay, so no test inherits a projection or a window. The helpers follow the order of a
 * capture: nextActivity checks which activity was asked for, consent answers ScreenshotActivity's
 * request, runCapture runs the started ScreenshotService, and saved decodes the file.
 */
package jp.selmelor.silentscreenshot.control;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.service.voice.VoiceInteractionService;
import android.service.voice.VoiceInteractionServiceInfo;
import android.view.View;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVoiceInteractionSession;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

import jp.selmelor.silentscreenshot.R;
import jp.selmelor.silentscreenshot.activity.AssistActivity;
import jp.selmelor.silentscreenshot.activity.PreparationActivity;
import jp.selmelor.silentscreenshot.activity.ScreenshotActivity;
import jp.selmelor.silentscreenshot.activity.ShortcutActivity;
import jp.selmelor.silentscreenshot.notification.NotificationHelper;
import jp.selmelor.silentscreenshot.notification.ScreenshotOverlay;
import jp.selmelor.silentscreenshot.receiver.NotificationReceiver;
import jp.selmelor.silentscreenshot.receiver.PackageReceiver;
import jp.selmelor.silentscreenshot.service.AssistSession;
import jp.selmelor.silentscreenshot.service.RecognizerService;
import jp.selmelor.silentscreenshot.service.ScreenshotService;
import jp.selmelor.silentscreenshot.service.SessionService;
import jp.selmelor.silentscreenshot.state.CaptureState;
import jp.selmelor.stubs.ShadowMediaProjection;
import jp.selmelor.util.AppPreferences;
import jp.selmelor.util.AppUtils;

/** A screenshot from each trigger, through the stand-in's screen, saved and read back. */
@RunWith(RobolectricTestRunner.class)
public class CaptureTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ShadowSettings.setCanDrawOverlays(true);
        AppPreferences.putBoolean(R.string.key_enable, true);
        AppPreferences.putBoolean(R.string.key_permission_projection_ignore, true);
        AppPreferences.putBoolean(R.string.key_notification_screenshot_latest, true);
        // Runs each AsyncTask on the calling thread, so saving finishes within idle().
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Every capture saves to Pictures/Screenshots on external storage.
        put(R.string.key_screenshot_path, Environment.getExternalStorageDirectory() + "/Pictures/Screenshots");
    }

    @After
    public void tearDown() {
        // The static overlay window would outlive the test's window manager.
        ScreenshotOverlay.restore();
        // The capture state is static, so it is reset here, or the next test would start with the
        // consent and projection already in place.
        CaptureState.setProjectionIntent(null);
        CaptureState.setProjection(null);
        CaptureState.setCapturing(false);
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private void put(int key, String value) {
        // commit writes synchronously, so the value is in place before the code under test reads
        // it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString(app.getString(key), value).commit();
    }

    private Intent nextActivity(Class<?> expected) {
        final Intent intent = shadowOf(app).getNextStartedActivity();
        // A null intent, meaning nothing was started, ends in a NullPointerException here.
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The user answers the activity's consent request with "Start now". */
    private static void startNow(Activity activity) {
        final ShadowActivity shadow = shadowOf(activity);
        // Answers the consent request the activity started for a result with RESULT_OK and an
        // empty Intent.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
    }

    /** Starts the ScreenshotActivity that was asked for and gives it the consent. */
    private void consent() {
        startNow(Robolectric.buildActivity(ScreenshotActivity.class, nextActivity(ScreenshotActivity.class)).setup().get());
    }

    /** Runs the capture service that was started and returns the picture it saved. */
    private Bitmap runCapture() {
        Intent service;
        // Skips services started earlier, such as the overlay, until ScreenshotService; if it was
        // never started, the null intent throws.
        do service = shadowOf(app).getNextStartedService();
        while (!service.getComponent().getClassName().equals(ScreenshotService.class.getName()));
        final ScreenshotService running = Robolectric.buildService(ScreenshotService.class, service).create().get();
        // Runs the capture and the saving the service posted to the main looper.
        idle();
        // Once it stopped itself, the system destroys it.
        assertTrue(shadowOf(running).isStoppedBySelf());
        // Called here so that the service's cleanup runs before the picture is read.
        running.onDestroy();
        return saved();
    }

    /** The picture of the saved notification, read back through its media entry. */
    private Bitmap saved() {
        final Notification saved = shadowOf(AppUtils.getNotificationManager()).getNotification(R.id.notification_screenshot);
        // The notification's second action holds a PendingIntent whose saved intent carries the
        // image Uri as the extra "android:screenshot_uri_id".
        final Uri image = Uri.parse(shadowOf(saved.actions[1].actionIntent).getSavedIntent().getStringExtra("android:screenshot_uri_id"));
        // The DATA column gives the file path, which is decoded to check the size and the pixels.
        try (Cursor cursor = app.getContentResolver().query(image, new String[] {MediaStore.Images.Media.DATA}, null, null, null)) {
            cursor.moveToFirst();
            return BitmapFactory.decodeFile(cursor.getString(0));
        }
    }

    private static void assertScreen(Bitmap bitmap) {
        final Point size = new Point();
        // The real size includes the system bars, so the picture must cover the whole display.
        AppUtils.getWindowManager().getDefaultDisplay().getRealSize(size);
        assertEquals(size.x, bitmap.getWidth());
        assertEquals(size.y, bitmap.getHeight());
        // The centre pixel must have the colour that ShadowMediaProjection paints on the screen.
        assertEquals(ShadowMediaProjection.SCREEN_COLOR, bitmap.getPixel(size.x / 2, size.y / 2));
    }

    /** ScreenshotOverlay's window, or null. */
    private static WindowManager.LayoutParams overlay() {
        for (View view : Shadow.<ShadowWindowManagerImpl>extract(AppUtils.getWindowManager()).getViews()) {
            // ScreenshotOverlay's window is a plain View; the exact class check leaves out the
            // other windows' views, which are subclasses.
            if (view.getClass() == View.class) return (WindowManager.LayoutParams) view.getLayoutParams();
        }
        return null;
    }

    @Test
    public void notificationTap() throws Exception {
        AppPreferences.putBoolean(R.string.key_notification_screenshoot, true);
        // With orientation and screen mode set to "3", the overlay becomes landscape and
        // fullscreen, as the two assertions below check.
        put(R.string.key_screenshot_orientation, "3");
        put(R.string.key_screenshot_screenmode, "3");
        NotificationHelper.showScreenshotNotification(null);
        // Sending the content intent stands in for a tap on the notification.
        shadowOf(AppUtils.getNotificationManager()).getNotification(R.id.notification_screenshoot).contentIntent.send();
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, overlay().screenOrientation);
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, overlay().systemUiVisibility & View.SYSTEM_UI_FLAG_FULLSCREEN);
        consent();
        assertScreen(runCapture());
        // After a capture, the capturing flag is cleared and the overlay window is gone.
        assertFalse(CaptureState.getCapturing());
        assertNull(overlay());
    }

    @Test
    public void shortcut() throws Exception {
        // A shortcut delay of "2": at 1900 ms nothing has started, and after 100 ms more, 2000 ms
        // in all, ScreenshotActivity has been asked for.
        put(R.string.key_screenshot_delay_shortcut, "2");
        // ShortcutActivity returns the shortcut in its result, as EXTRA_SHORTCUT_INTENT.
        final Intent shortcut = shadowOf(Robolectric.buildActivity(ShortcutActivity.class).setup().get())
                .getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // A launcher starts it under its own identity.
        assertTrue(app.getPackageManager().getActivityInfo(shortcut.getComponent(), 0).exported);
        Robolectric.buildActivity(AssistActivity.class, shortcut).setup();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        consent();
        assertScreen(runCapture());

        // Once the app is disabled, the same shortcut only shows a toast naming the app.
        AppPreferences.putBoolean(R.string.key_enable, false);
        Robolectric.buildActivity(AssistActivity.class, shortcut).setup();
        assertEquals(app.getString(R.string.toast_unenabled, app.getString(R.string.app_name)), ShadowToast.getTextOfLatestToast());
    }

    private static AssistSession session(SessionService service) {
        // Each call makes a new session and runs its onCreate through the shadow.
        final AssistSession session = (AssistSession) service.onNewSession(new Bundle());
        Shadow.<ShadowVoiceInteractionSession>extract(session).create();
        return session;
    }

    @Test
    public void assistant() throws Exception {
        // The system offers only a service that its own parser takes as assistant.
        final VoiceInteractionServiceInfo info = new VoiceInteractionServiceInfo(app.getPackageManager(), app.getPackageManager()
                .getServiceInfo(new ComponentName(app, VoiceInteractionService.class), PackageManager.GET_META_DATA));
        // The service info parses without error and names the session and recognition services.
        assertNull(info.getParseError());
        assertEquals(SessionService.class.getName(), info.getSessionService());
        assertEquals(RecognizerService.class.getName(), info.getRecognitionService());
        // With this preference on, the session saves the screenshot the system gives it instead of
        // capturing one itself.
        AppPreferences.putBoolean(R.string.key_permission_assist_screenshot, true);
        final SessionService service = Robolectric.buildService(SessionService.class).create().get();
        final AssistSession session = session(service);
        session.onHandleAssist(new Bundle(), null, null);
        // A 64x48 red bitmap; the saved picture keeps its height of 48 and its red pixels, so it
        // is saved as given.
        final Bitmap screen = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
        screen.eraseColor(Color.RED);
        session.onHandleScreenshot(screen);
        idle();
        final Bitmap bitmap = saved();
        assertEquals(48, bitmap.getHeight());
        assertEquals(Color.RED, bitmap.getPixel(10, 10));
        // The session finishes itself once the picture is saved.
        assertTrue(Shadow.<ShadowVoiceInteractionSession>extract(session).isFinishing());

        // Without the system's screenshot the session captures by itself.
        AppPreferences.putBoolean(R.string.key_permission_assist_screenshot, false);
        // A new session, now with the system's screenshot turned off.
        session(service).onHandleAssist(new Bundle(), null, null);
        idle();
        // This session asks for ScreenshotActivity to capture by itself.
        nextActivity(ScreenshotActivity.class);
    }

    @Test
    public void fastCaptureKeepsTheConsent() {
        // The boot broadcast makes the receiver ask for PreparationActivity, which collects the
        // consent in advance.
        new PackageReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        final ActivityController<PreparationActivity> preparation = Robolectric.buildActivity(PreparationActivity.class, nextActivity(PreparationActivity.class)).setup();
        // The consent screen is in front for two seconds before "Start now".
        preparation.windowFocusChanged(false);
        // Two seconds without window focus do not finish the activity, so the user can still
        // answer.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(preparation.get().isFinishing());
        startNow(preparation.get());
        // Clears what was started so far, so the loop sees only what the notification receiver
        // starts.
        shadowOf(app).clearNextStartedActivities();
        // Two rounds: the consent given once at boot must still serve the second capture.
        for (int i = 0; i < 2; i++) {
            new NotificationReceiver().onReceive(app, new Intent());
            idle();
            // No activity is started, so no new consent is asked for; the kept one is used.
            assertNull(shadowOf(app).getNextStartedActivity());
            assertScreen(runCapture());
        }
    }
}
