/*
 * Reacts to changes on the notification settings screen built from R.xml.notifications. Sensor
 * keys only return true. Overlay keys re-post the overlay notification, and screenshot keys
 * re-post the screenshot notification. Every other key cancels the screenshot notification and
 * returns false.
 */
package jp.selmelor.silentscreenshot.fragment;

import android.content.SharedPreferences;

import jp.selmelor.core.preference.BasePreferenceFragment;
import jp.selmelor.silentscreenshot.R;
import jp.selmelor.silentscreenshot.notification.NotificationHelper;

public class NotificationPreferenceFragment extends BasePreferenceFragment
{

	@Override
	public final boolean onPreferenceValueChanged(SharedPreferences preferences, String key)
	{
		if(key.equals(getActivity().getString(R.string.key_notification_sensor)) || key.equals(getActivity().getString(R.string.key_notification_sensor_priority))){
			return true;
		}else if(key.equals(getActivity().getString(R.string.key_notification_overlay)) || key.equals(getActivity().getString(R.string.key_notification_overlay_priority))){
			NotificationHelper.showOverlayNotification();
			return true;
		}else if(key.equals(getActivity().getString(R.string.key_notification_screenshoot)) || key.equals(getActivity().getString(R.string.key_notification_screenshoot_priority))){
			NotificationHelper.showScreenshotNotification(null);
			return true;
		}else{
			// Any key not matched above ends up here, so an unrelated preference change also
			// removes the screenshot notification.
			NotificationHelper.cancelScreenshotNotification();
		}
		return false;
	}

	@Override
	public final int getPreferenceResource()
	{
		return R.xml.notifications;
	}

}
