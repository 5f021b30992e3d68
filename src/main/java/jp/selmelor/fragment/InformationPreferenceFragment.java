/*
 * Settings screen that only inflates the information XML; it returns false for every value change,
 * so it adds no reaction of its own.
 */
package jp.selmelor.fragment;

import android.content.SharedPreferences;

import jp.selmelor.R;
import jp.selmelor.core.preference.BasePreferenceFragment;

public class InformationPreferenceFragment extends BasePreferenceFragment {
    @Override public final int getPreferenceResource() {
        return R.xml.informations;
    }

    @Override
    public final boolean onPreferenceValueChanged(SharedPreferences sharedPreferences, String key) {
        return false;
    }
}
