/*
 * Captures the screen through a media projection in a foreground service and writes every captured
 * frame to a JPEG file, periodically announcing a saved path through ImageReceiver. A start intent
 * from createStartIntent carries the capture permission result, and onStartCommand uses it to
 * obtain the projection. readDisplayInfo and setupVirtualDisplay then route a screen-sized virtual
 * display into an ImageReader, whose frames are converted and saved on a background handler
 * thread. Rotation changes rebuild the reader and display at the new size. A stop intent asks the
 * projection to stop, and its callback tears capture down on the same thread, which quits once
 * both that cleanup and onDestroy have run.
 */
package ai.alredor.capture.sdk.screenshot;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.Image;
import android.media.ImageReader;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.WindowManager;

import app.support.ApplicationHolder;
import app.util.NotificationHelper;
import app.util.AlredorUtils;
import app.util.UuidHelper;
import recording.RecordingStorage;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Objects;

public class ScreenshotService extends Service {

    private static final int ONGOING_NOTIFICATION_ID = 1337;
    private static final String ACTION_KEY = "ACTION";

    private static final String RESULT_CODE_KEY = "RESULT_CODE";
    private static final String DATA_KEY = "DATA";

    private static final String START_ACTION = "START";

    private static final String STOP_ACTION = "STOP";

    public String saveDir;

    /**
     * Counts saved frames between broadcasts. It runs from 1 to 5, and the frame that finds it at
     * 5 is broadcast and restarts it.
     */
    public int imageCount;

    public int screenWidth;
    public int screenHeight;
    public int densityDpi;
    /**
     * Last rotation seen by OrientationListener. It starts at 0, so a first reading of any other
     * rotation rebuilds the capture.
     */
    public int rotation;

    public Display display;
    public MediaProjection mediaProjection;

    /**
     * Runs on the HandlerThread started in onCreate. Frames, projection callbacks, stop requests
     * and teardown are all queued on it and run one after another.
     */
    public Handler handler;

    public ImageReader imageReader;

    public VirtualDisplay virtualDisplay;

    public OrientationListener orientationListener;

    /**
     * Set by onDestroy. Tells the projection cleanup that it must quit the handler's thread
     * itself.
     */
    public boolean destroyed;


    /**
     * The result code and data come from the system's screen capture consent, and onStartCommand
     * passes them unchanged to getMediaProjection.
     */
    public static Intent createStartIntent(Context context, int resultCode, Intent data) {
        Intent intent = new Intent(context, ScreenshotService.class);
        intent.putExtra(ACTION_KEY, START_ACTION);
        intent.putExtra(RESULT_CODE_KEY, resultCode);
        intent.putExtra(DATA_KEY, data);
        return intent;
    }

    public static Intent createStopIntent(Context context) {
        Intent intent = new Intent(context, ScreenshotService.class);
        intent.putExtra(ACTION_KEY, STOP_ACTION);
        return intent;
    }

    /**
     * A start intent needs all three extras and the START action. Any other intent counts as a
     * stop, or otherwise just stops the service.
     */
    public static boolean isStartIntent(Intent intent) {
        return intent.hasExtra(RESULT_CODE_KEY) && intent.hasExtra(DATA_KEY) && intent.hasExtra(ACTION_KEY)
                && Objects.equals(intent.getStringExtra(ACTION_KEY), START_ACTION);
    }

    public static boolean isStopIntent(Intent intent) {
        return intent.hasExtra(ACTION_KEY) && Objects.equals(intent.getStringExtra(ACTION_KEY), STOP_ACTION);
    }

    public static void registerImageListener(ImageReceiver.ImageListener imageListener) {
        ImageReceiver.getInstance().registerListener(imageListener);
    }

    /**
     * Context.unregisterReceiver throws IllegalArgumentException for a receiver that is not
     * registered, so this call belongs after registerImageListener.
     */
    public static void unregisterImageReceiver() {
        ApplicationHolder.getInstance().getApplication().unregisterReceiver(ImageReceiver.getInstance());
    }

    public static int getVirtualDisplayFlags() {
        return DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC | DisplayManager.VIRTUAL_DISPLAY_FLAG_OWN_CONTENT_ONLY;
    }

    public final void showForegroundNotification() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Notification notification = NotificationHelper
                    .createRecordingNotification(this);
            startForeground(ONGOING_NOTIFICATION_ID, notification);
        } else {
            startForeground(ONGOING_NOTIFICATION_ID, new Notification());
        }
    }

    public final void startProjection(int resultCode, Intent data) {
        MediaProjectionManager mpManager =
                (MediaProjectionManager) this.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // An existing projection is kept, so a repeated start intent only shows the notification
        // again.
        if (mediaProjection == null) {
            mediaProjection = mpManager.getMediaProjection(resultCode, data);
            // getMediaProjection returns null when permission was not granted. In that case no
            // display or listener is set up, and the service stays in the foreground without
            // capturing.
            if (mediaProjection != null) {
                // From Android 14 on, the callback must be registered before the virtual display.
                mediaProjection.registerCallback(new ProjectionCallback(), handler);
                readDisplayInfo();
                startOrientationListener();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is driven only by start and stop intents.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        saveDir = RecordingStorage.getStorageDirectory(getApplicationContext(), "/Markly/screenshots/");
        imageCount = 0;
        // run in a separate thread, so frames are converted and written off the UI thread:
        HandlerThread t = new HandlerThread("ScreenshotService");
        t.start();
        handler = new Handler(t.getLooper());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyed = true;
        // The handler's thread quits now, or after the projection's cleanup if that is still due.
        handler.post(() -> {
            if (mediaProjection == null) {
                handler.getLooper().quitSafely();
            }
        });
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (isStartIntent(intent)) {
            // The service enters the foreground before the projection is requested, because recent
            // Android versions require a running foreground service for getMediaProjection.
            showForegroundNotification();
            int resultCode = intent.getIntExtra(RESULT_CODE_KEY, 0);
            Intent data = intent.getParcelableExtra(DATA_KEY);
            startProjection(resultCode, data);
        } else if (isStopIntent(intent)) {
            // stopProjection only queues the stop, so teardown happens on the handler thread after
            // stopSelf has been requested.
            stopProjection();
            stopSelf();
        } else {
            stopSelf();
        }
        // The service is not recreated after the process is killed; capture resumes only with a
        // new start intent.
        return START_NOT_STICKY;
    }

    /**
     * Registered with the handler, so onStop runs on its thread, and the cleanup it posts is
     * queued behind any frame already being handled.
     */
    public class ProjectionCallback extends MediaProjection.Callback {
        @Override
        public void onStop() {

            handler.post(() -> {
                // Releasing the display stops new frames, and removing the listener ensures no
                // further frame is written.
                if (virtualDisplay != null) {
                    virtualDisplay.release();
                }
                if (imageReader != null) {
                    imageReader.setOnImageAvailableListener(null, null);
                }
                if (orientationListener != null) {
                    orientationListener.disable();
                }
                mediaProjection.unregisterCallback(ProjectionCallback.this);
                // Cleared, so that a later start intent obtains a new projection.
                mediaProjection = null;
                // If onDestroy's check ran while the projection was still set, it left the thread
                // running, so quitting falls to this step. quitSafely still lets already-due
                // messages finish.
                if (destroyed) {
                    handler.getLooper().quitSafely();
                }
            });
        }
    }

    public final void stopProjection() {
        if (handler != null) {
            handler.post(() -> {
                // stop() triggers ProjectionCallback.onStop, which does the teardown. When no
                // projection was obtained, nothing happens.
                if (mediaProjection != null) {
                    mediaProjection.stop();
                }
            });
        }
    }

    public final void readDisplayInfo() {
        // Density and size come from the system resources' display metrics, not from this
        // service's configuration.
        densityDpi = Resources.getSystem().getDisplayMetrics().densityDpi;
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Kept so OrientationListener can read the current rotation.
        display = windowManager.getDefaultDisplay();
        setupVirtualDisplay();
    }

    public final void setupVirtualDisplay() {
        // Reread on every call, so a rebuild after rotation uses the sizes reported at that
        // moment.
        screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;
        // The reader holds at most two frames. acquireLatestImage in the listener skips to the
        // newest and closes older ones.
        imageReader = ImageReader.newInstance(screenWidth, screenHeight, PixelFormat.RGBA_8888, 2);
        virtualDisplay = mediaProjection.createVirtualDisplay("MarklyShot", screenWidth, screenHeight, densityDpi,
                getVirtualDisplayFlags(), imageReader.getSurface(), null, handler);
        // Frames are delivered on the handler, so conversion and file writing stay off the main
        // thread.
        imageReader.setOnImageAvailableListener(new ImageAvailableListener(), handler);
    }

    public class ImageAvailableListener implements ImageReader.OnImageAvailableListener {
        @Override
        public void onImageAvailable(ImageReader reader) {
            FileOutputStream fos = null;
            Bitmap bitmap = null;

            // try-with-resources closes the image even when conversion or writing fails, returning
            // its buffer to the reader.
            try (Image image = imageReader.acquireLatestImage()) {
                // acquireLatestImage returns null when no new frame is waiting; that call is
                // skipped.
                if (image != null) {

                    bitmap = convertToBitmap(image);

                    String filePath = saveDir + "/" + UuidHelper.generateId("attachment") + ".jpg";
                    fos = new FileOutputStream(filePath);

                    // The file is written as JPEG at quality 100.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                    // Starting from 0, frames 1 to 5 raise the counter to 5. Frame 6 finds 5, is
                    // broadcast and leaves the counter at 1. Frames 7 to 10 bring it back to 5,
                    // and frame 11 is broadcast. Every frame is saved, but only these are
                    // announced, and always with count 5, the one value ImageReceiver acts on.
                    if (imageCount == 5) {
                        ImageReceiver.getInstance().sendImageBroadcast(imageCount, filePath);
                        imageCount = 0;
                    }
                    ++imageCount;
                }
            } catch (Exception e) {
                // Any failure happens before the increment, so a failed frame is not counted, only
                // reported by a toast.
                AlredorUtils.showToast("Something went wrong");
                e.printStackTrace();
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }
                // Recycled only after the file is written and any broadcast sent; the receiver
                // reloads the image from its path.
                if (bitmap != null) {
                    bitmap.recycle();
                }
            }
        }

        public final Bitmap convertToBitmap(Image image) {
            final Image.Plane[] planes = image.getPlanes();
            final ByteBuffer buffer = planes[0].getBuffer();
            int pixelStride = planes[0].getPixelStride();
            int rowStride = planes[0].getRowStride();
            // Row stride may exceed width times pixel stride. The difference is padding at the end
            // of each row.
            int rowPadding = rowStride - pixelStride * screenWidth;

            // copyPixelsFromBuffer fills the bitmap row by row from the packed buffer, so the
            // bitmap must be as wide as a padded row for rows to line up. For example, width 1080,
            // pixel stride 4 and row stride 4352 give 32 bytes of padding, so the bitmap is 1088
            // pixels wide and is then cropped to 1080.
            Bitmap bitmap = Bitmap.createBitmap(screenWidth + rowPadding / pixelStride,
                    screenHeight, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buffer);
            if (rowPadding == 0) {
                return bitmap;
            }
            // The padding columns are cropped off, so the image is exactly the screen's width.
            Bitmap cropped = Bitmap.createBitmap(bitmap, 0, 0, screenWidth, screenHeight);
            bitmap.recycle();
            return cropped;
        }
    }

    public class OrientationListener extends OrientationEventListener {
        public OrientationListener(Context context) {
            super(context);
        }

        public void onOrientationChanged(int orientation) {
            // The sensor angle is ignored. Only a change in the display's rotation rebuilds
            // capture, so tilts within one rotation do nothing.
            int value = display.getRotation();
            if (value != rotation) {
                rotation = value;
                try {
                    if (virtualDisplay != null) {
                        // The old display and listener are detached before new ones are made, so
                        // no frame from the old reader is written after the switch.
                        virtualDisplay.release();
                    }
                    if (imageReader != null) {
                        imageReader.setOnImageAvailableListener(null, null);
                        // Closed on the handler's thread, after any frame it is still saving.
                        handler.post(imageReader::close);
                    }
                    // If rebuilding fails, capture stays torn down and only a toast reports it.
                    setupVirtualDisplay();
                } catch (Exception e) {
                    AlredorUtils.showToast("Something went wrong");
                    e.printStackTrace();
                }
            }
        }
    }

    public final void startOrientationListener() {
        orientationListener = new OrientationListener(getApplicationContext());
        // Without an orientation sensor the listener is never enabled, and rotation changes do not
        // rebuild capture.
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
    }

}
