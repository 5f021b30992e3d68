/*
 * Backs up app data either to a folder picked in a file chooser or by BackupRestoreHelper's
 * default route. A click first shows a method list, and the pick sets chooseFolder and
 * methodChosen before calling onClick again. That second call runs the chosen path and clears both
 * flags. When the folder chooser cannot be shown, WRITE_EXTERNAL_STORAGE is requested from the
 * hosting Activity under this preference's key.
 */
package jp.selmelor.preference;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.AttributeSet;

import java.io.File;

import jp.selmelor.R;
import jp.selmelor.storage.BackupRestoreHelper;
import jp.selmelor.dialog.DialogBuilder;
import jp.selmelor.dialog.DialogHelper;
import jp.selmelor.dialog.FileChooser;
import jp.selmelor.launch.MediaProjectionRequester;

public class ManagementBackupPreference extends AppPreference
        implements FileChooser.RequestPreference {

    /**
     * True only during the onClick re-entry made by the method list.
     */
    private boolean methodChosen = false;
    /**
     * Set when item 0 of the method list is picked; any other item means the default backup.
     */
    private boolean chooseFolder = false;

    public ManagementBackupPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean showChooser() {
        // The start and root folders are both the external storage directory, and a false return
        // is treated as missing permission.
        return FileChooser.showFolderDialog(
                getContext(), R.string.dialog_folder_choose_title
                , Environment.getExternalStorageDirectory()
                , Environment.getExternalStorageDirectory()
                , this
        );
    }

    @Override
    public final void onChosen(File file) {
        // Called with the folder the user picked in the chooser.
        BackupRestoreHelper.backupTo(getContext(), file);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onClick() {
        if (!methodChosen) {
            DialogBuilder builder = new DialogBuilder(getContext());
            builder.setTitle(R.string.pref_management_backup_method);
            builder.setItemsResource(R.array.pref_data_backup_methods, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    chooseFolder = (which == 0);
                    methodChosen = true;
                    ManagementBackupPreference.this.onClick();
                }
            });
            builder.setNegativeButton(null);
            DialogHelper.show(builder);
        } else if (chooseFolder) {
            // The context is cast to Activity, so the preference must live in one.
            if (!showChooser()) MediaProjectionRequester.requestPermissions(
                    (Activity) getContext()
                    , new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}
                    , getKey()
            );
        } else {
            BackupRestoreHelper.backup(getContext());
        }
        // Reset on every call, so the next click starts again with the method list.
        methodChosen = false;
        chooseFolder = false;
    }

}
