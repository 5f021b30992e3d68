/*
 * Settings screen for appearance options. Any change other than the enable switch recreates the
 * hosting activity and notifies listeners of a theme change.
 */
package jp.selmelor.fragment;

import android.content.SharedPreferences;

import jp.selmelor.R;
import jp.selmelor.core.preference.BasePreferenceFragment;
import jp.selmelor.util.ActionDispatcher;

public class AppearancePreferenceFragment extends BasePreferenceFragment {
    @Override public final int getPreferenceResource() {
        return R.xml.appearances;
    }

    @Override
    public final boolean onPreferenceValueChanged(SharedPreferences sharedPreferences, String key) {
        if (getActivity().getString(R.string.key_enable).equals(key)) {
            return false;
        }
        getActivity().recreate();
        ActionDispatcher.notifyThemeChanged();
        // Returns true only for the theme key; the recreate and notification above still run for
        // every other key.
        return key.equals(getActivity().getString(R.string.key_appearance_theme));
    }
}
