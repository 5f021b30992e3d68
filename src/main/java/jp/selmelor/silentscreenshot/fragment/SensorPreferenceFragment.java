/*
 * Runs the sensor settings screen from R.xml.sensors. onCreate removes the call-disable option on
 * devices without telephony, on every Android version, unlike the overlay screen. Any preference
 * change asks ServiceController to update the sensor service.
 */
package jp.selmelor.silentscreenshot.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceCategory;
import android.telephony.TelephonyManager;

import jp.selmelor.core.preference.BasePreferenceFragment;
import jp.selmelor.silentscreenshot.R;
import jp.selmelor.silentscreenshot.control.ServiceController;

public class SensorPreferenceFragment extends BasePreferenceFragment
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		boolean isPhoneCapable;
		try{
			TelephonyManager manager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
			isPhoneCapable = manager != null && manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
		}catch (Exception e){
			isPhoneCapable = false;
		}

		if(!isPhoneCapable){
			((PreferenceCategory)findPreference(getActivity().getString(R.string.key_sensor_disable)))
			.removePreference(findPreference(getActivity().getString(R.string.key_sensor_disable_call)));
		}
	}

	@Override
	public final boolean onPreferenceValueChanged(SharedPreferences preferences, String key)
	{
		// Every key takes this path. The result is the negation of updateSensorService's return
		// value.
		return !ServiceController.updateSensorService();
	}

	@Override
	public final int getPreferenceResource()
	{
		return R.xml.sensors;
	}

}
