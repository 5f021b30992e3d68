package jp.selmelor.display;

import android.content.res.Resources;
import android.graphics.Point;

import jp.selmelor.core.app.AppContextHolder;
import jp.selmelor.util.AppUtils;

/**
 * Sizes of the whole screen and of the status bar, in pixels.
 */
public final class DisplayInfo {

    /**
     * The real size, system bars included, in the current orientation.
     */
    public static Point getScreenSize() {
        final Point size = new Point();
        AppUtils.getWindowManager().getDefaultDisplay().getRealSize(size);
        return size;
    }

    /**
     * The system's status_bar_height dimension, or 0 when the system has none.
     */
    public static int getStatusBarHeight() {
        final Resources resources = AppContextHolder.getContext().getResources();
        final int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
