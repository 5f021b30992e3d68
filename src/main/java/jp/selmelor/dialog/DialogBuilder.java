package jp.selmelor.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import jp.selmelor.util.AppUtils;

/**
 * What a dialog shall hold; DialogHelper.show builds and shows it. Texts are given as resource
 * ids and read through AppUtils, so that a user translation applies.
 */
public class DialogBuilder {

    final Context context;

    int title;
    int message;
    CharSequence[] items;
    DialogInterface.OnClickListener itemsListener;

    /**
     * The view of setLayout, shown below the message or items. Callers set its listeners.
     */
    public View customView;

    /**
     * The text of the positive button (OK unless changed).
     */
    public int positiveText = android.R.string.ok;
    boolean positiveButton;
    DialogInterface.OnClickListener positiveListener;
    boolean negativeButton;
    DialogInterface.OnClickListener negativeListener;

    public DialogBuilder(Context context) {
        this.context = context;
    }

    public void setTitle(int titleRes) {
        title = titleRes;
    }

    public void setMessage(int messageRes) {
        message = messageRes;
    }

    /**
     * A list of items; a tap on one calls the listener with its index and closes the dialog.
     */
    public void setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
        this.items = items;
        itemsListener = listener;
    }

    public void setItemsResource(int arrayRes, DialogInterface.OnClickListener listener) {
        setItems(AppUtils.getStringArray(arrayRes), listener);
    }

    /**
     * Inflates the layout into customView at once, so that the caller can set it up.
     */
    public void setLayout(int layoutRes) {
        customView = LayoutInflater.from(context).inflate(layoutRes, null);
    }

    /**
     * Adds the positive button (text positiveText). A null listener only closes the dialog.
     */
    public void setPositiveListener(DialogInterface.OnClickListener listener) {
        positiveButton = true;
        positiveListener = listener;
    }

    /**
     * Adds a cancel button. A null listener only closes the dialog.
     */
    public void setNegativeButton(DialogInterface.OnClickListener listener) {
        negativeButton = true;
        negativeListener = listener;
    }
}
