/*
 * Relays the path of a saved screenshot to one registered listener through a broadcast limited to
 * the app's own package. A single shared instance is made on first use. registerListener stores
 * the listener and registers that instance for the action. sendImageBroadcast then delivers a path
 * and a counter to onReceive, which loads the bitmap only for a count of 5 and hands it on.
 * Broadcasts sent before registration reach no receiver.
 */
package ai.alredor.capture.sdk.screenshot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.util.Log;

import app.support.ApplicationHolder;
import app.util.AlredorUtils;
import app.util.StringUtils;

public class ImageReceiver extends BroadcastReceiver {

    /**
     * registerListener writes through this field rather than this, so callers obtain the receiver
     * from getInstance before calling it.
     */
    public static ImageReceiver instance;

    public ImageListener listener;

    public static ImageReceiver getInstance() {
        if (instance == null) {
            instance = new ImageReceiver();
        }
        return instance;
    }

    public void registerListener(ImageListener imageListener) {
        instance.listener = imageListener;
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_RECEIVER");
        // From API 33 on, the receiver is registered as not exported, so only broadcasts from this
        // app reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ApplicationHolder.getInstance().getApplication()
                    .registerReceiver(instance, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ApplicationHolder.getInstance().getApplication().registerReceiver(instance, filter);
        }
    }

    public void sendImageBroadcast(int imageCount, String path) {
        Intent intent = new Intent();
        intent.setAction("ACTION_RECEIVER");
        intent.putExtra("shotImage", path);
        intent.putExtra("imageCount", imageCount);
        intent.setPackage(ApplicationHolder.getInstance().getApplication().getPackageName());
        ApplicationHolder.getInstance().getApplication().sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String path = intent.getStringExtra("shotImage");
        int imageCount = intent.getIntExtra("imageCount", 0);
        // Only a count of exactly 5 loads an image. ScreenshotService always sends 5, and a
        // broadcast without the extra reads as 0 and is ignored.
        if (imageCount == 5) {
            try {
                if (listener != null) {
                    listener.onImageLoaded(AlredorUtils.loadBitmap(path), path);
                }
            } catch (Exception e) {
                // Failures while loading or inside the listener show a toast and are logged, with
                // placeholder text when the exception has no message.
                AlredorUtils.showToast("Something went wrong");
                Log.e("ScreenshotReceiver", StringUtils.isBlank(e.getMessage())
                        ? "Exception message is empty" : e.getMessage(), e);
            }
        }
    }

    public interface ImageListener {
        void onImageLoaded(Bitmap bitmap, String path);
    }
}
