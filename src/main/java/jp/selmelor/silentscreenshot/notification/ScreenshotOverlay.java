package jp.selmelor.silentscreenshot.notification;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager.LayoutParams;

import jp.selmelor.base.overlay.BaseOverlay;
import jp.selmelor.silentscreenshot.R;
import jp.selmelor.silentscreenshot.app.App;
import jp.selmelor.util.AppPreferences;

/**
 * While a screenshot is taken, an empty window forces the orientation and screen mode of the
 * screenshot settings, and the floating button stays hidden.
 */
public final class ScreenshotOverlay extends BaseOverlay {

    private static final View screenView = new View(App.getContext());

    public static void setHidden(boolean hidden) {
        if (!hidden) {
            restore();
            return;
        }
        OverlayWindow.hideOverlay();

        @SuppressWarnings("deprecation")
        final LayoutParams layoutParams = new LayoutParams(0, 0,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_SYSTEM_ERROR,
                LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.TRANSLUCENT);
        layoutParams.screenOrientation = ScreenshotOrientation.getOrientation();
        // 0 keeps the bars, 1 hides the status bar, 2 the navigation bar, 3 both.
        switch (Integer.parseInt(AppPreferences.getString(R.string.key_screenshot_screenmode, "0"))) {
            case 1:
                layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN;
                break;
            case 2:
                layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                break;
            case 3:
                layoutParams.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                break;
        }
        showView(screenView, layoutParams);
    }

    /**
     * Takes the window away and tells the overlay service that the capture has ended, so that the
     * floating button shows again unless another rule hides it.
     */
    public static void restore() {
        hideView(screenView);
        LocalBroadcastManager.getInstance(App.getContext())
                .sendBroadcast(new Intent("jp.selmelor.silentscreenshot.intent.action.SCREEN_SHOT"));
    }
}
