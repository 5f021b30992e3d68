/*
 * Opens a mail chooser with a feedback draft addressed by the developer mailto string. Its subject
 * holds the app name and version, and its body lists model, device, brand and OS release under
 * headed sections.
 */
package jp.selmelor.preference;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;

import jp.selmelor.R;
import jp.selmelor.util.AppUtils;
import jp.selmelor.widget.ToastHelper;

public class InformationFeedbackPreference extends AppPreference {
    public InformationFeedbackPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onClick() {
        // The body ends with an empty section heading for the user to write under.
        final StringBuffer text = new StringBuffer()
                .append("--- [ ").append(AppUtils.getString(R.string.pref_information_feedback_device)).append(" ] ---\n")
                .append("Model: ").append(Build.MODEL).append("\n")
                .append("Device: ").append(Build.DEVICE).append("\n")
                .append("Brand: ").append(Build.BRAND).append("\n")
                .append("Version: ").append(Build.VERSION.RELEASE).append("\n\n")
                .append("--- [ ").append(AppUtils.getString(R.string.pref_information_feedback_area)).append(" ] ---\n\n");
        // setData replaces the mailto URI given to the constructor with the one parsed from
        // scheme_mailto_developer. The version comes from a fresh InformationVersionPreference,
        // whose summary holds the version name.
        final Intent intent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", "", null))
                .setData(Uri.parse(getContext().getString(R.string.scheme_mailto_developer)))
                .putExtra(Intent.EXTRA_SUBJECT, getContext().getString(R.string.app_name)
                        + " ver" + (new InformationVersionPreference(getContext())).getSummary())
                .putExtra(Intent.EXTRA_TEXT, text.toString());
        // Any exception while starting the chooser shows the no-mailer toast instead. The note
        // toast appears right after the chooser starts, not after a mail is sent.
        try {
            getContext().startActivity(Intent.createChooser(intent, getTitle()));
            ToastHelper.show(R.string.toast_note_feedback, true);
        } catch (Exception unused) {
            ToastHelper.show(R.string.toast_unfound_mailer, true);
        }
    }
}
