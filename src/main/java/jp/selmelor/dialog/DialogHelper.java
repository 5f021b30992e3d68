/*
 * Copies only the parts a DialogBuilder has set onto an AlertDialog.Builder, skipping zero
 * resource ids, null items or views and unset button flags, so an empty builder gives a bare
 * dialog.
 */
package jp.selmelor.dialog;

import android.app.AlertDialog;

import jp.selmelor.util.AppUtils;

/**
 * Builds and shows the dialog a DialogBuilder describes.
 */
public final class DialogHelper {

    private DialogHelper() {
    }

    public static AlertDialog show(DialogBuilder builder) {
        final AlertDialog.Builder dialog = new AlertDialog.Builder(builder.context);
        if (builder.title != 0) dialog.setTitle(AppUtils.getString(builder.title));
        if (builder.message != 0) dialog.setMessage(AppUtils.getString(builder.message));
        if (builder.items != null) dialog.setItems(builder.items, builder.itemsListener);
        if (builder.customView != null) dialog.setView(builder.customView);
        if (builder.positiveButton) {
            dialog.setPositiveButton(AppUtils.getString(builder.positiveText), builder.positiveListener);
        }
        if (builder.negativeButton) {
            dialog.setNegativeButton(AppUtils.getString(android.R.string.cancel), builder.negativeListener);
        }
        // show() creates and displays the dialog in one step, so the returned dialog is already on
        // screen and can be dismissed through it.
        return dialog.show();
    }
}
