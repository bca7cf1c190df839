/*
 * Global holder of the Application. getInstance returns null until init runs, and each init call
 * replaces the holder. CrashReporter calls init before anything reads it.
 */
package app.support;

import android.app.Application;

public class ApplicationHolder {

    public static ApplicationHolder instance;
    public final Application application;

    public ApplicationHolder(Application application) {
        this.application = application;
    }

    public static ApplicationHolder getInstance() {
        return instance;
    }

    public static void init(Application application) {
        instance = new ApplicationHolder(application);
    }

    public Application getApplication() {
        return application;
    }

}
