/*
 * Runs the overlay settings screen from R.xml.overlays. Below Android O, onCreate drops the
 * call-related hide option on devices without telephony. Toggling the overlay-enable key starts or
 * stops the overlay service. onPause closes an open LayoutPreference dialog so it does not outlive
 * the screen.
 */
package jp.selmelor.silentscreenshot.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceCategory;
import android.telephony.TelephonyManager;

import jp.selmelor.core.preference.BasePreferenceFragment;
import jp.selmelor.silentscreenshot.R;
import jp.selmelor.silentscreenshot.control.ServiceController;
import jp.selmelor.silentscreenshot.preference.LayoutPreference;

public class OverlayPreferenceFragment extends BasePreferenceFragment
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// From Android O on, the call option is kept whatever the telephony state.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			return;
		}

		boolean isPhoneCapable;
		try{
			TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			// A missing manager, PHONE_TYPE_NONE, or any exception during the lookup all count as
			// not phone-capable.
			isPhoneCapable = manager != null && manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}catch (Exception e){
			isPhoneCapable = false;
		}

		if (!isPhoneCapable) {
			((PreferenceCategory) findPreference(getActivity().getString(R.string.key_overlay_hide)))
					.removePreference(findPreference(getActivity().getString(R.string.key_overlay_hide_call)));
		}
	}

	@SuppressLint("InlinedApi")
	@Override
	public final boolean onPreferenceValueChanged(SharedPreferences preferences, String key)
	{
		if(key.equals(getActivity().getString(R.string.key_overlay_enable))){
			// If the key has not been stored yet, it reads as true, so the service is started.
			if(preferences.getBoolean(key, true)) ServiceController.startOverlayService();
			else ServiceController.stopOverlayService();
			return false;
		}

		return true;
	}

	@Override
	public void onPause()
	{
		super.onPause();
		for (int i = 0; i < getPreferenceScreen().getPreferenceCount(); i++) {
			if (getPreferenceScreen().getPreference(i) instanceof LayoutPreference) {
				if (((LayoutPreference) getPreferenceScreen().getPreference(i)).getDialog() != null) {
					((LayoutPreference) getPreferenceScreen().getPreference(i)).getDialog().dismiss();
					// The loop stops at the first LayoutPreference with a dialog, so at most one
					// dialog is dismissed per pause.
					break;
				}
			}
		}

	}

	@Override
	public final int getPreferenceResource()
	{
		return R.xml.overlays;
	}

}
