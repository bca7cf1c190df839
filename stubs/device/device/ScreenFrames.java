// Stand-in for the device: the display that draws frames into a capture surface. Robolectric
// keeps no pixels for a surface, so the frame drawn last is kept here for the image planes.
package device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Surface;

import java.util.Map;
import java.util.WeakHashMap;

public final class ScreenFrames {

    private static final Map<Surface, Bitmap> lastFrames = new WeakHashMap<>();

    private ScreenFrames() {
    }

    /** Draws one frame of a single colour into the surface and posts it. */
    public static void draw(Surface surface, int width, int height, int color) {
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(color);
        Canvas canvas = surface.lockCanvas(null);
        canvas.drawBitmap(frame, 0, 0, null);
        synchronized (lastFrames) {
            lastFrames.put(surface, frame);
        }
        surface.unlockCanvasAndPost(canvas);
    }

    static Bitmap lastFrame(Surface surface) {
        synchronized (lastFrames) {
            return lastFrames.get(surface);
        }
    }
}
