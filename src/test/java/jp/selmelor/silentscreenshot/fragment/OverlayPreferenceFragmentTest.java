/*
 * Drives the floating button's settings fragment, hosted in MainActivity, through clicks, dialog
 * widgets and the services it reaches. open stores the fragment in screen and click looks up
 * preferences on it, so every test must call open before click. One test checks that the enable
 * switch stops OverlayService and then starts it again. Another moves the layout dialog's seek
 * bars, checks that OverlayWindow's static layout parameters follow as a live preview, and reads
 * the saved values back from a fresh LayoutPreference. A third replays the screen's start intents
 * into a created service and then checks the button's tint and its removal on a ringing call.
 * tearDown resets OverlayWindow's static state between tests.
 */
package jp.selmelor.silentscreenshot.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.Collections;

import jp.selmelor.display.DisplayInfo;
import jp.selmelor.preference.store.LayoutPreference;
import jp.selmelor.silentscreenshot.R;
import jp.selmelor.silentscreenshot.activity.MainActivity;
import jp.selmelor.silentscreenshot.notification.OverlayWindow;
import jp.selmelor.silentscreenshot.service.OverlayService;
import jp.selmelor.silentscreenshot.widget.OverlayImageButton;
import jp.selmelor.util.AppPreferences;

/** The floating button's settings screen, opened from the settings activity. */
@RunWith(RobolectricTestRunner.class)
public class OverlayPreferenceFragmentTest {

    /**
     * The test application; its shadow records the service starts and stops the screen causes.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The fragment open finds; it stays null if no OverlayPreferenceFragment is attached.
     */
    private OverlayPreferenceFragment screen;

    @After
    public void tearDown() {
        // OverlayWindow is driven through static calls, so its paused flag and any shown overlay
        // would otherwise carry into the next test.
        OverlayWindow.setPaused(false);
        OverlayWindow.hideOverlay();
    }

    private void open() {
        final Intent intent = new Intent(app, MainActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, OverlayPreferenceFragment.class.getName());
        // All attached fragments are checked, and the last OverlayPreferenceFragment among them is
        // kept.
        for (Fragment fragment : Robolectric.buildActivity(MainActivity.class, intent).setup().get().getFragmentManager().getFragments()) {
            if (fragment instanceof OverlayPreferenceFragment) screen = (OverlayPreferenceFragment) fragment;
        }
    }

    /** Clicks a preference; returns the dialog it opens. */
    private AlertDialog click(int key) {
        final Preference preference = screen.findPreference(app.getString(key));
        // performClick with the owning screen handles the click the way a tap in the list would;
        // for a dialog preference this shows its dialog.
        preference.performClick(screen.getPreferenceScreen());
        // Preferences that are not DialogPreferences give null, so callers only use the result for
        // dialog rows.
        return preference instanceof DialogPreference ? (AlertDialog) ((DialogPreference) preference).getDialog() : null;
    }

    @Test
    public void switchStartsAndStopsTheOverlayService() {
        // The overlay permission and these two flags are set before the screen opens.
        ShadowSettings.setCanDrawOverlays(true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.key_enable), true)
                .putBoolean(app.getString(R.string.key_permission_projection_ignore), true).commit();
        open();
        // The first click is expected to stop the service, so the switch is on when the screen
        // opens.
        click(R.string.key_overlay_enable);
        // The stop intent's component must name OverlayService.
        assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        click(R.string.key_overlay_enable);
        // The second click turns the switch back on, and the first recorded start must be
        // OverlayService.
        assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void layoutDialogPreviewsAndSavesThePlace() {
        open();
        // The layout preference's dialog holds the seek bars and check boxes used below.
        final AlertDialog dialog = click(R.string.key_overlay_layout);
        ((SeekBar) dialog.findViewById(jp.selmelor.R.id.layout_portrait_x)).setProgress(30);
        ((SeekBar) dialog.findViewById(jp.selmelor.R.id.layout_portrait_y)).setProgress(80);
        ((SeekBar) dialog.findViewById(jp.selmelor.R.id.layout_landscape_x)).setProgress(10);
        // Upright, the preview shows portrait until "landscape" is ticked.
        final int room = DisplayInfo.getScreenSize().x - OverlayWindow.layoutParams.width;
        // x is the portrait percentage of the free width, rounded down by integer division. For
        // example, a 1080-pixel screen and a 100-pixel button leave a room of 980, and 30 percent
        // gives 294.
        assertEquals(room * 30 / 100, OverlayWindow.layoutParams.x);
        ((CheckBox) dialog.findViewById(jp.selmelor.R.id.layout_landscape_check)).setChecked(true);
        // With landscape ticked the preview switches to the landscape x of 10, which is 98 in the
        // same example.
        assertEquals(room * 10 / 100, OverlayWindow.layoutParams.x);
        ((CheckBox) dialog.findViewById(jp.selmelor.R.id.layout_same_check)).setChecked(true);
        // OK saves every value shown in the dialog, including the "same layout" tick set just
        // above.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Work posted by the dialog's close finishes before the store is read.
        shadowOf(getMainLooper()).idle();

        // A new store reads back what the dialog saved rather than anything held in the dialog.
        final LayoutPreference store = new LayoutPreference();
        assertEquals(30, store.getPortraitLayout().getX());
        assertEquals(80, store.getPortraitLayout().getY());
        assertEquals(10, store.getLandscapeLayout().getX());
        assertTrue(store.isSameLayout());
    }

    /** The running button, or null. */
    private OverlayImageButton button() {
        // The shadow window manager lists every view added as a window, and the button is found
        // among them.
        for (View view : Shadow.<ShadowWindowManagerImpl>extract(app.getSystemService(Context.WINDOW_SERVICE)).getViews())
            if (view instanceof OverlayImageButton) return (OverlayImageButton) view;
        // null means no button window is attached, as after the call rule removes it.
        return null;
    }

    @Test
    public void colourAndCallRuleReachTheRunningButton() {
        ShadowSettings.setCanDrawOverlays(true);
        // The service is only created; its later start commands are replayed by hand.
        final org.robolectric.android.controller.ServiceController<OverlayService> service = Robolectric.buildService(OverlayService.class).create();
        final ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, OverlayService.class);
        // OverlayService is reported as running so the screen sends it updates.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        open();
        // By the time the screen is open, the stored colour equals the default colour resource.
        assertEquals(app.getColor(R.color.overlay_design_color_default), AppPreferences.getInt(R.string.key_overlay_design_color, 0));
        // Clicking this row sets the hide-during-calls rule that the ringing check below relies
        // on.
        click(R.string.key_overlay_hide_call);
        final ListView swatches = click(R.string.key_overlay_design_color).getListView();
        // The fifth swatch is picked, with position 4 and id 4.
        swatches.performItemClick(null, 4, 4);
        // The swatch adapter's items are the colour ints themselves.
        final int picked = (Integer) swatches.getAdapter().getItem(4);
        assertEquals(picked, AppPreferences.getInt(R.string.key_overlay_design_color, 0));

        // The system hands the running service what the screen sent it.
        for (Intent sent; (sent = shadowOf(app).getNextStartedService()) != null; ) service.withIntent(sent).startCommand(0, 1);
        // The picked colour is applied as an SRC_IN colour filter on the button's drawable.
        assertEquals(new PorterDuffColorFilter(picked, PorterDuff.Mode.SRC_IN), button().getDrawable().getColorFilter());
        // A ringing call state is sent through the shadow telephony manager.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // Under the call rule the button window is removed while the phone rings.
        assertNull(button());
        // Destroying the service ends its work before the next test.
        service.destroy();
    }
}
