package jp.selmelor.silentscreenshot.state;

import android.content.Intent;
import android.media.projection.MediaProjection;

/**
 * The capture in progress: the live projection, the consent intent kept for fast capture, whether
 * a capture runs, and whether a failed virtual display already asked for a fresh projection.
 */
public final class CaptureState {

    private static MediaProjection projection;
    private static Intent projectionIntent;
    private static boolean capturing;
    private static boolean ready;

    public static MediaProjection getProjection() {
        return projection;
    }

    public static void setProjection(MediaProjection projection) {
        CaptureState.projection = projection;
    }

    public static Intent getProjectionIntent() {
        return projectionIntent;
    }

    public static void setProjectionIntent(Intent projectionIntent) {
        CaptureState.projectionIntent = projectionIntent;
    }

    public static boolean getCapturing() {
        return capturing;
    }

    public static void setCapturing(boolean capturing) {
        CaptureState.capturing = capturing;
    }

    public static boolean getReady() {
        return ready;
    }

    public static void setReady(boolean ready) {
        CaptureState.ready = ready;
    }
}
