/*
 * Tracks whether screen capture is possible and acts when it changes. updateProjectionState runs
 * on resume and when the projection-ignore key changes, and compares CaptureChecks.canCapture with
 * projectionReady. On a false-to-true change it shows a toast, notifies projectionHelper, and
 * restarts the services and notifications if the app is enabled. While capture is impossible it
 * stops both services, re-posts both notifications, and on Android O and later schedules run() one
 * second later. run() repeats only the ready branch. onActivityResult stores an accepted
 * projection intent in CaptureState.
 */
package jp.selmelor.silentscreenshot.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import jp.selmelor.feature.FeatureChecks;
import jp.selmelor.fragment.PermissionsPreferenceFragment;
import jp.selmelor.helper.ProjectionHelper;
import jp.selmelor.projection.ProjectionChecks;
import jp.selmelor.projection.ProjectionState;
import jp.selmelor.silentscreenshot.R;
import jp.selmelor.silentscreenshot.control.ServiceController;
import jp.selmelor.silentscreenshot.notification.NotificationHelper;
import jp.selmelor.silentscreenshot.state.CaptureChecks;
import jp.selmelor.silentscreenshot.state.CaptureState;
import jp.selmelor.util.AppPreferences;
import jp.selmelor.widget.ToastHelper;

public class PermissionPreferenceFragment extends PermissionsPreferenceFragment
implements Runnable{
	
	private final ProjectionHelper projectionHelper = new ProjectionHelper(0);

	/**
	 * Evaluated once at construction. If capture is already possible then, no toast or restart
	 * fires until capture is first lost and regained.
	 */
	private boolean projectionReady = CaptureChecks.canCapture();

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		projectionHelper.register();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// The intent is stored only when all three hold: an OK result, this request id, and
		// ProjectionState.isReady.
		if (resultCode == Activity.RESULT_OK && requestCode == R.id.request_media_projection_permission 
				&& ProjectionState.isReady()) {
			CaptureState.setProjectionIntent(data);
		}
	}

	@Override
	public final boolean onPreferenceValueChanged(SharedPreferences preferences, String key)
	{
		if(getActivity().getString(R.string.key_permission_projection_ignore).equals(key)){
			updateProjectionState();
		}
		
		return super.onPreferenceValueChanged(preferences, key);
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// When rebuildSuppressed is set, neither the preference removals nor the state refresh run
		// on this resume.
		if (rebuildSuppressed) return;

		if (!FeatureChecks.isSupported()) {
			getPreferenceScreen().removePreference(findPreference(getActivity().getString(R.string.key_permission_projection)));
		}
		if (ProjectionChecks.isLimited()) {
			getPreferenceScreen().removePreference(findPreference(getActivity().getString(R.string.key_category_option)));
			getPreferenceScreen().removePreference(findPreference(getActivity().getString(R.string.key_blank)));
			getPreferenceScreen().removePreference(findPreference(getActivity().getString(R.string.key_text)));
		}
		
		updateProjectionState();
	}

	private void updateProjectionState()
	{
		if (CaptureChecks.canCapture()) {
			if (!projectionReady) {
				ToastHelper.show(R.string.toast_projection_ready, true);
				if (AppPreferences.getBoolean(R.string.key_enable, false)) {
					ServiceController.startOverlayService();
					ServiceController.updateSensorService();

					NotificationHelper.showScreenshotNotification(null);
					NotificationHelper.showOverlayNotification();
				}
				projectionHelper.notifyReady();
			}
			projectionReady = true;
		} else {
			// This branch runs on every call while capture is impossible, even if projectionReady
			// was already false. Services are stopped and notifications re-posted each time.
			projectionReady = false;
			ServiceController.stopOverlayService();
			ServiceController.stopSensorService();

			NotificationHelper.showScreenshotNotification(null);
			NotificationHelper.showOverlayNotification();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// Posts this fragment's run() once. run() does not reschedule itself, so each call
				// here yields exactly one delayed retry.
				new Handler().postDelayed(this, 1000);
            }
        }
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		projectionHelper.owner = null;
	}

	@Override
	public void run()
	{
		// Unlike updateProjectionState, this has no else branch, and on becoming ready it re-posts
		// only the screenshot notification.
		if (CaptureChecks.canCapture()) {
			if (!projectionReady) {
				ToastHelper.show(R.string.toast_projection_ready, true);
				if (AppPreferences.getBoolean(R.string.key_enable, false)) {
					ServiceController.startOverlayService();
					ServiceController.updateSensorService();

					NotificationHelper.showScreenshotNotification(null);
				}
				projectionHelper.notifyReady();
			}
			projectionReady = true;
		}
	}
}
