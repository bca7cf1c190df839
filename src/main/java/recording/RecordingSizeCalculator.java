/*
 * Works out the width and height for a screen recording from the device's real display size and
 * orientation, capped by the frame size of a camcorder profile (720p first, then 480p, then low
 * quality). getRecordingSize gathers these device values and hands them to the static
 * computeRecordingSize, which only does arithmetic and can be called with any inputs. getWidth and
 * getHeight each rerun the whole calculation. The context field must be set, directly or through
 * setContext, before any instance method runs.
 */
package recording;

import android.content.Context;
import android.content.res.Configuration;
import android.media.CamcorderProfile;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class RecordingSizeCalculator {
    public Context context;

    public final RecordingSize getRecordingSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        // getRealMetrics reports the full display size without subtracting system bars.
        wm.getDefaultDisplay().getRealMetrics(metrics);
        int displayWidth = metrics.widthPixels;
        int displayHeight = metrics.heightPixels;
        int displayDensity = metrics.densityDpi;

        Configuration config = this.context.getResources().getConfiguration();
        // Orientation decides which profile side becomes the recording width in
        // computeRecordingSize.
        boolean isLandscapeDevice = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        // Fixed at 100, so the scaling step in computeRecordingSize leaves the display size
        // unchanged.
        int percentage = 100;

        CamcorderProfile camcorderProfile = null;
        // Each lookup that throws a RuntimeException falls back to the next lower quality; an
        // exception from the QUALITY_LOW lookup propagates out of this method.
        try {
            camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
        } catch (RuntimeException e) {
            try {
                camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
            } catch (RuntimeException e1) {
                camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
            }
        }

        // -1 for both sides tells computeRecordingSize not to cap the size, and the frame rate
        // then falls back to 30.
        final int maxWidth = camcorderProfile != null ? camcorderProfile.videoFrameWidth : -1;
        final int maxHeight = camcorderProfile != null ? camcorderProfile.videoFrameHeight : -1;
        final int maxFrameRate = camcorderProfile != null ? camcorderProfile.videoFrameRate : 30;

        return computeRecordingSize(
                displayWidth, displayHeight, displayDensity,
                isLandscapeDevice, maxWidth, maxHeight, maxFrameRate, percentage);
    }

    public int getWidth() {
        // Each call queries the display and camcorder profile again rather than caching a result.
        return getRecordingSize().width;
    }

    public int getHeight() {
        return getRecordingSize().height;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Profile sides are assigned by orientation: a portrait device with a 1280x720 profile gets
     * bounds 720 wide and 1280 high, so a 1080x1920 display is compared against a tall box.
     */
    public static RecordingSize computeRecordingSize(
            int displayWidth, int displayHeight, int displayDensity,
            boolean isLandscapeDevice,
            int maxWidth, int maxHeight,
            int defaultFramerate,
            int percentage) {
        // Scale the display size before any maximum size calculations.
        displayWidth = displayWidth * percentage / 100;
        displayHeight = displayHeight * percentage / 100;

        // Only when both sides are -1; a single -1 still goes through the capping branch below.
        if (maxWidth == -1 && maxHeight == -1) {
            // Do not constraint screen recording size if no maxWidth
            // and maxHeight are set.
            return new RecordingSize(displayWidth, displayHeight, defaultFramerate, displayDensity);
        }

        // Constraint maximum size and maintain aspect ratio in case
        // resizing is needed.
        int width = isLandscapeDevice ? maxWidth : maxHeight;
        int height = isLandscapeDevice ? maxHeight : maxWidth;
        // If the display fits inside both bounds, it is used unchanged; a 1280x720 landscape
        // display with 1280x720 bounds stays 1280x720.
        if (width < displayWidth || height < displayHeight) {
            // The side that reaches its limit first is kept, so both stay within the profile.
            if (displayWidth * height <= width * displayHeight) {
                // Integer math keeps the aspect ratio. Example: height 720 on a 1920x1080 display
                // gives width 720*1920/1080 = 1280; a 2400x1080 display keeps width 1280 instead,
                // and its height becomes 1280*1080/2400 = 576.
                width = height * displayWidth / displayHeight;
            } else {
                height = width * displayHeight / displayWidth;
            }
        } else {
            width = displayWidth;
            height = displayHeight;
        }

        return new RecordingSize(width, height, defaultFramerate, displayDensity);
    }

    /**
     * Immutable result that keeps the computed width and height.
     */
    public static final class RecordingSize {
        public final int width;
        public final int height;

        public RecordingSize(int width, int height, int framerate, int density) {
            this.width = width;
            this.height = height;
        }
    }
}
