/*
 * Wraps one localization preferences file, either reading its locale from the stored language and
 * country keys or building the file path from a given locale. Both constructors open the
 * preferences through AppPreferences by the file's base name. The path pattern
 * shared_prefs/localization_<package>_<language>_<country>.xml is built the same way here and in
 * renameFile; for example, locale ja_JP in package p gives localization_p_ja_JP.xml. hasWarning
 * and checked are flags set by callers.
 */
package jp.selmelor.localization;

import android.content.SharedPreferences;

import java.io.File;
import java.util.Locale;

import jp.selmelor.R;
import jp.selmelor.util.AppPreferences;
import jp.selmelor.core.app.AppContextHolder;
import jp.selmelor.storage.FileHelper;

public final class LocalizationFile {
    public final File file;
    public final Locale locale;
    public final SharedPreferences preferences;

    public boolean hasWarning;
    public boolean checked;

    public LocalizationFile(File path) {
        file = path;
        preferences = AppPreferences.open(FileHelper.getBaseName(file));
        // A file lacking the language or country key yields a locale with those parts empty.
        locale = new Locale(preferences.getString(AppContextHolder.getContext().getString(R.string.key_localization_language), ""),
                preferences.getString(AppContextHolder.getContext().getString(R.string.key_localization_country), ""));
    }

    public LocalizationFile(Locale locale) {
        file = new File(AppContextHolder.getContext().getApplicationInfo().dataDir, "shared_prefs/localization_" + AppContextHolder.getContext().getPackageName() +
                "_" + locale.getLanguage() + "_" + locale.getCountry() + ".xml");
        preferences = AppPreferences.open(FileHelper.getBaseName(file));
        // Only language and country are copied, so any variant on the given locale is dropped.
        this.locale = new Locale(locale.getLanguage(), locale.getCountry());
    }

    /**
     * hasPackage checks only whether a package key is stored; isCurrentPackage checks whether it
     * equals this app's package name.
     */
    public final boolean hasPackage() {
        return preferences.getString(AppContextHolder.getContext().getString(R.string.key_localization_package), null) != null;
    }

    public final boolean isCurrentPackage() {
        return preferences.getString(AppContextHolder.getContext().getString(R.string.key_localization_package), "")
                .equals(AppContextHolder.getContext().getPackageName());
    }

    /**
     * The destination is derived from the stored locale, so a file read by the first constructor
     * is moved to the name the second constructor would build for that locale.
     */
    public final boolean renameFile() {
        File dest = new File(AppContextHolder.getContext().getApplicationInfo().dataDir, "shared_prefs/localization_" + AppContextHolder.getContext().getPackageName() +
                "_" + locale.getLanguage() + "_" + locale.getCountry() + ".xml");
        // An existing other destination is deleted first so the rename can take its place; a file
        // already there is renamed onto itself. Only renameTo's result is returned.
        if (dest.exists() && !dest.equals(file)) {
            dest.delete();
        }
        return file.renameTo(dest);
    }

    @Override
    public final String toString() {
        // The warning sign appears only when a warning is flagged and the stored package is not
        // this app's.
        return (hasWarning && !isCurrentPackage() ? "⚠" : "") + locale.getDisplayName();
    }

    @Override
    public final boolean equals(Object obj) {
        // Equality compares locales only, so two files with the same language and country are
        // equal whatever their paths.
        LocalizationFile other = (LocalizationFile)obj;
        return other.locale.equals(locale);
    }
}
