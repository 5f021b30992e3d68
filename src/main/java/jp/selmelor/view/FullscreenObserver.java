package jp.selmelor.view;

import android.annotation.SuppressLint;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

import jp.selmelor.base.overlay.BaseOverlay;
import jp.selmelor.core.app.AppContextHolder;

/**
 * Tells whether the app in front is in fullscreen mode (has the status bar hidden). While a
 * listener is registered, a transparent 1x1 overlay window is up, and the system reports the
 * status bar's state to it as the global system UI visibility.
 */
public final class FullscreenObserver {

    public interface FullscreenListener {
        /**
         * The fullscreen state flipped; isFullscreen() holds the new one.
         */
        void onFullscreenChanged();

        /**
         * The system reported the bars again without a change of the fullscreen state.
         */
        void onFullscreenRefresh();
    }

    private static final List<FullscreenListener> listeners = new ArrayList<>();
    private static View probe;
    private static boolean fullscreen = false;

    public static boolean isFullscreen() {
        return fullscreen;
    }

    /**
     * The first listener puts the probe window up.
     */
    public static void register(FullscreenListener listener) {
        listeners.add(listener);
        if (probe == null) showProbe();
    }

    /**
     * The last listener to go takes the probe window away; the state then counts as not
     * fullscreen.
     */
    public static void unregister(FullscreenListener listener) {
        listeners.remove(listener);
        if (listeners.isEmpty() && probe != null) {
            BaseOverlay.hideView(probe);
            probe = null;
            fullscreen = false;
        }
    }

    @SuppressLint("InlinedApi")
    private static void showProbe() {
        final WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                1,
                1,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                        WindowManager.LayoutParams.TYPE_SYSTEM_ERROR,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        probe = new View(AppContextHolder.getContext());
        probe.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int visibility) {
                final boolean now = (visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0;
                final boolean changed = now != fullscreen;
                fullscreen = now;
                // A copy, so that a listener may unregister while being told.
                for (FullscreenListener listener : new ArrayList<>(listeners)) {
                    if (changed) listener.onFullscreenChanged();
                    else listener.onFullscreenRefresh();
                }
            }
        });
        BaseOverlay.showView(probe, layoutParams);
    }
}
