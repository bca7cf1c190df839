/*
 * Static helpers used across the code. They decode a bitmap from a file path or build a video
 * thumbnail, hand a video or a fixed web page to whatever app handles ACTION_VIEW, set a window
 * flag, report whether the device has a usable network, and show short toasts. Both launchers fall
 * back to showToast when no app accepts the intent. showToast takes its context from the
 * application kept in ApplicationHolder, so that holder must be set before any of those failure
 * paths run.
 */
package app.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import app.support.ApplicationHolder;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * common utilities
 */

public class AlredorUtils {

    public static Bitmap createVideoThumbnail(String attachmentFile) {
        // FULL_SCREEN_KIND asks for the larger thumbnail size; the platform call returns null when
        // no frame can be read from the file.
        return ThumbnailUtils.createVideoThumbnail(attachmentFile, MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
    }

    public static Bitmap loadBitmap(String attachmentFile) {
        // Stays null when the file cannot be opened or read, or when BitmapFactory cannot decode
        // the bytes, so callers must check the result before drawing it.
        Bitmap bitmap = null;
        try (FileInputStream fileInputStream = new FileInputStream(attachmentFile)) {
            bitmap = BitmapFactory.decodeStream(fileInputStream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    /**
     * Methode for open video file natively in mobile
     *
     * @param context Application context
     * @param file    Video clip
     */
    public static void openVideoFile(Context context, String file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(file);
        // The type is always video/mp4, whatever the real format of the file, so only players that
        // accept that type are offered.
        intent.setDataAndType(uri, "video/mp4");
        try {
            // NEW_TASK is needed because the context may be the application context; starting an
            // activity from a non-activity context without it throws.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AlredorUtils.showToast("Not able to find media player.");
        }
    }

    /**
     * Methode for open browser
     *
     * @param context Application context
     */
    public static void openBrowser(Context context) {
        String url = "https://www.product-home.example/";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            AlredorUtils.showToast("Not able to find browser.");
        }
    }

    /**
     * Methode for letting the window layout extend beyond the screen limits
     *
     * @param activity current activity
     */
    public static void setLayoutNoLimits(Activity activity) {
        final Window window = activity.getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    /**
     * Methode for Re-verification internet connection
     *
     * @param context Alredor SDK app context
     * @return true if a network is available
     */
    public static boolean isNetworkAvailable(Context context) {

        boolean isNetworkAvailable = false;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm != null) {
            // From API 29 the transports of the active network are checked: cellular, Wi-Fi or
            // Ethernet counts as available, and a network with none of these three gives false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                Log.i("TAGD ", "29>");
                NetworkCapabilities nw = cm.getNetworkCapabilities(cm.getActiveNetwork());
                if (nw != null) {
                    isNetworkAvailable = nw.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                            || nw.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                            || nw.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET);
                }
            } else {
                Log.i("TAGD ", "<29");
                try {
                    // Older releases use NetworkInfo, where only a connected active network
                    // counts.
                    NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                    if (activeNetwork != null && activeNetwork.isConnected()) {
                        isNetworkAvailable = true;
                    }
                } catch (Exception e) {
                    Log.e(AlredorUtils.class.getSimpleName(), StringUtils.isBlank(e.getMessage()) ? "Exception message is empty" : e.getMessage(), e);
                }
            }
        }

        Log.i("TAGD", "Network is available :" + isNetworkAvailable);
        return isNetworkAvailable;
    }

    public static void showToast(String message) {
        // Uses the application context, so no activity is needed, but the call must run on a
        // thread with a Looper, such as the main thread.
        Toast.makeText(ApplicationHolder.getInstance().getApplication().getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }
}
