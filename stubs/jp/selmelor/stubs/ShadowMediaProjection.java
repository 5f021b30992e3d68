// Stand-in (tests only) for a part of the system that Robolectric lacks; see the class comment.
package jp.selmelor.stubs;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * STAND-IN for a projection of the screen, which Robolectric does not have. The stand-in's screen
 * is plain SCREEN_COLOR. Each virtual display mirrors it: the display is a real Robolectric one,
 * and one frame of the requested size is posted into the surface given to it, after the caller's
 * current main-thread task (as a real mirror's first frame arrives after createVirtualDisplay
 * has returned). A stopped projection creates no display and posts nothing more.
 */
@Implements(MediaProjection.class)
public class ShadowMediaProjection {

    /**
     * The colour of every pixel of the stand-in's screen.
     */
    public static final int SCREEN_COLOR = 0xFF3366CC;

    private DisplayManager displayManager;
    private boolean stopped;

    @Implementation
    protected void __constructor__(Context context, IMediaProjection impl, DisplayManager displayManager) {
        this.displayManager = displayManager;
    }

    @Implementation
    protected VirtualDisplay createVirtualDisplay(String name, final int width, final int height, int dpi, int flags,
            final Surface surface, VirtualDisplay.Callback callback, Handler handler) {
        if (stopped) throw new SecurityException("The media projection has been stopped");
        final VirtualDisplay display = displayManager.createVirtualDisplay(name, width, height, dpi, surface, flags, callback, handler);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!stopped) ShadowSurfaceImage.postFrame(surface, width, height, SCREEN_COLOR);
            }
        });
        return display;
    }

    @Implementation
    protected void stop() {
        stopped = true;
    }
}
