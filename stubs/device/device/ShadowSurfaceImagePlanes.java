// Stand-in for the device: the pixel planes of an image that an ImageReader acquires. Robolectric's
// image has no planes, so this shadow hands out the RGBA pixels of the frame drawn last into the
// reader's surface.
package device;

import android.graphics.Bitmap;
import android.media.Image;
import android.media.ImageReader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Array;
import java.lang.reflect.Constructor;
import java.nio.ByteBuffer;

@Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
public class ShadowSurfaceImagePlanes extends ShadowImageReader.ShadowSurfaceImage {

    @RealObject
    private Image realImage;

    @Implementation
    protected Object nativeCreatePlanes(int numPlanes, int hardwareBufferFormat, long readerUsage)
            throws ReflectiveOperationException {
        ImageReader reader = ReflectionHelpers.callInstanceMethod(realImage, "getOwner");
        Bitmap frame = ScreenFrames.lastFrame(reader.getSurface());
        if (frame == null) {
            frame = Bitmap.createBitmap(reader.getWidth(), reader.getHeight(), Bitmap.Config.ARGB_8888);
        }
        ByteBuffer pixels = ByteBuffer.allocate(frame.getByteCount());
        frame.copyPixelsToBuffer(pixels);
        pixels.rewind();

        Class<?> planeClass = Class.forName("android.media.ImageReader$SurfaceImage$SurfacePlane");
        Constructor<?> constructor = planeClass.getDeclaredConstructor(
                realImage.getClass(), int.class, int.class, ByteBuffer.class);
        constructor.setAccessible(true);
        // Always one plane with pixel stride 4, whatever numPlanes and format ask, unlike a YUV
        // image's three.
        Object planes = Array.newInstance(planeClass, 1);
        Array.set(planes, 0, constructor.newInstance(realImage, frame.getRowBytes(), 4, pixels));
        return planes;
    }
}
