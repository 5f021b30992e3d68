/*
 * Shows whether this app is the device's assist app and, when clicked, leads the user to the
 * system screen where that can be changed. getAssistantPackage finds the current assistant's
 * package in one of two ways depending on the API level. Both the constructor's checked state and
 * the click handling depend on it.
 */
package jp.selmelor.preference;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.selmelor.R;
import jp.selmelor.core.app.AppContextHolder;
import jp.selmelor.core.preference.CheckablePreference;
import jp.selmelor.util.AppUtils;
import jp.selmelor.util.resource.ResourceLookup;
import jp.selmelor.widget.ToastHelper;

public class PermissionAssistPreference extends CheckablePreference {

    public PermissionAssistPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The checked state is set only here, when the preference is built.
        setChecked(getContext().getPackageName().equals(getAssistantPackage()));
    }

    @SuppressLint("InlinedApi")
    @Override
    protected void onClick() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android M on, a hint toast naming the settings labels appears when this app is
            // not yet the assistant, and then voice input settings open.
            if (!getContext().getPackageName().equals(getAssistantPackage())) ToastHelper.show(
                    R.string.toast_assist_allow, true
                    , ResourceLookup.getString(R.string.default_assist_title, R.string.package_settings)
                    , getContext().getString(R.string.app_name));
            try {
                getContext().startActivity(new Intent(Settings.ACTION_VOICE_INPUT_SETTINGS));
            } catch (Exception unused) {
                ToastHelper.show(R.string.toast_unopened_setting, true);
            }
        } else {
            final String assistant = getAssistantPackage();
            // Before M, when no assistant is found, the user is only told to set one.
            if (assistant == null) {
                ToastHelper.show(R.string.toast_assist_set, true);
                return;
            }
            // Uses the clear toast when this app is the assistant and the reset toast otherwise,
            // with the clear-activities label in upper case.
            ToastHelper.show((getContext().getPackageName().equals(assistant)
                            ? R.string.toast_assist_clear : R.string.toast_assist_reset)
                    , true, ResourceLookup.getString(R.string.clear_activities
                            , R.string.package_settings)
                            .toUpperCase(Locale.getDefault()));
            try {
                // Opens the details screen of the assistant's package. It is started from the
                // application context, so NEW_TASK is needed.
                final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.parse(AppUtils.getFormattedString(R.string.scheme_package, assistant)))
                        .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                AppContextHolder.getAppContext().startActivity(intent);
            } catch (Exception e) {
                ToastHelper.show(R.string.toast_unopened_setting, true);
            }
        }
    }

    @SuppressLint("InlinedApi")
    private String getAssistantPackage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From M on, the secure setting "assistant" holds a flattened component name; an empty
            // or missing value means none.
            final String assistant = Settings.Secure.getString(getContext().getContentResolver(), "assistant");
            if (assistant != null && !assistant.equals("")) {
                return ComponentName.unflattenFromString(assistant).getPackageName();
            }
        } else {
            // Before M, each activity that handles ACTION_ASSIST is checked in query order, and
            // the first package with a preferred-activity entry is returned.
            for (ResolveInfo resolve : getContext().getPackageManager()
                    .queryIntentActivities(new Intent(Intent.ACTION_ASSIST), 0)) {
                List<IntentFilter> intentList = new ArrayList<>();
                List<ComponentName> cnList = new ArrayList<>();
                getContext().getPackageManager()
                        .getPreferredActivities(intentList, cnList
                                , resolve.activityInfo.packageName);
                if (cnList.size() > 0) return resolve.activityInfo.packageName;
            }
        }
        // Null means no assistant was found.
        return null;
    }

}
