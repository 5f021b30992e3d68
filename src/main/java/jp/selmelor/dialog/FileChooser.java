package jp.selmelor.dialog;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import jp.selmelor.display.DisplayUtils;
import jp.selmelor.util.AppUtils;

/**
 * The in-app chooser of a folder or a file in external storage. The dialog browses the folders
 * below a root (a tap opens one, ".." goes up); the folder dialog chooses the folder shown with
 * OK, the file dialog a file by a tap. The choice goes to the preference's onChosen.
 */
public final class FileChooser {

    /**
     * A preference that chooses through this dialog. When the dialog could not be shown for want
     * of the storage permission, the preference asks for it; once granted, its screen calls
     * showChooser again.
     */
    public interface RequestPreference {
        /**
         * Shows the chooser; false when it could not be shown yet.
         */
        boolean showChooser();

        void onChosen(File file);
    }

    /**
     * A preference that takes the location picked by the system's document picker.
     */
    public interface PathListener {
        void onUriSelected(Uri uri);
    }

    private static final String PARENT = "..";

    private FileChooser() {
    }

    /**
     * Returns false and shows nothing while external storage may not be written yet.
     */
    public static boolean showFolderDialog(Context context, int titleRes, File start, File root, RequestPreference preference) {
        return show(context, titleRes, start, root, preference, false, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Returns false and shows nothing while external storage may not be read yet.
     */
    public static boolean showFileDialog(Context context, int titleRes, File start, File root, RequestPreference preference) {
        return show(context, titleRes, start, root, preference, true, Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static boolean show(Context context, int titleRes, File start, File root, RequestPreference preference,
                                boolean files, String permission) {
        if (context.checkPermission(permission, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        new Browser(context, titleRes, start, root, preference, files).show();
        return true;
    }

    /**
     * One open chooser: the folder shown and its entries.
     */
    private static final class Browser implements AdapterView.OnItemClickListener {
        private final File root;
        private final RequestPreference preference;
        private final boolean files;
        private final TextView pathView;
        private final ArrayAdapter<String> adapter;
        private final AlertDialog.Builder builder;
        private final List<File> entries = new ArrayList<>();
        private File folder;
        private AlertDialog dialog;

        Browser(Context context, int titleRes, File start, File root, RequestPreference preference, boolean files) {
            this.root = root;
            this.preference = preference;
            this.files = files;

            // The nearest existing folder at or above start, if it lies below root; else root.
            folder = start;
            while (folder != null && !(folder.isDirectory() && isBelowRoot(folder))) folder = folder.getParentFile();
            if (folder == null) folder = root;

            final LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            pathView = new TextView(context);
            final int padding = DisplayUtils.dpToPx(16);
            pathView.setPadding(padding, padding / 2, padding, padding / 2);
            layout.addView(pathView);
            final ListView list = new ListView(context);
            list.setId(android.R.id.list);
            adapter = new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, new ArrayList<String>());
            list.setAdapter(adapter);
            list.setOnItemClickListener(this);
            layout.addView(list);

            builder = new AlertDialog.Builder(context)
                    .setTitle(AppUtils.getString(titleRes))
                    .setView(layout)
                    .setNegativeButton(AppUtils.getString(android.R.string.cancel), null);
            if (!files) {
                builder.setPositiveButton(AppUtils.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        Browser.this.preference.onChosen(folder);
                    }
                });
            }
            load();
        }

        void show() {
            dialog = builder.show();
        }

        private boolean isBelowRoot(File file) {
            final String path = file.getAbsolutePath();
            final String rootPath = root.getAbsolutePath();
            return path.equals(rootPath) || path.startsWith(rootPath.endsWith("/") ? rootPath : rootPath + "/");
        }

        /**
         * Lists the folder shown: ".." below the root, then its folders, then (file dialog) its
         * files, each sorted by name. Hidden entries are left out.
         */
        private void load() {
            pathView.setText(folder.getPath());
            entries.clear();
            adapter.clear();
            if (!folder.getAbsolutePath().equals(root.getAbsolutePath()) && folder.getParentFile() != null) {
                entries.add(folder.getParentFile());
                adapter.add(PARENT);
            }
            final File[] children = folder.listFiles();
            if (children == null) return;
            Arrays.sort(children, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return a.getName().compareToIgnoreCase(b.getName());
                }
            });
            for (File child : children) {
                if (child.isDirectory() && !child.isHidden()) {
                    entries.add(child);
                    adapter.add(child.getName() + "/");
                }
            }
            if (!files) return;
            for (File child : children) {
                if (child.isFile() && !child.isHidden()) {
                    entries.add(child);
                    adapter.add(child.getName());
                }
            }
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            final File entry = entries.get(position);
            if (entry.isDirectory()) {
                folder = entry;
                load();
            } else {
                dialog.dismiss();
                preference.onChosen(entry);
            }
        }
    }
}
