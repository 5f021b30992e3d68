package jp.selmelor.preference.store;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.preference.PreferenceManager;

import jp.selmelor.R;
import jp.selmelor.core.app.AppContextHolder;
import jp.selmelor.preference.pojo.Layout;

/**
 * The stored place of the overlay: one layout for portrait and one for landscape, kept as
 * "portraitX,portraitY,landscapeX,landscapeY" under key_overlay_layout, and the "same layout"
 * option (key_overlay_layout_fix), with which the portrait layout serves both orientations.
 * Each instance reads the preferences once; changes to its layouts are written by save().
 */
public class LayoutPreference {

    /**
     * Unsaved layouts start at the top centre.
     */
    private static final String DEFAULT_VALUE = "50,0,50,0";

    private final SharedPreferences preferences;
    private final String layoutKey;
    private final String sameLayoutKey;
    private final Layout portrait;
    private final Layout landscape;
    private boolean sameLayout;

    public LayoutPreference() {
        final Context context = AppContextHolder.getContext();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        layoutKey = context.getString(R.string.key_overlay_layout);
        sameLayoutKey = context.getString(R.string.key_overlay_layout_fix);

        final String[] values = preferences.getString(layoutKey, DEFAULT_VALUE).split(",");
        portrait = new Layout(Integer.parseInt(values[0]), Integer.parseInt(values[1]), false);
        landscape = new Layout(Integer.parseInt(values[2]), Integer.parseInt(values[3]), true);
        sameLayout = preferences.getBoolean(sameLayoutKey, false);
    }

    /**
     * The layout that applies now: the portrait one with the same-layout option or in portrait,
     * else the landscape one. Changes to it are kept by save().
     */
    public Layout getLayout() {
        if (sameLayout) return portrait;
        return AppContextHolder.getContext().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE ? landscape : portrait;
    }

    public Layout getPortraitLayout() {
        return portrait;
    }

    public Layout getLandscapeLayout() {
        return landscape;
    }

    public boolean isSameLayout() {
        return sameLayout;
    }

    public void setSameLayout(boolean sameLayout) {
        this.sameLayout = sameLayout;
    }

    public void save() {
        preferences.edit()
                .putString(layoutKey, portrait.getX() + "," + portrait.getY() + ","
                        + landscape.getX() + "," + landscape.getY())
                .putBoolean(sameLayoutKey, sameLayout)
                .apply();
    }
}
