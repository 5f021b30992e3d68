/*
 * Holds one string entry of a preferences file with its display order; getValue reads the current
 * stored string, empty when absent, and toString prefixes it with the formatted key.
 */
package jp.selmelor.localization;

import android.content.SharedPreferences;

import jp.selmelor.util.resource.KeyFormatter;

public final class PreferenceEntry {
    public final int order;
    public final String key;
    public final SharedPreferences preferences;

    public PreferenceEntry(int order, String key, SharedPreferences preferences) {
        this.order = order;
        this.key = key;
        this.preferences = preferences;
    }

    public final String getValue() {
        return preferences.getString(key, "");
    }
    @Override
    public final String toString() {
        return KeyFormatter.format(key) + getValue();
    }
}
