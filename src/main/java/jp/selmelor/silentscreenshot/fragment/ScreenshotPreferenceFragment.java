/*
 * Runs the screenshot settings screen from R.xml.screenshots. The speeding-up toggle requests a
 * projection when switched on and clears the stored projection intent when off. Activity and
 * permission results are routed to the preference whose key is getString(requestCode). An OK
 * activity result hands its URI to a PathListener. A grant of the first permission reopens a
 * RequestPreference's chooser.
 */
package jp.selmelor.silentscreenshot.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import jp.selmelor.core.activity.PermissionActivity;
import jp.selmelor.core.preference.BasePreferenceFragment;
import jp.selmelor.dialog.FileChooser;
import jp.selmelor.permission.PermissionHelper;
import jp.selmelor.silentscreenshot.R;
import jp.selmelor.silentscreenshot.control.ServiceController;
import jp.selmelor.silentscreenshot.state.CaptureState;

public class ScreenshotPreferenceFragment extends BasePreferenceFragment
{

	@Override
	public final boolean onPreferenceValueChanged(SharedPreferences preferences, String key)
	{
		if(getActivity().getString(R.string.key_screenshot_speeding_up).equals(key)){
			if(preferences.getBoolean(key, true)){
				ServiceController.requestProjection();
			}else{
				CaptureState.setProjectionIntent(null);
			}
		}

		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == Activity.RESULT_OK) {
			try{
				// The request code is used as a string resource id whose text is a preference key.
				// Any exception, such as an unknown id or null data, is swallowed.
				if (findPreference(getString(requestCode)) instanceof FileChooser.PathListener)
					((FileChooser.PathListener) findPreference(getString(requestCode))).onUriSelected(data.getData());
			}catch (Exception ignored){

			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// An empty grantResults array, as from an interrupted request, is ignored.
		if (grantResults.length > 0) {
			if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				try {
					if (findPreference(getString(requestCode)) instanceof FileChooser.RequestPreference)
						((FileChooser.RequestPreference) findPreference(getString(requestCode))).showChooser();
				} catch (Exception ignored) {

				}
			} else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.M) {
				if (((PermissionActivity) getActivity()).shouldRequest(Build.VERSION_CODES.M)) {
					PermissionHelper.requestPermission(getActivity());
				}
			}
		}
	}

	@Override
	public final int getPreferenceResource()
	{
		return R.xml.screenshots;
	}

}
