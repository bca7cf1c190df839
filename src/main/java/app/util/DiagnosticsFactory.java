/*
 * Builds a new Diagnostics object on each call from the application held by ApplicationHolder. It
 * fills in the app label, user agent, OS, a GMT timestamp, screen size, pixel ratio and a fresh
 * content id. Unlike DeviceInformation it writes to no shared holder, except that UuidHelper also
 * records the id it hands out.
 */
package app.util;

import ai.alredor.capture.sdk.model.Diagnostics;

import android.app.Application;
import android.os.Build;
import android.util.DisplayMetrics;

import app.support.ApplicationHolder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * for diagnostics information
 */

public class DiagnosticsFactory {

    /**
     * Methode to build diagnostics data
     *
     * @return diagnostics object
     */
    public static Diagnostics buildDiagnostics() {
        Diagnostics diagnostics = new Diagnostics();
        Application alredorApp = ApplicationHolder.getInstance().getApplication();

        String title = alredorApp.getApplicationContext().getApplicationInfo().loadLabel(alredorApp.getPackageManager()).toString();
        // The app label serves as the page title.
        diagnostics.setTitleOfThePage(title);

        String userAgent = System.getProperty("http.agent");
        diagnostics.setUserAgent(userAgent);
        diagnostics.setBrowserName("NA");
        diagnostics.setOperatingSystemName("Android");
        diagnostics.setOperatingSystemVersion(String.valueOf(Build.VERSION.RELEASE));

        // English names and the GMT zone whatever the device's settings, for example
        // "Mon, 05 Feb 2024 14:03:22 GMT".
        SimpleDateFormat sdf = new SimpleDateFormat("E, dd MMM yyyy HH:mm:ss z", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
        String currentDateandTime = sdf.format(new Date());
        diagnostics.setUtcTime(currentDateandTime);
        int screenWidth = alredorApp.getResources().getDisplayMetrics().widthPixels;
        int screenHeight = alredorApp.getResources().getDisplayMetrics().heightPixels;
        diagnostics.setScreenWidth(screenWidth);
        diagnostics.setScreenHeight(screenHeight);

        DisplayMetrics metrics = ApplicationHolder.getInstance().getApplication().getResources().getDisplayMetrics();
        // The cast drops the fraction, so a density of 2.75 gives 2 and 1.5 gives 1.
        int density = (int) metrics.density;
        diagnostics.setDevicePixelRatio(density);

        // Passing "diagnostic" makes UuidHelper also keep this id as the last diagnostic id.
        String diagnosticContentId = UuidHelper.generateId("diagnostic");
        diagnostics.setContentId(diagnosticContentId);

        return diagnostics;
    }
}
