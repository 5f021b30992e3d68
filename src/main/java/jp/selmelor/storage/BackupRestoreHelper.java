package jp.selmelor.storage;

import android.app.backup.BackupManager;
import android.app.backup.RestoreObserver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.content.FileProvider;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import jp.selmelor.R;
import jp.selmelor.core.activity.PermissionActivity;
import jp.selmelor.dialog.DialogBuilder;
import jp.selmelor.dialog.DialogHelper;
import jp.selmelor.log.Logger;
import jp.selmelor.widget.ToastHelper;

/**
 * Backup, restore and reset of the app's data: the settings (the default SharedPreferences file)
 * and the user translations (the SharedPreferences files localization_&lt;package&gt;_*). A backup
 * is a zip of those files whose comment is the package name; a restore takes only a zip with this
 * app's package as comment.
 */
public final class BackupRestoreHelper {

    /**
     * Share: writes the zip into the app's own folder on the external storage (no permission is
     * needed there) and offers it to the share chooser through the app's FileProvider, readable
     * by the app that receives it.
     */
    public static void backup(Context context) {
        final File zip = createBackup(context, new File(context.getExternalFilesDir(null), getBackupName(context)));
        if (zip == null) {
            ToastHelper.show(R.string.toast_save_failed, true);
            return;
        }
        final Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("application/zip")
                .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", zip))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));
    }

    /**
     * Writes the zip into the chosen folder.
     */
    public static void backupTo(Context context, File folder) {
        final File zip = createBackup(context, new File(folder, getBackupName(context)));
        if (zip == null) {
            ToastHelper.show(R.string.toast_save_failed, true);
        } else {
            ToastHelper.show(R.string.toast_save_path, true, zip.getPath());
        }
    }

    /**
     * Restores from a zip picked in the system picker: it is copied into the cache first.
     */
    public static void restoreBackup(PermissionActivity activity, Uri uri) {
        final File copy = new File(activity.getCacheDir(), "restore.zip");
        if (FileHelper.copyUriToFile(activity, uri, copy.getPath())) {
            restoreFrom(activity, copy);
        } else {
            ToastHelper.show(R.string.toast_restore_error, true);
        }
        copy.delete();
    }

    /**
     * Restores from a zip file. The activity is recreated so that its screens show the restored
     * values.
     */
    public static void restoreFrom(PermissionActivity activity, File file) {
        if (restore(activity, file)) {
            ToastHelper.show(R.string.toast_restore_completed, true);
            activity.recreate();
        } else {
            ToastHelper.show(R.string.toast_restore_error, true);
        }
    }

    /**
     * Clears the settings after a confirmation, then sets the floating button's defaults again as
     * on a fresh install (past the marker of the first seeding). The translations are kept.
     */
    public static void resetData(final PermissionActivity activity) {
        final DialogBuilder builder = new DialogBuilder(activity);
        builder.setTitle(R.string.pref_management_reset_title);
        builder.setMessage(R.string.pref_management_reset_discretion);
        builder.setPositiveListener(new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                replaceAll(PreferenceManager.getDefaultSharedPreferences(activity),
                        Collections.<String, Object>emptyMap());
                PreferenceManager.setDefaultValues(activity, R.xml.overlays, true);
                ToastHelper.show(R.string.toast_reset_completed, true);
                activity.recreate();
            }
        });
        builder.setNegativeButton(null);
        DialogHelper.show(builder);
    }

    /**
     * Asks the backup service to restore this app's data from its last sync. The backup agent
     * (SyncBackupAgent) loads the data; the observer, when given, is told the result after ours.
     * The service refuses this request from Android 9 on.
     */
    public static void syncRestore(final PermissionActivity activity, final RestoreObserver observer) {
        final int result = new BackupManager(activity).requestRestore(new RestoreObserver() {
            @Override
            public void restoreFinished(int error) {
                if (error == 0) {
                    ToastHelper.show(R.string.toast_restore_completed, true);
                    activity.recreate();
                } else {
                    ToastHelper.show(R.string.toast_sync_failed, true);
                }
                if (observer != null) observer.restoreFinished(error);
            }
        });
        if (result != 0) ToastHelper.show(R.string.toast_sync_failed, true);
    }

    /**
     * Zips the settings and translations into the given file, with the package name as comment.
     * Returns the file, or null when it could not be written.
     */
    static File createBackup(Context context, File zip) {
        final List<File> files = new ArrayList<>();
        // The folder is missing until the app has written any preference.
        final File[] preferenceFiles = new File(context.getApplicationInfo().dataDir, "shared_prefs").listFiles();
        for (File file : preferenceFiles == null ? new File[0] : preferenceFiles) {
            final String name = FileHelper.getBaseName(file);
            if (isBackedUp(context, name) && file.getName().endsWith(".xml")) {
                // A commit without changes waits for the pending writes of that file.
                context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().commit();
                files.add(file);
            }
        }
        return ZipUtils.zipFiles(files, zip, context.getPackageName()) ? zip : null;
    }

    /**
     * Restores a zip written by createBackup into the SharedPreferences, through their editors so
     * that the instances the app holds see the values at once and the listeners hear of the
     * changes. False when the zip is another app's (or no zip) or holds nothing to restore.
     */
    static boolean restore(Context context, File zip) {
        if (!context.getPackageName().equals(ZipUtils.readZipComment(zip))) return false;
        final File dir = new File(context.getCacheDir(), "restore");
        dir.mkdirs();
        final boolean extracted = ZipUtils.extractEntriesToDir(zip, dir.getPath() + File.separator);
        boolean restored = false;
        // Every file is deleted, also what a failed extraction left behind.
        for (File file : dir.listFiles()) {
            final String name = FileHelper.getBaseName(file);
            if (extracted && isBackedUp(context, name) && file.getName().endsWith(".xml")) {
                final Map<String, Object> values = readPreferences(file);
                if (values != null) {
                    replaceAll(context.getSharedPreferences(name, Context.MODE_PRIVATE), values);
                    restored = true;
                }
            }
            file.delete();
        }
        return restored;
    }

    /**
     * The SharedPreferences files that a backup holds: the default one and the translations.
     */
    private static boolean isBackedUp(Context context, String name) {
        return name.equals(context.getPackageName() + "_preferences")
                || name.startsWith("localization_" + context.getPackageName() + "_");
    }

    private static String getBackupName(Context context) {
        return context.getPackageName() + "_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".zip";
    }

    /**
     * Reads a SharedPreferences XML file (a map of string, boolean, int, long, float and set
     * entries). Null when it can't be read.
     */
    private static Map<String, Object> readPreferences(File file) {
        final Map<String, Object> values = new HashMap<>();
        try {
            final InputStream in = new FileInputStream(file);
            try {
                final XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                Set<String> set = null;
                String setName = null;
                int event;
                while ((event = parser.next()) != XmlPullParser.END_DOCUMENT) {
                    if (event == XmlPullParser.END_TAG && "set".equals(parser.getName())) {
                        values.put(setName, set);
                        set = null;
                    }
                    if (event != XmlPullParser.START_TAG) continue;
                    final String name = parser.getAttributeValue(null, "name");
                    final String value = parser.getAttributeValue(null, "value");
                    switch (parser.getName()) {
                        case "string":
                            // The strings of a set have no name.
                            if (set != null) set.add(parser.nextText());
                            else values.put(name, parser.nextText());
                            break;
                        case "boolean":
                            values.put(name, Boolean.parseBoolean(value));
                            break;
                        case "int":
                            values.put(name, Integer.parseInt(value));
                            break;
                        case "long":
                            values.put(name, Long.parseLong(value));
                            break;
                        case "float":
                            values.put(name, Float.parseFloat(value));
                            break;
                        case "set":
                            set = new HashSet<>();
                            setName = name;
                            break;
                    }
                }
            } finally {
                in.close();
            }
        } catch (IOException | XmlPullParserException | NumberFormatException e) {
            Logger.error(e);
            return null;
        }
        return values;
    }

    /**
     * Makes the preferences hold exactly these values. Every key is removed or put one by one
     * (not cleared), so that the change listeners are called for each changed key.
     */
    @SuppressWarnings("unchecked")
    private static void replaceAll(SharedPreferences preferences, Map<String, Object> values) {
        final SharedPreferences.Editor editor = preferences.edit();
        for (String key : preferences.getAll().keySet()) {
            editor.remove(key);
        }
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            final Object value = entry.getValue();
            if (value instanceof String) editor.putString(entry.getKey(), (String) value);
            else if (value instanceof Boolean) editor.putBoolean(entry.getKey(), (Boolean) value);
            else if (value instanceof Integer) editor.putInt(entry.getKey(), (Integer) value);
            else if (value instanceof Long) editor.putLong(entry.getKey(), (Long) value);
            else if (value instanceof Float) editor.putFloat(entry.getKey(), (Float) value);
            else if (value instanceof Set) editor.putStringSet(entry.getKey(), (Set<String>) value);
        }
        editor.commit();
    }
}
