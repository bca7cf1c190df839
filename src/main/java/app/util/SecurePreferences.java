/*
 * Wraps one private SharedPreferences file, opened by name, with a setter and usually a getter for
 * each stored string: widget id, upload URLs, attachment ids, file names and paths, and a JSON
 * form of a crash. Every setter writes with commit, so the value is on disk before it returns, but
 * the calling thread blocks. Getters return an empty string for a key that was never set, so an
 * empty value cannot be told from a missing one. Instances made from the same context share one
 * file, though each holds its own editor.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * for storing intermediate data in persistence storage
 */

public class SecurePreferences {

    public final SharedPreferences.Editor editor;
    public final SharedPreferences prefs;

    public SecurePreferences(Context context) {
        prefs = context.getSharedPreferences("alredorSDK", Context.MODE_PRIVATE);
        // One editor is made here and reused by every setter; each commit writes the changes made
        // since the previous commit on this editor.
        editor = prefs.edit();
    }

    public void setWidgetId(final String widgetId) {
        editor.putString("widgetId", widgetId);
        editor.commit();
    }

    public String getWidgetId() {
        return prefs.getString("widgetId", "");
    }

    /**
     * filename, logFilename and diagnosticFilename are written here but have no getter in this
     * class.
     */
    public void setFilename(String filename) {
        editor.putString("filename", filename);
        editor.commit();
    }

    public void setUploadUrl(final String uploadURL) {
        editor.putString("uploadURL", uploadURL);
        editor.commit();
    }

    public String getUploadUrl() {
        return prefs.getString("uploadURL", "");
    }

    public void setAttachmentId(final String attachmentId) {
        editor.putString("attachmentId", attachmentId);
        editor.commit();
    }

    public String getAttachmentId() {
        return prefs.getString("attachmentId", "");
    }

    public void setLogFilename(String filename) {
        editor.putString("logFilename", filename);
        editor.commit();
    }

    public void setDiagnosticFilename(String filename) {
        editor.putString("diagnosticFilename", filename);
        editor.commit();
    }

    public void setLogUploadUrl(final String uploadURL) {
        editor.putString("logUploadURL", uploadURL);
        editor.commit();
    }

    public void setDiagnosticUploadUrl(final String uploadURL) {
        editor.putString("diagnosticUploadURL", uploadURL);
        editor.commit();
    }

    public String getLogUploadUrl() {
        return prefs.getString("logUploadURL", "");
    }

    public String getDiagnosticUploadUrl() {
        return prefs.getString("diagnosticUploadURL", "");
    }

    public void setLogAttachmentId(final String attachmentId) {
        editor.putString("logAttachmentId", attachmentId);
        editor.commit();
    }

    public String getLogAttachmentId() {
        return prefs.getString("logAttachmentId", "");
    }

    public void setDiagnosticAttachmentId(final String attachmentId) {
        editor.putString("diagnosticAttachmentId", attachmentId);
        editor.commit();
    }

    public String getDiagnosticAttachmentId() {
        return prefs.getString("diagnosticAttachmentId", "");
    }

    public void setFilePath(final String filePath) {
        editor.putString("filePath", filePath);
        editor.commit();
    }

    public String getFilePath() {
        return prefs.getString("filePath", "");
    }

    public void saveCrashException(Throwable crashException) {
        Gson gson = new Gson();

        // Stored as the JSON text Gson makes from the Throwable; getCrashException returns that
        // text as is, not an object.
        String crashString = gson.toJson(crashException);

        editor.putString("crashException", crashString);
        editor.commit();
    }

    public String getCrashException() {
        return prefs.getString("crashException", "");
    }

    public void clearCrashException() {
        // After removal getCrashException returns "" again; LogReportHandler calls this once its
        // upload auth request succeeds.
        editor.remove("crashException");
        editor.commit();
    }

}
