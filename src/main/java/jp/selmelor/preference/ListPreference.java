/*
 * Extends the platform list preference in three ways: localized titles, dialog titles and entries
 * are re-read through AppUtils, setting a value refreshes the row, and a dialog message moves from
 * the body to a help button in the dialog's title bar. The constructor records the message's
 * resource id. showDialog then inserts the button, which opens a help dialog with that message
 * when tapped.
 */
package jp.selmelor.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import jp.selmelor.R;
import jp.selmelor.core.app.AppContextHolder;
import jp.selmelor.dialog.DialogBuilder;
import jp.selmelor.dialog.DialogHelper;
import jp.selmelor.util.AppUtils;
import jp.selmelor.util.resource.AttributeReader;
import jp.selmelor.util.resource.ResourceIds;

/**
 * Base list preference. While localized it re-resolves titles and entries through AppUtils. A
 * dialog message becomes a help button instead of body text.
 */
public class ListPreference extends android.preference.ListPreference {
    /**
     * Resource id of the help text, taken from dialogMessage; 0 means the dialog gets no help
     * button.
     */
    private int helpResId = 0;

    public ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (AppContextHolder.isLocalized()) {
            // Compute this before setTitle changes the title. A missing title matches only a
            // missing dialog title.
            final boolean sameDialogTitle = (getTitle() == null ? getDialogTitle() == null : getTitle().equals(getDialogTitle()));
            // This goes through the overridden setTitle(int), so AppUtils.getString resolves the
            // title resource.
            if (getTitle() != null) setTitle(getTitleRes());
            // When the titles matched, the dialog title copies the newly resolved title; otherwise
            // it is re-read from the dialogTitle attribute.
            if (sameDialogTitle) setDialogTitle(getTitle());
            else setDialogTitle(AttributeReader.readResId(context, attrs, android.R.attr.dialogTitle));
            // Entries are re-resolved only when the XML defined them.
            if (getEntries() != null)
                setEntries(AttributeReader.readResId(context, attrs, android.R.attr.entries));
        }
        if (getDialogMessage() != null) {
            // Clearing the message keeps it out of the dialog body, and the id is kept so
            // showDialog can offer it behind the help button.
            setDialogMessage(null);
            helpResId = AttributeReader.readResId(context, attrs, android.R.attr.dialogMessage);
        }
    }

    @Override
    public void setTitle(int titleResId) {
        super.setTitle(AppUtils.getString(titleResId));
    }

    @Override
    public void setDialogTitle(int dialogTitleResId) {
        super.setDialogTitle(AppUtils.getString(dialogTitleResId));
    }

    @Override
    public void setEntries(int entriesResId) {
        super.setEntries(AppUtils.getStringArray(entriesResId));
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        // notifyChanged makes the list rebind this row, so a summary tied to the value updates.
        notifyChanged();
    }

    @Override
    @SuppressLint("InflateParams")
    protected void showDialog(Bundle state) {
        // The help button can only be inserted after super.showDialog has created the dialog's
        // views.
        super.showDialog(state);
        if (helpResId == 0) return;
        // Inflated without a parent because it is attached to the title container afterwards.
        final View helpView = LayoutInflater.from(getContext()).inflate(R.layout.button_help, null);
        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogBuilder builder = new DialogBuilder(getContext());
                builder.setTitle(R.string.dialog_help_title);
                builder.setMessage(helpResId);
                builder.positiveText = R.string.close;
                builder.setPositiveListener(null);
                DialogHelper.show(builder);
            }
        });
        ((ViewGroup) getDialog().findViewById(ResourceIds.getId(ResourceIds.Name.title_template)))
                .addView(helpView);
        // In a LinearLayout the title gets weight 1, taking the spare width and pushing the button
        // to the end. In a RelativeLayout the button is aligned to the parent's right instead.
        final View title = getDialog().findViewById(ResourceIds.getId(ResourceIds.Name.alertTitle));
        if (title != null && title.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            ((LinearLayout.LayoutParams) title.getLayoutParams()).weight = 1.0f;
        } else if (helpView.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            ((RelativeLayout.LayoutParams) helpView.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        }
    }
}
