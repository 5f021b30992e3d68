package jp.selmelor.widget;

import android.widget.Toast;

import jp.selmelor.core.app.AppContextHolder;
import jp.selmelor.util.AppUtils;

/**
 * Shows toasts on the application context.
 */
public final class ToastHelper {

    /**
     * The text is the string resource, formatted with the arguments when any are given.
     */
    public static void show(int res, boolean longDuration, Object... formatArgs) {
        Toast.makeText(AppContextHolder.getAppContext(),
                formatArgs.length == 0 ? AppUtils.getString(res) : AppUtils.getFormattedString(res, formatArgs),
                longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void show(CharSequence text) {
        Toast.makeText(AppContextHolder.getAppContext(), text, Toast.LENGTH_LONG).show();
    }
}
