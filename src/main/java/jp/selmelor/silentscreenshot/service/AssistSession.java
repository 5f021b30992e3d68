/*
 * Turns an assistant invocation into a silent screenshot. onHandleAssist checks the enable
 * preference and CaptureChecks. It then waits for the system's assist screenshot, starts a capture
 * through ServiceController, or opens the permission activity. When the system bitmap arrives,
 * onHandleScreenshot hides the overlay, sets the CaptureState capturing flag and posts a message
 * to messageHandler. messageHandler saves the bitmap with ScreenshotSaver, replies and finishes
 * the session. onDestroy undoes the capturing flag and overlay hiding only when a bitmap was
 * accepted.
 */
package jp.selmelor.silentscreenshot.service;

import android.annotation.SuppressLint;
import android.app.assist.AssistContent;
import android.app.assist.AssistStructure;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.Settings;
import android.service.voice.VoiceInteractionSession;

import jp.selmelor.core.app.AppContextHolder;
import jp.selmelor.util.AppPreferences;
import jp.selmelor.silentscreenshot.R;
import jp.selmelor.silentscreenshot.control.ServiceController;
import jp.selmelor.silentscreenshot.notification.ScreenshotOverlay;
import jp.selmelor.silentscreenshot.notification.ScreenshotSaver;
import jp.selmelor.silentscreenshot.state.CaptureChecks;
import jp.selmelor.silentscreenshot.state.CaptureState;
import jp.selmelor.widget.ToastHelper;

public final class AssistSession extends VoiceInteractionSession {

    public AssistSession(Context context) {
        super(context);
    }

    @SuppressLint("NewApi")
    @Override
    public void onHandleAssist(Bundle data, AssistStructure structure, AssistContent content) {
        super.onHandleAssist(data, structure, content);
        // With the app disabled, a toast naming the app is shown and control falls through to
        // finish below.
        if (!AppPreferences.getBoolean(R.string.key_enable, false)) ToastHelper.show(R.string.toast_unenabled, false, AppContextHolder.getContext().getString(R.string.app_name));
        else if (CaptureChecks.canCapture()) {
            // The system screenshot is delivered to onHandleScreenshot, which finishes the session itself
            if (AppPreferences.getBoolean(R.string.key_permission_assist_screenshot, false) && Settings.Secure.getInt(getContext().getContentResolver(), "assist_screenshot_enabled", 1) == 1)
                return;
            // The assist-specific delay preference is passed as stored and may be null when unset.
            ServiceController.takeScreenshot(AppPreferences.getString(R.string.key_screenshot_delay_assist, null));
        } else {
            ServiceController.launchPermissionActivity();
        }
        // Reached on every path except the early return above, which leaves finishing to
        // onHandleScreenshot.
        finish();
    }

    /**
     * Non-null only after this session has accepted a system bitmap and set the capturing flag.
     * onDestroy uses it as the sign that it must clear that flag.
     */
    private Bitmap screenshot;

    @SuppressLint("NewApi")
    @Override
    public void onHandleScreenshot(Bitmap screenshot) {
        super.onHandleScreenshot(screenshot);

        // Nothing happens unless the enable preference, the assist-screenshot preference and
        // CaptureChecks all pass.
        if (!AppPreferences.getBoolean(R.string.key_enable, false) || !AppPreferences.getBoolean(R.string.key_permission_assist_screenshot, false) || !CaptureChecks.canCapture())
            return;

        // A null bitmap falls back to the service-driven capture with the same assist delay.
        if (screenshot == null) {
            ServiceController.takeScreenshot(AppPreferences.getString(R.string.key_screenshot_delay_assist, null));
            finish();
        } else {
            // A projection still held, or a capture already in progress, means another screenshot
            // is running, so this one is dropped.
            if (CaptureState.getProjection() != null || CaptureState.getCapturing()) {
                finish();
                return;
            }
            // The overlay is hidden and the flag set before the delayed post, so nothing else
            // starts a capture in between.
            ScreenshotOverlay.setHidden(true);
            CaptureState.setCapturing(true);
            this.screenshot = screenshot;

            // A deletion preference of "0" posts immediately and any other number waits 100 ms.
            // For example "3" gives 100 ms, and a non-numeric value makes Integer.parseInt throw.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Messenger messengerRemote = new Messenger(messageHandler);
                    Message message = Message.obtain(null, 1);
                    message.replyTo = new Messenger(handler);

                    // Both arguments are zero, so messageHandler passes false for both boolean
                    // flags of save.
                    message.arg2 = 0;
                    message.arg1 = 0;

                    try {
                        messengerRemote.send(message);
                    } catch (RemoteException ignored) {
                    }
                }
            }, Integer.parseInt(AppPreferences.getString(R.string.key_screenshot_deletion, "0")) == 0 ? 0L : 100L);
        }
    }

    /**
     * Created lazily on the first save message and reused for later ones.
     */
    private ScreenshotSaver saver;

    private final Handler handler = new Handler();
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs the session. Only what == 1 is handled; anything else returns false.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @SuppressLint("NewApi")
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    final Messenger replyTo = msg.replyTo;
                    if (saver == null)
                        saver = new ScreenshotSaver(getContext());
                    // When saving completes, the callback replies with what == 1 to the sender's
                    // Messenger and then finishes the session.
                    saver.save(new Runnable() {
                        @Override
                        public void run() {
                            Message message = Message.obtain(null, 1);
                            try {
                                replyTo.send(message);
                            } catch (RemoteException ignored) {
                            }
                            finish();
                        }
                    }, msg.arg1 > 0, msg.arg2 > 0, screenshot);
                    return true;
            }
            return false;
        }
    });

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only a session that set the capturing flag resets it and restores the overlay, so a
        // dropped or fallback request leaves another capture's state alone.
        if (screenshot != null) {
            CaptureState.setCapturing(false);
            ScreenshotOverlay.restore();
        }
    }

}
