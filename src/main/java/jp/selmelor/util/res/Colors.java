/*
 * Reads the primary color attribute from the theme of the app-wide context.
 */
package jp.selmelor.util.res;

import android.util.TypedValue;

import jp.selmelor.core.app.AppContextHolder;

/**
 * Colors of the app's theme.
 */
public final class Colors {

    public static int getPrimaryColor() {
        final TypedValue value = new TypedValue();
        // Passing true follows references, so data holds the resolved value rather than a resource
        // id.
        AppContextHolder.getContext().getTheme().resolveAttribute(android.R.attr.colorPrimary, value, true);
        return value.data;
    }
}
