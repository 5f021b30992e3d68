/*
 * Obtains media-projection consent and stores the result intent in CaptureState, then finishes; if
 * an intent is already stored it finishes at once without asking.
 */
package jp.selmelor.silentscreenshot.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;

import jp.selmelor.launch.MediaProjectionRequester;
import jp.selmelor.silentscreenshot.state.CaptureState;

public class PreparationActivity extends AppCompatActivity {

    private final Handler handler = new Handler();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final boolean hasMediaProjection = CaptureState.getProjectionIntent() != null;
        if (!hasMediaProjection) {
            MediaProjectionRequester.request(this, 1);
            // Finishes after 1000 ms unless the consent screen has come up in front; then its
            // result finishes.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (hasWindowFocus()) finish();
                }
            }, 1000L);
        } else {
            finish();
        }
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only an accepted dialog stores the intent; a refusal leaves CaptureState unchanged, so
        // the next launch asks again.
        if (resultCode == RESULT_OK) {
            CaptureState.setProjectionIntent(data);
        }
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Drops the pending 1000 ms check so it cannot call finish again after the activity has
        // ended.
        handler.removeCallbacksAndMessages(null);
    }
}
