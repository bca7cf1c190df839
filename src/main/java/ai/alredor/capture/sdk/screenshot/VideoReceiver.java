/*
 * Passes a recording's path and running state to one registered listener through a broadcast
 * confined to the app's package. A shared instance is made by the first getInstance call.
 * registerListener stores the listener and registers that instance, after which sendVideoBroadcast
 * reaches onReceive, which hands both values on.
 */
package ai.alredor.capture.sdk.screenshot;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import app.support.ApplicationHolder;

public class VideoReceiver extends BroadcastReceiver {

    public static VideoReceiver instance;

    public VideoListener listener;

    public static VideoReceiver getInstance() {
        if (instance == null) {
            instance = new VideoReceiver();
        }
        return instance;
    }

    public void registerListener(VideoListener videoListener) {
        instance.listener = videoListener;
        IntentFilter filter = new IntentFilter();
        // The action string matches ImageReceiver's, so when both are registered each broadcast
        // reaches both receivers.
        filter.addAction("ACTION_RECEIVER");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ApplicationHolder.getInstance().getApplication()
                    .registerReceiver(instance, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            ApplicationHolder.getInstance().getApplication().registerReceiver(instance, filter);
        }
    }

    public void sendVideoBroadcast(String path, boolean isRunning) {
        Intent intent = new Intent();
        intent.setAction("ACTION_RECEIVER");
        intent.putExtra("shotVideo", path);
        intent.putExtra("shotRunning", isRunning);
        intent.setPackage(ApplicationHolder.getInstance().getApplication().getPackageName());
        ApplicationHolder.getInstance().getApplication().sendBroadcast(intent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String path = intent.getStringExtra("shotVideo");
        // Extras missing from a broadcast read here as a null path and false.
        boolean isRunning = intent.getBooleanExtra("shotRunning",false);
        try {
            if (listener != null) {
                listener.onVideoRecorded(path, isRunning);
            }
        } catch (Exception e) {
            // Listener exceptions are printed and not rethrown.
            e.printStackTrace();
        }
    }

    public interface VideoListener {
        void onVideoRecorded(String videoPath, boolean isRunning);
    }
}
