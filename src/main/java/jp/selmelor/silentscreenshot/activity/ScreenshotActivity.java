/*
 * Requests media-projection consent for a screenshot; on acceptance it stores the intent and
 * projection in CaptureState and starts ScreenshotService. Each exit through finish checks for a
 * projection, and when none exists it clears the capturing flag and sends the screenshot
 * broadcast. On unsupported devices without the ignore preference, a 5000 ms timeout ends the wait
 * and a toast reports the failure. Back key presses are consumed while it is shown.
 */
package jp.selmelor.silentscreenshot.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;

import jp.selmelor.feature.FeatureChecks;
import jp.selmelor.util.AppPreferences;
import jp.selmelor.util.AppUtils;
import jp.selmelor.launch.MediaProjectionRequester;
import jp.selmelor.service.ServiceChecker;
import jp.selmelor.silentscreenshot.R;
import jp.selmelor.silentscreenshot.app.App;
import jp.selmelor.silentscreenshot.control.ServiceController;
import jp.selmelor.silentscreenshot.service.ScreenshotService;
import jp.selmelor.silentscreenshot.state.CaptureState;
import jp.selmelor.widget.ToastHelper;

public class ScreenshotActivity extends AppCompatActivity implements Runnable {

    private final Handler handler = new Handler();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A projection already exists, so finish skips the failure broadcast.
        if (CaptureState.getProjection() != null) {
            finish();
            return;
        }
        if(ServiceChecker.isServiceRunning(App.getInstance().getPackageName(), ScreenshotService.class.getName())){
            App.getInstance().stopService(new Intent(App.getInstance(), ScreenshotService.class));
        }
        MediaProjectionRequester.request(this, 1);
        if(!FeatureChecks.isSupported() && !AppPreferences.getBoolean(R.string.key_permission_projection_ignore, false)) {
            // Posts this activity's run, which just calls finish.
            handler.postDelayed(this, 5000L);
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        if(resultCode == RESULT_OK){
            CaptureState.setProjectionIntent(data);
            CaptureState.setProjection(AppUtils.getProjectionManager().getMediaProjection(resultCode, data));
            ServiceController.startScreenshotService();
        }
        finish();
    }

    @Override
    public void run() {
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        handler.removeCallbacksAndMessages(null);
        // Covers both refusal and the timeout: whenever no projection was obtained, capture state
        // is reset and the broadcast is sent.
        if(CaptureState.getProjection() == null) {
            CaptureState.setCapturing(false);
            ServiceController.sendScreenshotBroadcast();
            if(!FeatureChecks.isSupported() && !AppPreferences.getBoolean(R.string.key_permission_projection_ignore, false)) {
                ToastHelper.show(R.string.toast_projection_error, true);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        // Clears the capturing flag even if finish was never called, such as when the system
        // destroys the activity.
        CaptureState.setCapturing(false);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
