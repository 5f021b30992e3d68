/*
 * Keeps one floating camera button, held statically for the whole process, that takes a screenshot
 * when tapped, and decides whether it is on screen. refresh() is the main entry point. Unless
 * paused, it hides the button while a projection exists, while a capture runs or when forced
 * hidden. It also hides it when one of the user's hide options matches: a locked keyguard (below
 * API 26), a fullscreen app or a call. Otherwise it reapplies the saved icon, colour, size and
 * position and shows the button. The drag widget calls setPaused, updatePosition and updateWindow
 * while the button is being moved.
 */
package jp.selmelor.silentscreenshot.notification;

import static android.view.WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
import static android.view.WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
import static android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import jp.selmelor.base.overlay.BaseOverlay;
import jp.selmelor.display.DisplayInfo;
import jp.selmelor.util.AppPreferences;
import jp.selmelor.util.AppUtils;
import jp.selmelor.util.resource.KeyFormatter;
import jp.selmelor.preference.pojo.Layout;
import jp.selmelor.preference.store.LayoutPreference;
import jp.selmelor.display.DisplayUtils;
import jp.selmelor.silentscreenshot.R;
import jp.selmelor.silentscreenshot.app.App;
import jp.selmelor.silentscreenshot.control.ServiceController;
import jp.selmelor.silentscreenshot.state.CaptureState;
import jp.selmelor.view.FullscreenObserver;

@SuppressLint("RtlHardcoded")
public final class OverlayWindow extends BaseOverlay {

    /**
     * Window params shared with the drag widget, which reads x to work out its touch offset. Width
     * and height start at 0 until applyDesign fills them in. From API 26 the app-overlay window
     * type is used; below that, the system-error type with layout-in-screen.
     */
    @SuppressLint("InlinedApi")
    public static final LayoutParams layoutParams = new LayoutParams(
            0,
            0,
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? LayoutParams.TYPE_APPLICATION_OVERLAY :
                    LayoutParams.TYPE_SYSTEM_ERROR,
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ?
                    FLAG_NOT_FOCUSABLE : FLAG_NOT_FOCUSABLE | FLAG_LAYOUT_IN_SCREEN,
            PixelFormat.TRANSLUCENT);

    /**
     * Inflated once, when the class loads, against a throwaway LinearLayout parent with attach set
     * to false, so the XML layout attributes resolve without attaching the view.
     */
    private static final ImageButton overlayButton = (ImageButton) LayoutInflater
            .from(App.getContext()).inflate(R.layout.button_camera, new LinearLayout(App.getContext()), false);

    /**
     * paused is set by the drag widget for the length of a drag, so refresh() neither hides nor
     * re-lays out the button under the finger.
     */
    private static boolean forceHidden = false, paused;
    private static boolean inCall = false;

    static {
        overlayButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored delay string is passed on as is, and is null when the preference is
                // unset.
                ServiceController.takeScreenshot(AppPreferences.getString(
                        R.string.key_screenshot_delay_overlay, null));
            }
        });
        // Left and top gravity makes x and y offsets from the top-left corner, which the
        // percentage math relies on.
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        applyDesign();
        paused = false;
    }

    public static void setForceHidden(boolean hidden) {
        forceHidden = hidden;
    }

    public static void setInCall(boolean inCall) {
        OverlayWindow.inCall = inCall;
    }

    public static void setPaused(boolean paused) {
        OverlayWindow.paused = paused;
    }

    /**
     * Turns percentages of the free room into pixel offsets using the current button size. For
     * example, with a screen width of 1080, a width of 120 and xPercent 50, x = (1080-120)*50/100
     * = 480. Multiplying before dividing keeps small percentages from truncating to 0.
     */
    public static void updatePosition(int xPercent, int yPercent) {
        Point screenSize = DisplayInfo.getScreenSize();

        layoutParams.x = (screenSize.x - layoutParams.width) * xPercent / 100;
        layoutParams.y = (screenSize.y -
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? DisplayInfo.getStatusBarHeight() : 0) - layoutParams.height) *
                yPercent / 100;

        // This untouchable flag stays set until applyDesign clears it on the next shown refresh.
        layoutParams.flags |= FLAG_NOT_TOUCHABLE;
    }

    private static void applyDesign() {
        overlayButton.setImageDrawable(KeyFormatter.iconForKey(AppPreferences.getString(
                R.string.key_overlay_design_icon, null)));

        overlayButton.getDrawable().mutate().setColorFilter(AppPreferences.getInt(
                R.string.key_overlay_design_color, Color.TRANSPARENT), PorterDuff.Mode.SRC_IN);

        // The default size is the status bar height in dp, written as a string because the size
        // preference is a string. A non-numeric stored value makes parseInt throw.
        int defSize = DisplayUtils.pxToDp(DisplayInfo.getStatusBarHeight());
        String val = AppPreferences.getString(R.string.key_overlay_design_size,
                Integer.toString(defSize));
        int size = DisplayUtils.dpToPx(Integer.parseInt(val));

        Point screenSize = DisplayInfo.getScreenSize();
        Layout layout = new LayoutPreference().getLayout();

        layoutParams.width = size;
        layoutParams.height = size;
        // Uses the same percentage formula as updatePosition, but reads the saved layout. From API
        // 26 the status bar height is also removed from the vertical room, matching the drag
        // widget.
        layoutParams.x = (screenSize.x - size) * layout.getX() / 100;
        layoutParams.y = (screenSize.y -
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? DisplayInfo.getStatusBarHeight() : 0) - size) *
                layout.getY() / 100;

        layoutParams.flags &= ~FLAG_NOT_TOUCHABLE;
    }

    public static void refresh() {
        if (paused)
            return;

        // Projection, capture and forced hiding are checked first, so they win over every
        // preference-based case below.
        if (CaptureState.getProjection() != null || CaptureState.getCapturing() ||
                forceHidden) {
            hideView(overlayButton);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O &&
                AppPreferences.getBoolean(R.string.key_overlay_hide_keyguard, false) &&
                AppUtils.getKeyguardManager().isKeyguardLocked()) {
            hideView(overlayButton);
        } else if (AppPreferences.getBoolean(R.string.key_overlay_hide_fullscreen, false) &&
                FullscreenObserver.isFullscreen()) {
            hideView(overlayButton);
        } else if (AppPreferences.getBoolean(R.string.key_overlay_hide_call, false) && inCall) {
            hideView(overlayButton);
        } else {
            // The design is reapplied before each show, so changed preferences take effect on the
            // next refresh.
            applyDesign();
            updateWindow();
        }
    }

    public static void updateWindow() {
        showView(overlayButton, layoutParams);
    }

    public static void hideOverlay() {
        hideView(overlayButton);
    }
}
