// Stand-in (tests only) for a part of the system that Robolectric lacks; see the class comment.
package jp.selmelor.stubs;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.ImageReader;
import android.view.Surface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * STAND-IN, part of the screen-capture stand-in: the pixels of the frames posted into an
 * ImageReader's surface. Robolectric's ImageReader (legacy graphics, the default) counts the
 * frames drawn into its surface and calls its listener, but keeps no pixels, so its images have no
 * planes. postFrame keeps the frame's pixels for that surface, and an image acquired from the
 * surface's reader gets them as its one plane, packed by this host's Bitmap.copyPixelsToBuffer (so
 * that Bitmap.copyPixelsFromBuffer reads them back as they were).
 */
@Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
public class ShadowSurfaceImage extends ShadowImageReader.ShadowSurfaceImage {

    /**
     * The last frame posted into each surface.
     */
    private static final Map<Surface, Frame> frames = Collections.synchronizedMap(new WeakHashMap<Surface, Frame>());

    private static final class Frame {
        final ByteBuffer pixels;
        final int rowStride;

        Frame(ByteBuffer pixels, int rowStride) {
            this.pixels = pixels;
            this.rowStride = rowStride;
        }
    }

    @RealObject
    private Object image;

    /**
     * Draws a frame of that size filled with the colour into the surface and posts it.
     */
    static void postFrame(Surface surface, int width, int height, int color) {
        final Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(color);
        // A heap buffer: the image frees direct plane buffers through a libcore class the JVM lacks.
        // Native byte order, which the image's plane sets on its buffer.
        final ByteBuffer pixels = ByteBuffer.allocate(width * height * 4).order(ByteOrder.nativeOrder());
        frame.copyPixelsToBuffer(pixels);
        pixels.rewind();
        frames.put(surface, new Frame(pixels, width * 4));
        final Canvas canvas = surface.lockCanvas(null);
        canvas.drawBitmap(frame, 0, 0, null);
        surface.unlockCanvasAndPost(canvas);
    }

    @Implementation
    protected Object nativeCreatePlanes(int numPlanes, int hardwareBufferFormat, long usage) throws Exception {
        final ImageReader reader = ReflectionHelpers.getField(image, "this$0");
        final Frame frame = frames.get(reader.getSurface());
        if (frame == null) throw new IllegalStateException("No frame was posted into this reader's surface");
        final Class<?> planeClass = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane", false,
                image.getClass().getClassLoader());
        final Constructor<?> constructor = planeClass.getDeclaredConstructor(image.getClass(), int.class, int.class, ByteBuffer.class);
        constructor.setAccessible(true);
        final Object planes = Array.newInstance(planeClass, 1);
        Array.set(planes, 0, constructor.newInstance(image, frame.rowStride, 4, frame.pixels.duplicate()));
        return planes;
    }
}
