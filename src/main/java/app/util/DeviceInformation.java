/*
 * Fills the shared IssueModelHolder singleton with facts about the host app and the device: the
 * app label, screen size in pixels, user agent, OS version, package details and Build fields.
 * Nothing is returned, and later readers of the holder see whatever the last call wrote. Only the
 * package block sits in the try. If the package lookup fails, the screen and OS fields are already
 * set, while the package and Build fields keep their earlier values.
 */
package app.util;

import ai.alredor.capture.sdk.model.IssueModelHolder;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import app.support.ApplicationHolder;

/**
 * Device information
 */

public class DeviceInformation {

    /**
     * Methode for collecting user device information
     */

    public void collectDeviceInfo() {

        // The application comes from ApplicationHolder, so that holder must be set before this
        // runs.
        Application alredorApp = ApplicationHolder.getInstance().getApplication();

        // App Name
        String title = alredorApp.getApplicationContext().getApplicationInfo().loadLabel(alredorApp.getPackageManager()).toString();
        IssueModelHolder.getInstance().setTitleOfThePage(title);

        // Screen Height and Width
        int screenWidth = alredorApp.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = alredorApp.getResources().getDisplayMetrics().heightPixels;

        IssueModelHolder.getInstance().setScreenWidth(String.valueOf(screenWidth));
        // Pixel sizes of the current display metrics, stored as text; for example, 1080 becomes
        // "1080". They swap when the screen rotates.
        IssueModelHolder.getInstance().setScreenHeight(String.valueOf(screenHeight));

        // The VM's http.agent property, which is null if it was never set.
        String userAgent = System.getProperty("http.agent");

        IssueModelHolder.getInstance().setBrowserName("NA");
        IssueModelHolder.getInstance().setOperatingSystemName("Android");
        IssueModelHolder.getInstance().setOperatingSystemVersion(String.valueOf(Build.VERSION.RELEASE));

        IssueModelHolder.getInstance().setUserAgent(userAgent);

        try {
            // Flags 0 asks for no extra package data; only packageName and versionName are read
            // from the result.
            PackageInfo pInfo = alredorApp.getPackageManager().getPackageInfo(alredorApp.getPackageName(), 0);
            IssueModelHolder.getInstance().setAppPackage(pInfo.packageName);
            IssueModelHolder.getInstance().setAppVersion(pInfo.versionName);
            IssueModelHolder.getInstance().setAppName(alredorApp.getApplicationInfo().loadLabel(alredorApp.getPackageManager()).toString());
            IssueModelHolder.getInstance().setManufacturer(Build.MANUFACTURER);
            IssueModelHolder.getInstance().setModel(Build.MODEL);
            IssueModelHolder.getInstance().setDevice(Build.DEVICE);
            IssueModelHolder.getInstance().setBrand(Build.BRAND);
            IssueModelHolder.getInstance().setProduct(Build.PRODUCT);
            IssueModelHolder.getInstance().setType(Build.TYPE);


        } catch (PackageManager.NameNotFoundException e) {
            AlredorUtils.showToast("Something went wrong");
            // Falls back to fixed text when the exception message is null or blank, so the log
            // line is never empty.
            Log.e(DeviceInformation.class.getSimpleName(), StringUtils.isBlank(e.getMessage()) ? "Exception message is empty" : e.getMessage(), e);
        }
    }

}
