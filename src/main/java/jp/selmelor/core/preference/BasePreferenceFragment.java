package jp.selmelor.core.preference;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceFragment;

import jp.selmelor.util.ActionDispatcher;

/**
 * A settings screen from one preference resource. While it is resumed, every change of a stored
 * value is reported to onPreferenceValueChanged.
 */
public abstract class BasePreferenceFragment extends PreferenceFragment {

    /**
     * Kept in a field: SharedPreferences holds its listeners only weakly.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener listener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
                    if (onPreferenceValueChanged(preferences, key))
                        ActionDispatcher.dispatch("jp.selmelor.intent.action.SERVICE_REFRESH");
                }
            };

    /**
     * The xml resource of this screen's preferences.
     */
    public abstract int getPreferenceResource();

    /**
     * Called after a stored value changed while this screen is resumed. True hands the change on
     * to the app's running services as their refresh action.
     */
    public abstract boolean onPreferenceValueChanged(SharedPreferences preferences, String key);

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(getPreferenceResource());
    }

    @Override
    public void onResume() {
        super.onResume();
        getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(listener);
    }

    @Override
    public void onPause() {
        getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(listener);
        super.onPause();
    }
}
