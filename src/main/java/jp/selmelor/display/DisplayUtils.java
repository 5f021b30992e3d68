package jp.selmelor.display;

import jp.selmelor.core.app.AppContextHolder;

/**
 * Converts between dp and pixels at the display's density, rounding to the nearest pixel.
 */
public final class DisplayUtils {

    public static int dpToPx(int dp) {
        return Math.round(dp * AppContextHolder.getContext().getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(int px) {
        return Math.round(px / AppContextHolder.getContext().getResources().getDisplayMetrics().density);
    }
}
