/*
 * Records the screen to an MP4 file as a foreground service driven by intents built by its static
 * helpers. A START intent carrying a projection result code and data is stored. startRecording
 * then sizes the capture, posts the notification, prepares a MediaRecorder on a storage target,
 * obtains the MediaProjection, routes a virtual display into the recorder's surface, starts it and
 * broadcasts the output path. A STOP or unrecognised intent stops the service, and onDestroy then
 * releases the display, recorder, descriptor and projection, broadcasts the stop and clears the
 * pending flag on newer versions. The static running flag is set in onCreate and cleared at the
 * end of onDestroy.
 */
package ai.alredor.capture.sdk.screenshot;

import android.app.Notification;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.RequiresApi;

import app.support.ApplicationHolder;
import app.util.NotificationHelper;
import app.util.AlredorUtils;
import app.util.SecurePreferences;
import app.util.StringUtils;
import recording.RecordingSizeCalculator;
import recording.RecordingStorage;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Objects;

public class ScreenCaptureService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Static, so any code in the process can check whether a capture service instance is alive
     * without binding to it.
     */
    public static boolean running = false;
    public int width;
    public int height;
    public int orientation;
    public int densityDpi;
    /**
     * Created anew for every recording in initRecorder; loadStorage copies its resolver, values,
     * URI and path into the fields below.
     */
    public RecordingStorage storage;
    public int resultCode;
    public Intent resultData;
    public MediaRecorder mediaRecorder;
    public VirtualDisplay virtualDisplay;
    public MediaProjection mediaProjection;
    public String outputPath;
    public ContentResolver contentResolver;
    public Uri mediaUri;
    public ContentValues contentValues;
    public FileDescriptor fileDescriptor;
    /**
     * Assigned asynchronously by the thread started in onCreate.
     */
    public Handler handler;
    public Intent startIntent;


    public static boolean isRunning() {
        return running;
    }

    public static void setRunning(boolean running) {
        ScreenCaptureService.running = running;
    }

    /**
     * The code and data are handed unchanged to getMediaProjection once recording starts.
     */
    public static Intent createStartIntent(int resultCode, Intent resultData) {
        Intent intent = new Intent(ApplicationHolder.getInstance().getApplication(), ScreenCaptureService.class);
        intent.putExtra("ACTION", "START");
        intent.putExtra("RESULT_CODE", resultCode);
        intent.putExtra("DATA", resultData);
        return intent;
    }

    public static Intent createStopIntent() {
        Intent intent = new Intent(ApplicationHolder.getInstance().getApplication(), ScreenCaptureService.class);
        intent.putExtra("ACTION", "STOP");
        return intent;
    }

    /**
     * Needs all three extras and an ACTION of START; Objects.equals treats a missing ACTION string
     * as null, and null never equals START.
     */
    public static boolean isStartIntent(Intent intent) {
        return intent.hasExtra("RESULT_CODE") && intent.hasExtra("DATA") && intent.hasExtra("ACTION") && Objects.equals(intent.getStringExtra("ACTION"), "START");
    }

    public static boolean isStopIntent(Intent intent) {
        return intent.hasExtra("ACTION") && Objects.equals(intent.getStringExtra("ACTION"), "STOP");
    }

    public static void registerVideoListener(VideoReceiver.VideoListener videoListener) {
        VideoReceiver.getInstance().registerListener(videoListener);
    }

    /**
     * Unregisters the shared receiver instance from the application context.
     */
    public static void unregisterVideoReceiver() {
        ApplicationHolder.getInstance().getApplication().unregisterReceiver(VideoReceiver.getInstance());
    }

    /**
     * Must run before startRecording, because setupCodec reads the density from startIntent.
     * Missing extras default to 400 for the orientation and -1 for the result code.
     */
    public final void storeStartIntent(Intent intent) {
        startIntent = intent;
        orientation = startIntent.getIntExtra("orientation", 400);
        resultCode = startIntent.getIntExtra("RESULT_CODE", -1);
        resultData = startIntent.getParcelableExtra("DATA");
    }

    /**
     * Each stage catches its own exception and logs it. A failure to set up the recorder or the
     * projection stops the service; a failure in start shows the encoder toast.
     */
    public final void startRecording() {
        // Width and height must be set here first, because configureRecorder passes them to
        // setVideoSize.
        this.setupCodec();
        this.startForegroundNotification();
        try {
            this.initRecorder();
        } catch (Exception ex) {
            Log.e("ScreenCaptureService", StringUtils.isBlank(ex.getMessage()) ? "Exception message is empty" : ex.getMessage(), ex);
            stopSelf();
            return;
        }

        try {
            this.acquireProjection();
        } catch (Exception ex) {
            Log.e("ScreenCaptureService", StringUtils.isBlank(ex.getMessage()) ? "Exception message is empty" : ex.getMessage(), ex);
            stopSelf();
            return;
        }

        try {
            this.createVirtualDisplay();
        } catch (Exception ex) {
            Log.e("ScreenCaptureService", StringUtils.isBlank(ex.getMessage()) ? "Exception message is empty" : ex.getMessage(), ex);
        }

        try {
            // This runs even when createVirtualDisplay threw, since that stage only logs. On
            // success, the broadcast carries the path with true, and the path is saved to
            // SecurePreferences.
            this.mediaRecorder.start();
            VideoReceiver.getInstance().sendVideoBroadcast(this.getOutputPath(), true);
            SecurePreferences preferences = new SecurePreferences(getApplicationContext());
            preferences.setFilePath(outputPath);
        } catch (Exception ex) {
            AlredorUtils.showToast("Unsupported video encoder detected");
            Log.e("ScreenCaptureService", StringUtils.isBlank(ex.getMessage()) ? "Exception message is empty" : ex.getMessage(), ex);
        }
    }


    public final void setupCodec() {
        RecordingSizeCalculator recordingSize = new RecordingSizeCalculator();
        recordingSize.setContext(this);
        this.height = recordingSize.getHeight();
        this.width = recordingSize.getWidth();
        // A missing density extra falls back to 1.
        this.densityDpi = startIntent.getIntExtra("density", 1);
    }

    public final void startForegroundNotification() {
        Notification notification;
        // From O on, the helper builds the notification; older versions use an empty Notification.
        // Both branches use the same notification id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = NotificationHelper.createRecordingNotification(this);
            this.startForeground(1337, notification);
        } else {
            notification = new Notification();
            startForeground(1337, notification);
        }
    }

    public final void acquireProjection() {
        // requireNonNull turns a missing service into a NullPointerException, which startRecording
        // catches before stopping the service.
        MediaProjectionManager projectionManager = (MediaProjectionManager) Objects.requireNonNull(getSystemService(Context.MEDIA_PROJECTION_SERVICE));
        mediaProjection = projectionManager.getMediaProjection(resultCode, resultData);
        // From Android 14 on, the callback must be registered before the virtual display.
        mediaProjection.registerCallback(new MediaProjection.Callback() {
            @Override
            public void onStop() {
                // When the projection ends, stopping the service routes through onDestroy for the
                // full cleanup.
                stopSelf();
            }
        }, handler);
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public final void pauseRecording() {
        mediaRecorder.pause();
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    public final void resumeRecording() {
        mediaRecorder.resume();
    }

    public final void initRecorder() {
        storage = new RecordingStorage();
        loadStorage();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // From S on, MediaRecorder takes a Context; the no-argument constructor is used only
            // below S.
            mediaRecorder = new MediaRecorder(ApplicationHolder.getInstance().getApplication());
        } else {
            mediaRecorder = new MediaRecorder();
        }
        configureRecorder();
    }

    public final void loadStorage() {
        contentResolver = storage.getContentResolver();
        contentValues = storage.getContentValues();
        mediaUri = storage.getUri();
        outputPath = storage.getFilePath();
    }

    public final void configureRecorder() {
        // MediaRecorder requires this order: the video source before the output format, the format
        // before the encoder, the output file and size, and prepare last.
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        // 400 marks that no orientation was passed in the start intent
        if (orientation != 400) {
            mediaRecorder.setOrientationHint(orientation);
        }
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        // Writes to the storage's file descriptor when it has one, otherwise to the plain file
        // path.
        if (storage.getFileDescriptor() != null) {
            fileDescriptor = storage.getFileDescriptor();
            mediaRecorder.setOutputFile(fileDescriptor);
        } else {
            mediaRecorder.setOutputFile(outputPath);
        }
        CamcorderProfile camcorderProfile;
        // Falls back from 720p to 480p to low quality when a profile is unavailable. Only the bit
        // rate is taken from the profile; the frame size comes from the size calculator.
        try {
            camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_720P);
        } catch (RuntimeException ex) {
            try {
                camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_480P);
            } catch (RuntimeException ex2) {
                camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_LOW);
            }
        }
        int bitRate = camcorderProfile.videoBitRate;

        mediaRecorder.setVideoSize(width, height);
        mediaRecorder.setVideoEncodingBitRate(bitRate);
        mediaRecorder.setVideoFrameRate(30);
        try {
            mediaRecorder.prepare();
        } catch (IOException e) {
            // Wrapping the IOException unchecked lets startRecording's catch log it and stop the
            // service.
            throw new IllegalStateException(e);
        }
    }

    public final void createVirtualDisplay() {
        // Draws the projected screen into the recorder's input surface, so the recorder must
        // already be prepared with a SURFACE source.
        virtualDisplay = mediaProjection.createVirtualDisplay("ScreenCaptureService", width, height, densityDpi, DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, mediaRecorder.getSurface(), null, handler);
    }

    public final void notifyStopped() {
        // A null startIntent means no recording was started, so no stop broadcast is sent.
        if (startIntent != null) {
            VideoReceiver.getInstance().sendVideoBroadcast(this.getOutputPath(), false);
        }
    }

    public final void releaseResources() {
        // Passing true also removes the recording notification.
        stopForeground(true);
        if (virtualDisplay != null) {
            virtualDisplay.release();
            virtualDisplay = null;
        }

        if (mediaRecorder != null) {
            // Clearing the error listener first keeps teardown from firing error callbacks;
            // release must follow reset.
            mediaRecorder.setOnErrorListener(null);
            mediaRecorder.reset();
            mediaRecorder.release();
        }

        if (storage != null && storage.parcelFileDescriptor != null) {
            // Closed once the recorder is done with the MediaStore entry's descriptor.
            try {
                // The descriptor is closed only after the recorder has been released.
                storage.parcelFileDescriptor.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (handler != null) {
            // The projection is stopped on the handler's main looper and then cleared, so this
            // block stops it at most once.
            handler.post(() -> {
                if (mediaProjection != null) {
                    mediaProjection.stop();
                    mediaProjection = null;
                }
            });
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public final void markMediaNotPending() {
        if (getContentValues() != null) {
            // The values are cleared first, so the update writes only IS_PENDING = 0, which makes
            // the MediaStore entry visible to other apps.
            getContentValues().clear();
            getContentValues().put(MediaStore.Video.Media.IS_PENDING, 0);
            getMediaContentResolver().update(getMediaUri(), contentValues, null, null);
        }
    }

    public final ContentValues getContentValues() {
        return contentValues;
    }

    public final ContentResolver getMediaContentResolver() {
        return contentResolver;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        ScreenCaptureService.setRunning(true);
        RecordingStorage.getStorageDirectory(getApplicationContext(), "/Acme/record");
        // The handler is bound to the main looper, so projection work runs on the main thread, and
        // the thread ends once it has made the handler.
        Thread handlerThread = new Thread() {
            @Override
            public void run() {
                ScreenCaptureService.this.handler = new Handler(Looper.getMainLooper());
            }
        };
        handlerThread.start();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Pause and resume are checked against the Intent's own action, not the ACTION extra, and
        // only for intents that also pass isStartIntent; any other start intent begins a new
        // recording.
        if (ScreenCaptureService.isStartIntent(intent)) {
            String action = intent.getAction();
            if (action != null && action.equals("pause")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    this.pauseRecording();
                }
            } else if (action != null && action.equals("resume")) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    this.resumeRecording();
                }
            } else {
                this.storeStartIntent(intent);
                this.startRecording();
            }
        } else if (ScreenCaptureService.isStopIntent(intent)) {
            this.stopSelf();
        } else {
            stopSelf();
        }
        // Not sticky, so the system does not restart the service with a null intent after killing
        // it.
        return START_NOT_STICKY;
    }

    public String getOutputPath() {
        return outputPath;
    }

    public final Uri getMediaUri() {
        return mediaUri;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.releaseResources();
        this.notifyStopped();
        // Runs only on versions above Q, that is from R on.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            this.markMediaNotPending();
        }
        // Cleared last, so isRunning stays true until cleanup has finished.
        ScreenCaptureService.setRunning(false);
    }

}
