/*
 * Restores app data from a file picked in the app's chooser, from a zip obtained through the
 * system content picker, or from sync when a sync has been recorded. A click shows the method
 * list. Picking index 2 calls syncRestore directly; any other pick sets chooseFile and
 * methodChosen and calls onClick again to run that path, after which both flags are cleared. The
 * file chooser asks for READ_EXTERNAL_STORAGE when it cannot be shown, and the content picker's
 * result goes back to the hosting Activity under request_choose_restore_file.
 */
package jp.selmelor.preference;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.util.AttributeSet;

import java.io.File;

import jp.selmelor.R;
import jp.selmelor.core.activity.PermissionActivity;
import jp.selmelor.storage.BackupRestoreHelper;
import jp.selmelor.dialog.DialogBuilder;
import jp.selmelor.dialog.DialogHelper;
import jp.selmelor.dialog.FileChooser;
import jp.selmelor.launch.MediaProjectionRequester;
import jp.selmelor.log.Logger;
import jp.selmelor.util.AppUtils;
import jp.selmelor.util.SyncUtils;
import jp.selmelor.widget.ToastHelper;

public class ManagementRestorePreference extends AppPreference
        implements FileChooser.RequestPreference {

    /**
     * True only during the re-entry made by the method list.
     */
    private boolean methodChosen = false;
    /**
     * Set when item 0 is picked, which selects the app's own file chooser.
     */
    private boolean chooseFile = false;

    public ManagementRestorePreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final boolean showChooser() {
        // The start and root folders are both external storage, and a false return leads to the
        // permission request.
        return FileChooser.showFileDialog(getContext(), R.string.dialog_file_choose_title
                , Environment.getExternalStorageDirectory()
                , Environment.getExternalStorageDirectory()
                , this
        );
    }

    @Override
    public final void onChosen(File file) {
        // Restores from the picked file. The context must be a PermissionActivity.
        BackupRestoreHelper.restoreFrom((PermissionActivity) getContext(), file);
    }

    @SuppressLint("NewApi")
    @Override
    protected void onClick() {
        if (!methodChosen) {
            final long lastSync = SyncUtils.getLastSyncTime(getContext());
            final CharSequence[] allMethods = AppUtils.getStringArray(R.array.pref_data_restore_methods);
            // A last sync time of 0 means none, so the sync entry is added only when a sync is
            // recorded. For example, with two methods in the array and a recorded sync, choices
            // has three items and the sync label sits at index 2.
            final CharSequence[] choices = new CharSequence[allMethods.length + (lastSync == 0 ? 0 : 1)];
            System.arraycopy(allMethods, 0, choices, 0, allMethods.length);
            if (lastSync != 0)
                choices[allMethods.length] = AppUtils.getString(R.string.pref_management_restore_method_sync);
            DialogBuilder builder = new DialogBuilder(getContext());
            builder.setTitle(R.string.pref_management_restore_method);
            builder.setItems(choices, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Index 2 goes to syncRestore right away without touching the flags; other
                    // indexes re-enter onClick.
                    if (which == 2) {
                        BackupRestoreHelper.syncRestore((PermissionActivity) getContext(), null);
                    } else {
                        chooseFile = (which == 0);
                        methodChosen = true;
                        ManagementRestorePreference.this.onClick();
                    }
                }
            });
            builder.setNegativeButton(null);
            DialogHelper.show(builder);
        } else if (chooseFile) {
            // The casts require the context to be an Activity.
            if (!showChooser()) MediaProjectionRequester.requestPermissions(
                    (Activity) getContext()
                    , new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}
                    , getKey()
            );
        } else {
            // Asks for any app that serves openable zip content, and the chooser title reuses the
            // file chooser's title.
            final Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                    .setType("application/zip")
                    .addCategory(Intent.CATEGORY_OPENABLE);
            try {
                ((Activity) getContext()).startActivityForResult(Intent.createChooser(intent,
                        getContext().getString(R.string.dialog_file_choose_title)),
                        R.id.request_choose_restore_file);
            } catch (ActivityNotFoundException e) {
                // With no activity to handle the request, the error is logged and a toast says no
                // file manager was found.
                Logger.log(e);
                ToastHelper.show(R.string.toast_unfound_filemanager, true);
            }
        }
        // Reset on every call, so the next click shows the method list again.
        methodChosen = false;
        chooseFile = false;
    }

}
