package jp.selmelor.base.overlay;

import android.view.View;
import android.view.WindowManager;

import jp.selmelor.util.AppUtils;

/**
 * Base of the app's overlay windows: puts a view on the screen as a window of its own, moves it
 * and takes it away again, through the WindowManager.
 */
public abstract class BaseOverlay {

    /**
     * Adds the view as a window, or applies the new params when it is on the screen already. A view
     * belongs to a window while it has a parent (its ViewRootImpl).
     */
    public static void showView(View view, WindowManager.LayoutParams layoutParams) {
        if (view.getParent() == null) {
            AppUtils.getWindowManager().addView(view, layoutParams);
        } else {
            AppUtils.getWindowManager().updateViewLayout(view, layoutParams);
        }
    }

    /**
     * Removes the view's window at once, so that a showView() right after adds it anew. Does
     * nothing when the view is not on the screen.
     */
    public static void hideView(View view) {
        if (view.getParent() != null) {
            AppUtils.getWindowManager().removeViewImmediate(view);
        }
    }
}
