package jp.selmelor.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import jp.selmelor.R;
import jp.selmelor.base.activity.BaseActivity;
import jp.selmelor.localization.LocalizationFile;
import jp.selmelor.localization.PreferenceEntry;
import jp.selmelor.util.AppPreferences;
import jp.selmelor.util.AppUtils;
import jp.selmelor.util.resource.KeyFormatter;

/**
 * The user translations of this app. Lists the translation files of this package, creates one for
 * a locale, edits the entries of one (every string of the app, by its entry name), deletes one, and
 * turns the translation on and off (key_localization_enable).
 */
public class LocalizationsActivity extends BaseActivity {

    /** Strings whose values are identifiers the code looks up (preference keys, packages, URIs), not text. */
    private static final String[] UNTRANSLATED_PREFIXES = {"key_", "package_", "scheme_"};

    private View header;
    private ListView list;
    private ArrayAdapter<LocalizationFile> filesAdapter;
    private ArrayAdapter<PreferenceEntry> entriesAdapter;

    /** The translation whose entries are shown; null while the files are listed. */
    private LocalizationFile editing;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_localizations);
        header = findViewById(R.id.header);
        list = (ListView) findViewById(R.id.list);

        final CompoundButton enable = (CompoundButton) findViewById(R.id.enable);
        enable.setText(AppUtils.getString(R.string.enable));
        enable.setChecked(AppPreferences.getBoolean(R.string.key_localization_enable, false));
        enable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppPreferences.putBoolean(R.string.key_localization_enable, isChecked);
            }
        });

        final Button add = (Button) findViewById(R.id.add);
        add.setText(AppUtils.getString(R.string.New));
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguageDialog();
            }
        });

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (editing == null) {
                    showEntries(filesAdapter.getItem(position));
                } else {
                    showEntryDialog(entriesAdapter.getItem(position));
                }
            }
        });
        list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (editing != null) return false;
                showDeleteDialog(filesAdapter.getItem(position));
                return true;
            }
        });

        filesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, findFiles());
        showFiles();
    }

    @Override
    public void onBackPressed() {
        // Back from a translation's entries returns to the list of files
        if (editing != null) {
            showFiles();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * The translation files of this package in the app's shared_prefs folder.
     */
    private List<LocalizationFile> findFiles() {
        final List<LocalizationFile> files = new ArrayList<>();
        final String prefix = "localization_" + getPackageName() + "_";
        final File[] found = new File(getApplicationInfo().dataDir, "shared_prefs").listFiles();
        if (found == null) return files;
        for (File file : found) {
            if (file.getName().startsWith(prefix) && file.getName().endsWith(".xml")) {
                final LocalizationFile translation = new LocalizationFile(file);
                // Marks the file when its stored package isn't this one
                translation.hasWarning = true;
                files.add(translation);
            }
        }
        return files;
    }

    private void showFiles() {
        editing = null;
        setTitle(AppUtils.getString(R.string.translation));
        header.setVisibility(View.VISIBLE);
        list.setAdapter(filesAdapter);
    }

    /**
     * Lists every string of the app with its translation in the file, in the order of the names.
     */
    private void showEntries(LocalizationFile translation) {
        editing = translation;
        setTitle(translation.toString());
        header.setVisibility(View.GONE);
        final List<String> names = new ArrayList<>();
        for (Field field : R.string.class.getFields()) {
            if (!isUntranslated(field.getName())) names.add(field.getName());
        }
        Collections.sort(names);
        final List<PreferenceEntry> entries = new ArrayList<>();
        for (String name : names) {
            entries.add(new PreferenceEntry(entries.size(), name, translation.preferences));
        }
        entriesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, entries);
        list.setAdapter(entriesAdapter);
    }

    private static boolean isUntranslated(String name) {
        for (String prefix : UNTRANSLATED_PREFIXES) {
            if (name.startsWith(prefix)) return true;
        }
        return false;
    }

    /**
     * Offers the locales that have a country, since a translation is looked up by the language and
     * country of the current locale. The chosen one is created, or opened when it exists.
     */
    private void showLanguageDialog() {
        final List<Locale> locales = new ArrayList<>();
        for (Locale locale : Locale.getAvailableLocales()) {
            // A script or variant would be dropped by LocalizationFile, giving the same file twice
            if (!locale.getLanguage().isEmpty() && !locale.getCountry().isEmpty()
                    && locale.getScript().isEmpty() && locale.getVariant().isEmpty()) {
                locales.add(locale);
            }
        }
        Collections.sort(locales, new Comparator<Locale>() {
            @Override
            public int compare(Locale a, Locale b) {
                return a.getDisplayName().compareTo(b.getDisplayName());
            }
        });
        final CharSequence[] names = new CharSequence[locales.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = locales.get(i).getDisplayName();
        }
        new AlertDialog.Builder(this)
                .setTitle(AppUtils.getString(R.string.dialog_language_title))
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        openTranslation(locales.get(which));
                    }
                })
                .show();
    }

    /**
     * Shows the entries of the locale's translation, creating its file first when there is none.
     */
    private void openTranslation(Locale locale) {
        final LocalizationFile translation = new LocalizationFile(locale);
        // LocalizationFile equals by locale
        final int position = filesAdapter.getPosition(translation);
        if (position >= 0) {
            showEntries(filesAdapter.getItem(position));
            return;
        }
        translation.preferences.edit()
                .putString(getString(R.string.key_localization_language), translation.locale.getLanguage())
                .putString(getString(R.string.key_localization_country), translation.locale.getCountry())
                .putString(getString(R.string.key_localization_package), getPackageName())
                .commit();
        filesAdapter.add(translation);
        showEntries(translation);
    }

    /**
     * Edits one entry. An empty text removes it, so our own text is shown again.
     */
    private void showEntryDialog(final PreferenceEntry entry) {
        final EditText input = new EditText(this);
        input.setText(entry.getValue());
        new AlertDialog.Builder(this)
                .setTitle(KeyFormatter.format(entry.key))
                .setView(input)
                .setPositiveButton(AppUtils.getString(R.string.save), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        final String value = input.getText().toString();
                        if (value.isEmpty()) {
                            entry.preferences.edit().remove(entry.key).commit();
                        } else {
                            entry.preferences.edit().putString(entry.key, value).commit();
                        }
                        entriesAdapter.notifyDataSetChanged();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void showDeleteDialog(final LocalizationFile translation) {
        new AlertDialog.Builder(this)
                .setMessage(AppUtils.getFormattedString(R.string.dialog_translation_delete_message, translation.toString()))
                .setPositiveButton(AppUtils.getString(R.string.delete), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing first also empties the copy the preferences keep in memory
                        translation.preferences.edit().clear().commit();
                        translation.file.delete();
                        filesAdapter.remove(translation);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
