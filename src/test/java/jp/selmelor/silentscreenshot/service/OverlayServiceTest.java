/*
 * Runs OverlayService through Robolectric's service controller and inspects the windows held by
 * the shadow WindowManager. The floating button is the OverlayImageButton among them, and any
 * other window is the probe the fullscreen test drives. Each test sets preferences first. start
 * then creates the service, and command or broadcast feed it intents, each helper idling the main
 * looper so that posted work runs before the assertions. tearDown sends the screenshot broadcast,
 * destroys the service and restores the SDK level that one test overwrites.
 */
package jp.selmelor.silentscreenshot.service;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import jp.selmelor.display.DisplayInfo;
import jp.selmelor.preference.pojo.Layout;
import jp.selmelor.preference.store.LayoutPreference;
import jp.selmelor.silentscreenshot.R;
import jp.selmelor.silentscreenshot.activity.ScreenshotActivity;
import jp.selmelor.silentscreenshot.control.ServiceController;
import jp.selmelor.silentscreenshot.notification.OverlayWindow;
import jp.selmelor.silentscreenshot.widget.OverlayImageButton;
import jp.selmelor.util.AppUtils;

/** The floating button of OverlayService: tap, drag and each hide rule; and its screenshot notification. */
@RunWith(RobolectricTestRunner.class)
public class OverlayServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The SDK level at construction, put back in tearDown because the keyguard test overwrites
     * Build.VERSION.SDK_INT by reflection.
     */
    private final int sdk = Build.VERSION.SDK_INT;
    /**
     * Fully qualified because the app's own ServiceController is imported under the same simple
     * name.
     */
    private org.robolectric.android.controller.ServiceController<OverlayService> service;

    @Before
    public void setUp() {
        ShadowSettings.setCanDrawOverlays(true);
        // The floating button is enabled in every test; other preferences are added per test
        // before start.
        put(R.string.key_overlay_enable, true);
    }

    @After
    public void tearDown() {
        // The static windows would outlive the test.
        ServiceController.sendScreenshotBroadcast();
        // Null after the fullscreen test destroys the service itself, which avoids a second
        // destroy.
        if (service != null) service.destroy();
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
    }

    private void put(int key, boolean value) {
        // commit writes synchronously, so the value is in place before the service is created or
        // sent a command.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(key), value).commit();
    }

    private void start() {
        // Only onCreate runs here; onStartCommand runs only through command.
        service = Robolectric.buildService(OverlayService.class).create();
        idle();
    }

    private void command(String action) {
        // Flags 0 and start id 1 on every command; the action is the app's prefix plus the given
        // name.
        service.withIntent(new Intent("jp.selmelor.intent.action." + action)).startCommand(0, 1);
        idle();
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        idle();
    }

    private void idle() {
        shadowOf(getMainLooper()).idle();
    }

    /** The button, or else another window (FullscreenObserver's probe). */
    private View window(boolean button) {
        final ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // Comparing the instanceof result with the flag picks the first view of the wanted kind:
        // the button when true, any other window when false, and null when there is none.
        for (View view : windows.getViews()) if (view instanceof OverlayImageButton == button) return view;
        return null;
    }

    private OverlayImageButton button() {
        return (OverlayImageButton) window(true);
    }

    @Test
    public void tapHidesTheButtonAndCapturesAfterTheOverlayDelay() {
        // The delay is stored as a string; "2" matches the two seconds idled below.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.key_screenshot_delay_overlay), "2").commit();
        start();
        button().performClick();
        idle();
        // A refresh during the delay still leaves the button hidden.
        command("SERVICE_REFRESH");
        assertNull(button());
        // Nothing has been captured before the delay has run out.
        assertNull(shadowOf(app).getNextStartedActivity());
        // idleFor advances the looper's clock two seconds, which runs the delayed capture.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ScreenshotActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The screenshot broadcast ends the capture, and the button comes back.
        ServiceController.sendScreenshotBroadcast();
        idle();
        assertNotNull(button());
    }

    @Test
    public void longPressDragMovesAndSavesThePlaceAsPercentages() {
        put(R.string.key_overlay_drag_enable, true);
        start();
        final OverlayImageButton button = button();
        final Point screen = DisplayInfo.getScreenSize();
        final int bar = DisplayInfo.getStatusBarHeight(), size = button.getWidth();

        final long down = SystemClock.uptimeMillis();
        // The touch lands on the button's horizontal centre, taken from the static layout
        // parameters, 5 px below the status bar.
        button.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, OverlayWindow.layoutParams.x + size / 2f, bar + 5, 0));
        // Holding one second makes the press a long press before the move, whose event time is
        // 1100 ms after the down.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // 25% across, 50% down (+0.5 px for float rounding).
        final float x = size / 2f + (screen.x - size) / 4f + 0.5f, y = bar + size / 2f + (screen.y - bar - size) / 2f + 0.5f;
        // With a 480 px wide screen and an 80 px button, x = 40 + 100 + 0.5 = 140.5, which puts
        // the button's left edge at 100, or 25% of the 400 px it can travel. y does the same with
        // half the height left below the status bar.
        button.dispatchTouchEvent(MotionEvent.obtain(down, down + 1100, MotionEvent.ACTION_MOVE, x, y, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(down, down + 1100, MotionEvent.ACTION_UP, x, y, 0));

        // Reads back the place the drag stored in the layout preference, as percentages.
        final Layout saved = new LayoutPreference().getLayout();
        assertEquals(25, saved.getX());
        assertEquals(50, saved.getY());
        // Converting back to pixels uses integer division, so (480 − 80) × 25 / 100 gives 100.
        assertEquals((screen.x - size) * 25 / 100, OverlayWindow.layoutParams.x);
    }

    @Test
    public void screenshotNotificationGoesOnRefreshOnceTurnedOff() {
        put(R.string.key_enable, true);
        put(R.string.key_permission_projection_ignore, true);
        // The screenshot notification needs the app enabled and the projection permission ignored
        // as well as its own switch.
        put(R.string.key_notification_screenshoot, true);
        start();
        assertNotNull(shadowOf(AppUtils.getNotificationManager()).getNotification(R.id.notification_screenshoot));
        put(R.string.key_notification_screenshoot, false);
        command("SERVICE_REFRESH");
        // Turning the switch off takes effect only when a refresh arrives.
        assertNull(shadowOf(AppUtils.getNotificationManager()).getNotification(R.id.notification_screenshoot));
    }

    @Test
    public void pauseHidesTheButtonUntilResume() {
        start();
        command("SERVICE_PAUSE");
        assertNull(button());
        command("SERVICE_RESUME");
        assertNotNull(button());
    }

    @Test
    public void fullscreenAppHidesTheButton() {
        put(R.string.key_overlay_hide_fullscreen, true);
        start();
        // The probe window exists because the hide-fullscreen preference is on.
        final View probe = window(false);
        // Feeding the probe the fullscreen flag hides the button, and flag 0 brings it back.
        probe.dispatchSystemUiVisibilityChanged(View.SYSTEM_UI_FLAG_FULLSCREEN);
        assertNull(button());
        probe.dispatchSystemUiVisibilityChanged(0);
        assertNotNull(button());

        service.destroy();
        service = null;
        // Destroying the service also removes the probe window.
        assertNull(window(false));
    }

    @Test
    public void callHidesTheButtonWhileRinging() {
        put(R.string.key_overlay_hide_call, true);
        start();
        final TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // No idle follows, so the button must already be gone when setCallState returns.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertNull(button());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertNotNull(button());
    }

    @Test
    public void lockedKeyguardHidesTheButtonBelowAndroidO() {
        put(R.string.key_overlay_hide_keyguard, true);
        start();
        final KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);
        // The keyguard is locked before the SDK level is lowered and the screen-on broadcast is
        // sent.
        shadowOf(keyguard).setKeyguardLocked(true);
        // Before O only: from O on the system hides overlays there.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        // SCREEN_ON with a locked keyguard hides the button, and USER_PRESENT after unlocking
        // shows it again.
        broadcast(Intent.ACTION_SCREEN_ON);
        assertNull(button());
        shadowOf(keyguard).setKeyguardLocked(false);
        broadcast(Intent.ACTION_USER_PRESENT);
        assertNotNull(button());
    }
}
