/*
 * Captures one frame from the MediaProjection stored in CaptureState and saves it. onCreate
 * mirrors the real-size display into an ImageReader through a VirtualDisplay. The first image
 * becomes a Bitmap in BitmapCaptureTask and is handed to ScreenshotSaver through a Messenger round
 * trip, after which the service stops. A 10-second timeout in run stops the projection and posts a
 * failure notification. The CaptureState ready flag tracks virtual display failures and decides
 * whether onDestroy clears the projection and sends the screenshot broadcast.
 */
package jp.selmelor.silentscreenshot.service;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import jp.selmelor.util.AppUtils;
import jp.selmelor.util.ActionDispatcher;
import jp.selmelor.service.ReceiverService;
import jp.selmelor.silentscreenshot.R;
import jp.selmelor.silentscreenshot.activity.ScreenshotActivity;
import jp.selmelor.silentscreenshot.app.App;
import jp.selmelor.silentscreenshot.capture.BitmapCaptureTask;
import jp.selmelor.silentscreenshot.control.ServiceController;
import jp.selmelor.silentscreenshot.notification.NotificationHelper;
import jp.selmelor.silentscreenshot.notification.ScreenshotSaver;
import jp.selmelor.silentscreenshot.state.CaptureState;
import jp.selmelor.util.resource.ResourceLookup;
import jp.selmelor.widget.ToastHelper;

public class ScreenshotService extends ReceiverService implements Runnable {
    /**
     * Holds the first bitmap produced. Once set, later image callbacks are ignored.
     */
    Bitmap lastBitmap;
    final Handler handler = new Handler();
    /**
     * Created lazily on the first save message.
     */
    private ScreenshotSaver saver;

    @Override
    public void onCreate() {
        super.onCreate();

        MediaProjection mediaProjection = CaptureState.getProjection();
        if (mediaProjection == null) {
            ToastHelper.show(ResourceLookup.getString(R.string.screenshot_failed_title));
            stopSelf();
        } else {
            final Point point = new Point();
            AppUtils.getWindowManager().getDefaultDisplay().getRealSize(point);
            // Sized to the real display, including system bars, in RGBA_8888, with at most 2
            // images buffered.
            final ImageReader imageReader = ImageReader.newInstance(point.x, point.y, PixelFormat.RGBA_8888, 2);

            final VirtualDisplay display;
            try {
                // The mirror uses the display's density and passes no callback or handler.
                display = mediaProjection.createVirtualDisplay(getPackageName(),
                        point.x, point.y, getResources().getDisplayMetrics().densityDpi,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                        imageReader.getSurface(),
                        null, null);
            } catch (Exception e) {
                // Errors while stopping the projection are ignored so the reader is still closed.
                try {
                    mediaProjection.stop();
                } catch (Exception ignored) {
                }
                imageReader.close();
                // The ready flag alternates across consecutive failures. With ready false, the
                // projection is cleared, ScreenshotActivity is launched and ready becomes true. A
                // second failure with ready true only shows a toast and sets it back to false.
                // While ready is true, onDestroy skips its cleanup.
                if (CaptureState.getReady()) {
                    ToastHelper.show(ResourceLookup.getString(R.string.screenshot_failed_title));
                } else {
                    CaptureState.setProjection(null);
                    ActionDispatcher.collapseStatusBar();
                    Intent intent = new Intent(App.getContext(), ScreenshotActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                    startActivity(intent);
                }
                CaptureState.setReady(!CaptureState.getReady());
                stopSelf();
                handler.postDelayed(this, 10 * 1000);
                return;
            }

            // A successful mirror resets the flag, so onDestroy later does the normal cleanup.
            CaptureState.setReady(false);

            imageReader.setOnImageAvailableListener(new ImageReader.OnImageAvailableListener() {
                @Override
                public void onImageAvailable(ImageReader reader) {
                    // Every conversion result releases the display and stops the projection, so
                    // only the first frame is kept.
                    new BitmapCaptureTask(point) {
                        @Override
                        protected void onPostExecute(Bitmap bitmap) {
                            display.release();
                            mediaProjection.stop();
                            // A null bitmap closes the reader, shows a failure toast and stops the
                            // service without saving.
                            if (lastBitmap == null) {
                                if (bitmap == null) {
                                    reader.close();
                                    ToastHelper.show(ResourceLookup.getString(R.string.screenshot_failed_title));
                                    stopSelf();
                                } else {
                                    lastBitmap = bitmap;

                                    // The same message round trip as the assist session, with both
                                    // flags zero, so save receives false for each.
                                    Messenger messengerRemote = new Messenger(messageHandler);
                                    Message message = Message.obtain(null, 1);
                                    message.replyTo = new Messenger(handler);
                                    message.arg2 = 0;
                                    message.arg1 = 0;
                                    try {
                                        messengerRemote.send(message);
                                    } catch (RemoteException ignored) {
                                    }
                                }
                            }
                        }
                    }.execute(reader);
                }
            }, new Handler());
        }
        // The timeout is scheduled on every path through onCreate; run handles it.
        handler.postDelayed(this, 10 * 1000);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Handles only what == 1. After saving, it replies to the sender and stops the service.
     */
    Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    final Messenger replyTo = msg.replyTo;

                    if (saver == null) saver = new ScreenshotSaver(ScreenshotService.this);
                    saver.save(new Runnable() {
                        @Override
                        public void run() {
                            Message message = Message.obtain(null, 1);
                            try {
                                replyTo.send(message);
                            } catch (RemoteException ignored) {
                            }
                            stopSelf();
                        }
                    }, msg.arg1 > 0, msg.arg2 > 0, lastBitmap);

                    return true;
            }
            return false;
        }
    });

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the pending timeout and any other posts on handler, so run cannot fire after
        // destruction.
        handler.removeCallbacksAndMessages(null);

        // A ready flag left true by the setup-failure path means ScreenshotActivity is handling
        // the projection, so nothing is cleared here.
        if (CaptureState.getReady()) {
            return;
        }

        CaptureState.setProjection(null);
        ServiceController.sendScreenshotBroadcast();
    }

    @Override
    public void run() {
        if (CaptureState.getProjection() != null) {
            CaptureState.getProjection().stop();
        }
        NotificationHelper.showScreenshotFailedNotification(this, (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
        stopSelf();
    }
}
