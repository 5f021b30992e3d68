/*
 * A checkbox preference tied to the system setting that lets the assistant read the screen. It
 * shows as checked only when both assist secure settings are non-zero and the stored value is
 * true; an absent setting counts as 1. A click while either setting is off shows a toast naming
 * the setting and opens voice-input settings. A disabling dependency unchecks it.
 */
package jp.selmelor.silentscreenshot.preference;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.AttributeSet;

import jp.selmelor.core.preference.CheckablePreference;
import jp.selmelor.silentscreenshot.R;
import jp.selmelor.util.resource.ResourceLookup;
import jp.selmelor.widget.ToastHelper;

public class PermissionAssistScreenshotPreference extends CheckablePreference
{

	public PermissionAssistScreenshotPreference(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	@Override
	protected void onAttachedToHierarchy(PreferenceManager preferenceManager)
	{
		super.onAttachedToHierarchy(preferenceManager);

		if(Settings.Secure.getInt(getContext().getContentResolver(), "assist_structure_enabled", 1) == 0
				|| Settings.Secure.getInt(getContext().getContentResolver(), "assist_screenshot_enabled", 1) == 0){
			setChecked(false);
		}else{
			setChecked(getPersistedBoolean(false));
		}
	}

	@Override
	protected void onClick()
	{
		if(Settings.Secure.getInt(getContext().getContentResolver(), "assist_structure_enabled", 1) == 0
				|| Settings.Secure.getInt(getContext().getContentResolver(), "assist_screenshot_enabled", 1) == 0) {
			ToastHelper.show(R.string.toast_assist_screenshot_allow, true, ResourceLookup.getString(R.string.assist_access_screenshot_title, R.string.package_settings));
			try{
				getContext().startActivity(new Intent(Settings.ACTION_VOICE_INPUT_SETTINGS));
			}catch (Exception e){
				ToastHelper.show(R.string.toast_unopened_setting, true);
			}
		}

		// The base click handling runs even after the redirect to settings.
		super.onClick();
	}

	@Override
	public void onDependencyChanged(Preference dependency, boolean disableDependent)
	{
		super.onDependencyChanged(dependency, disableDependent);
		// Forces the box off whenever its dependency disables it. Re-enabling does not restore the
		// earlier state.
		if (disableDependent) {
			setChecked(false);
		}
	}

}
