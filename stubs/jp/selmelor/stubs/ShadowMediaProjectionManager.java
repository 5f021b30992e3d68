// Stand-in (tests only) for a part of the system that Robolectric lacks; see the class comment.
package jp.selmelor.stubs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.media.projection.IMediaProjection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * STAND-IN for the system's screen capture, which Robolectric does not have (part of the
 * screen-capture stand-in with ShadowMediaProjection and ShadowSurfaceImage). The consent screen
 * itself is the system's and is not stood in for: its "Start now" answer is the RESULT_OK result,
 * and this manager turns such a result into a projection of the stand-in's screen.
 */
@Implements(MediaProjectionManager.class)
public class ShadowMediaProjectionManager {

    @RealObject
    private MediaProjectionManager manager;

    /**
     * As the system: no projection unless the consent screen answered with RESULT_OK and its data.
     */
    @Implementation
    protected MediaProjection getMediaProjection(int resultCode, Intent resultData) {
        if (resultCode != Activity.RESULT_OK || resultData == null) return null;
        final Context context = ReflectionHelpers.getField(manager, "mContext");
        return ReflectionHelpers.callConstructor(MediaProjection.class,
                ClassParameter.from(Context.class, context),
                ClassParameter.from(IMediaProjection.class, null),
                ClassParameter.from(DisplayManager.class, context.getSystemService(DisplayManager.class)));
    }
}
