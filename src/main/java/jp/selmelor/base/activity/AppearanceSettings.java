package jp.selmelor.base.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;

import jp.selmelor.R;

/**
 * The appearance settings as the base activities apply them: the theme (light or dark) and the
 * colours of the action bar, status bar, navigation bar and background. A colour is applied only
 * once one is stored (ColorPreference stores it as an int).
 */
final class AppearanceSettings {

    /**
     * The stored value of the dark theme, as in the array pref_appearance_theme_values.
     */
    private static final String DARK = "dark";

    private AppearanceSettings() {
    }

    /**
     * Call before super.onCreate. The light theme is the manifest's, so only dark sets one.
     */
    static void applyTheme(final Activity activity) {
        if (DARK.equals(getPreferences(activity)
                .getString(activity.getString(R.string.key_appearance_theme), null))) {
            activity.setTheme(android.R.style.Theme_Material);
        }
    }

    /**
     * Call after super.onCreate, when the window and its action bar exist.
     */
    static void applyColors(final Activity activity) {
        final SharedPreferences preferences = getPreferences(activity);
        final String actionbar = activity.getString(R.string.key_appearance_actionbar);
        final ActionBar bar = activity.getActionBar();
        if (preferences.contains(actionbar) && bar != null) {
            bar.setBackgroundDrawable(new ColorDrawable(preferences.getInt(actionbar, 0)));
        }
        final String statusbar = activity.getString(R.string.key_appearance_statusbar);
        if (preferences.contains(statusbar)) {
            activity.getWindow().setStatusBarColor(preferences.getInt(statusbar, 0));
        }
        final String navigationbar = activity.getString(R.string.key_appearance_navigationbar);
        if (preferences.contains(navigationbar)) {
            activity.getWindow().setNavigationBarColor(preferences.getInt(navigationbar, 0));
        }
        final String background = activity.getString(R.string.key_appearance_background);
        if (preferences.contains(background)) {
            activity.getWindow().setBackgroundDrawable(new ColorDrawable(preferences.getInt(background, 0)));
        }
    }

    /**
     * The settings as one text, so that an activity can tell on resume whether they changed while
     * it was in the background (e.g. the header list below the appearance screen).
     */
    static String read(final Activity activity) {
        final SharedPreferences preferences = getPreferences(activity);
        final StringBuilder text = new StringBuilder()
                .append(preferences.getString(activity.getString(R.string.key_appearance_theme), null));
        for (int key : new int[] {R.string.key_appearance_actionbar, R.string.key_appearance_statusbar,
                R.string.key_appearance_navigationbar, R.string.key_appearance_background}) {
            final String name = activity.getString(key);
            text.append(',').append(preferences.contains(name) ? String.valueOf(preferences.getInt(name, 0)) : "");
        }
        return text.toString();
    }

    private static SharedPreferences getPreferences(final Activity activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity);
    }
}
