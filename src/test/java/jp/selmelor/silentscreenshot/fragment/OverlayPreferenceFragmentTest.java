package jp.selmelor.silentscreenshot.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.DialogPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import jp.selmelor.display.DisplayInfo;
import jp.selmelor.preference.store.LayoutPreference;
import jp.selmelor.silentscreenshot.R;
import jp.selmelor.silentscreenshot.activity.MainActivity;
import jp.selmelor.silentscreenshot.notification.OverlayWindow;
import jp.selmelor.silentscreenshot.service.OverlayService;
import jp.selmelor.util.AppPreferences;

/** The floating button's settings screen, opened from the settings activity. */
@RunWith(RobolectricTestRunner.class)
public class OverlayPreferenceFragmentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private OverlayPreferenceFragment screen;

    @After
    public void tearDown() {
        OverlayWindow.setPaused(false);
        OverlayWindow.hideOverlay();
    }

    private void open() {
        final Intent intent = new Intent(app, MainActivity.class)
                .putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, OverlayPreferenceFragment.class.getName());
        for (Fragment fragment : Robolectric.buildActivity(MainActivity.class, intent).setup().get().getFragmentManager().getFragments()) {
            if (fragment instanceof OverlayPreferenceFragment) screen = (OverlayPreferenceFragment) fragment;
        }
    }

    /** Clicks a preference; returns the dialog it opens. */
    private AlertDialog click(int key) {
        final Preference preference = screen.findPreference(app.getString(key));
        preference.performClick(screen.getPreferenceScreen());
        return preference instanceof DialogPreference ? (AlertDialog) ((DialogPreference) preference).getDialog() : null;
    }

    @Test
    public void switchStartsAndStopsTheOverlayService() {
        ShadowSettings.setCanDrawOverlays(true);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.key_enable), true)
                .putBoolean(app.getString(R.string.key_permission_projection_ignore), true).commit();
        open();
        click(R.string.key_overlay_enable);
        assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        click(R.string.key_overlay_enable);
        assertEquals(OverlayService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void layoutDialogPreviewsAndSavesThePlace() {
        open();
        final AlertDialog dialog = click(R.string.key_overlay_layout);
        ((SeekBar) dialog.findViewById(jp.selmelor.R.id.layout_portrait_x)).setProgress(30);
        ((SeekBar) dialog.findViewById(jp.selmelor.R.id.layout_portrait_y)).setProgress(80);
        ((SeekBar) dialog.findViewById(jp.selmelor.R.id.layout_landscape_x)).setProgress(10);
        // Upright, the preview shows portrait until "landscape" is ticked.
        final int room = DisplayInfo.getScreenSize().x - OverlayWindow.layoutParams.width;
        assertEquals(room * 30 / 100, OverlayWindow.layoutParams.x);
        ((CheckBox) dialog.findViewById(jp.selmelor.R.id.layout_landscape_check)).setChecked(true);
        assertEquals(room * 10 / 100, OverlayWindow.layoutParams.x);
        ((CheckBox) dialog.findViewById(jp.selmelor.R.id.layout_same_check)).setChecked(true);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();

        final LayoutPreference store = new LayoutPreference();
        assertEquals(30, store.getPortraitLayout().getX());
        assertEquals(80, store.getPortraitLayout().getY());
        assertEquals(10, store.getLandscapeLayout().getX());
        assertTrue(store.isSameLayout());
    }

    @Test
    public void colourIsStoredAsAnIntFromTheDefaultOnToThePickedSwatch() {
        open();
        assertEquals(app.getColor(R.color.overlay_design_color_default), AppPreferences.getInt(R.string.key_overlay_design_color, 0));
        final ListView swatches = click(R.string.key_overlay_design_color).getListView();
        swatches.performItemClick(null, 4, 4);
        assertEquals(swatches.getAdapter().getItem(4), AppPreferences.getInt(R.string.key_overlay_design_color, 0));
    }
}
