/*
 * Lets the user choose where screenshots are saved, either as a file path or a storage-access tree
 * URI. A click opens a dialog with a help button and two methods. Method 0 opens FileChooser's
 * folder dialog, and onChosen stores the path. Method 1 launches ACTION_OPEN_DOCUMENT_TREE.
 * ScreenshotPreferenceFragment routes that result to onUriSelected, which keeps a persistable
 * grant and stores the URI string. The summary always mirrors the stored value, which defaults to
 * the public Pictures directory.
 */
package jp.selmelor.silentscreenshot.preference;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;

import java.io.File;

import jp.selmelor.dialog.DialogBuilder;
import jp.selmelor.dialog.DialogHelper;
import jp.selmelor.dialog.FileChooser;
import jp.selmelor.launch.MediaProjectionRequester;
import jp.selmelor.preference.AppPreference;
import jp.selmelor.silentscreenshot.R;
import jp.selmelor.util.resource.KeyFormatter;
import jp.selmelor.util.resource.ResourceTypes;
import jp.selmelor.widget.ToastHelper;

public class PathPickerPreference extends AppPreference implements FileChooser.RequestPreference, FileChooser.PathListener
{

    public PathPickerPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    public final boolean showChooser() {
        // A stored tree URI cannot serve as a File path. When the value starts with the
        // external-storage documents URI, the dialog starts in Pictures instead.
        return FileChooser.showFolderDialog(getContext(), R.string.dialog_folder_choose_title, new File(getPersistedString(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath())
                .startsWith("content://com.android.externalstorage.documents") ?
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() : getPersistedString(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()))
                , Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), this);
    }

    @Override
    public final void onChosen(File file)
    {
        // Overwrites any earlier URI choice with a plain path, so both the summary and the stored
        // value switch formats.
        setSummary(file.getPath());
        persistString(file.getPath());
    }

    @Override
    protected void onAttachedToHierarchy(PreferenceManager preferenceManager)
    {
        super.onAttachedToHierarchy(preferenceManager);

        setSummary(getPersistedString(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath()));
    }

    @Override
    public void onClick()
    {
        super.onClick();

        DialogBuilder builder = new DialogBuilder(getContext());
        builder.setTitle(R.string.dialog_selection_methods_title);
        builder.setLayout(R.layout.button_help);
        // The whole custom layout acts as the help button, opening a message-only dialog with a
        // single close button.
        builder.customView.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                DialogBuilder helpBuilder = new DialogBuilder(getContext());
                helpBuilder.setTitle(R.string.dialog_help_title);
                helpBuilder.setMessage(R.string.dialog_selection_methods_help_message);
                helpBuilder.positiveText = R.string.close;
                helpBuilder.setPositiveListener(null);
                DialogHelper.show(helpBuilder);
            }
        });
        builder.setItemsResource(R.array.pref_selection_methods, new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which)
            {
                switch(which){
                    case 0:
                        // If the chooser could not be shown, write permission is requested under
                        // this preference's key. ScreenshotPreferenceFragment calls
                        // showChooser again once it is granted.
                        if(!showChooser()) {
							MediaProjectionRequester.requestPermissions((Activity)getContext(), new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, getKey());
						}

                        break;
                    case 1:
						try{
							((Activity) getContext()).startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE), KeyFormatter.format("key_" + getKey(), ResourceTypes.Type.string));
						}catch (Exception e){
							// Any failure, such as no app handling the intent, shows the
							// unavailable toast instead of crashing the dialog.
							ToastHelper.show(R.string.toast_unavailable, true);
						}
                        break;
                }
            }
        });
        builder.setPositiveListener(null);
        DialogHelper.show(builder);
    }

    @Override
    public final void onUriSelected(Uri uri)
	{
		// Taking both read and write as persistable keeps access to the tree after restarts.
		getContext().getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		setSummary(uri.toString());
		persistString(uri.toString());
	}

}
