/*
 * Decides where a screen recording's mp4 goes and prepares it for writing. The constructor builds
 * a name from a new attachment id; above API level Q it inserts a MediaStore video entry under
 * Movies/Inkwell and opens a read-write descriptor for it, and otherwise it builds a path under
 * the app's external files directory. The resulting path, name, URI, resolver and descriptor stay
 * in public fields and are also exposed through getters. Static helpers create storage
 * directories, take base names and write text content to uniquely named files.
 */
package recording;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import app.support.ApplicationHolder;
import app.util.StringUtils;
import app.util.UuidHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Objects;
import java.util.UUID;

public class RecordingStorage {

    /**
     * Set by setStorageLocation; fileName also gains its .mp4 suffix there.
     */
    public String filePath;
    public String fileName;
    /**
     * Stays null on the file-path branch, or when the MediaStore insert or the open fails.
     */
    public FileDescriptor fileDescriptor = null;
    public ParcelFileDescriptor parcelFileDescriptor;

    public Uri mediaUri;
    public ContentResolver contentResolver;
    public ContentValues contentValues;
    public final Context context;

    public RecordingStorage() {
        context = ApplicationHolder.getInstance().getApplication().getApplicationContext();
        fileName = getFileNamePrefix("attachment");
        // Strictly greater than Q, so a Q device itself takes the file-path branch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            createVideoEntry();
        } else {
            // If getStorageDirectory returns null, string concatenation in setStorageLocation
            // makes the path start with the text "null".
            setStorageLocation(getStorageDirectory(context, "/Inkwell/record"));
        }
    }

    @NonNull
    public static String getFileNamePrefix(String fileType) {
        switch (fileType) {
            case "diagnostic":
                return UuidHelper.getLastDiagnosticId() + "_inkwell_diagnostics";
            case "log":
                return UuidHelper.generateId("log") + "_inkwell_logs";
            case "attachment":
                return UuidHelper.generateId("attachment") + "_inkwell_attachments";
            default:
                return UUID.randomUUID().toString();
        }
    }

    /**
     * storageLocation is appended directly to the absolute path, so it needs a leading separator,
     * as in "/Inkwell/record". A failed mkdirs is only logged and the path is still returned; null
     * is returned when getExternalFilesDir is null.
     */
    public static String getStorageDirectory(@NonNull Context context, String storageLocation) {
        String storePath = null;
        File file = context.getExternalFilesDir(null);
        if (file != null) {
            storePath = file.getAbsolutePath() + storageLocation;
            File fileStorageDirectory = new File(storePath);
            if (!fileStorageDirectory.exists()) {
                boolean isDirectoryCreatedSuccessfully = fileStorageDirectory.mkdirs();
                if (!isDirectoryCreatedSuccessfully) {
                    Log.e("FileLocationManager", "failed to create file storage directory.");
                }
            }
        } else {
            Log.e("FileLocationManager", "failed to create file storage directory, getExternalFilesDir is null.");
        }
        return storePath;
    }

    @NonNull
    public static String getBaseName(@NonNull String filePath) {
        // lastIndexOf gives -1 when there is no separator, so +1 turns it into 0 and the whole
        // string comes back; "a/b/c.mp4" gives "c.mp4".
        return filePath.substring(filePath.lastIndexOf(File.separator) + 1);
    }

    /**
     * The extension is appended as given, so it must include its dot. FileWriter replaces any
     * existing file, and on an IOException the trace is printed and the path is still returned, so
     * it may not point at a written file.
     */
    public static String writeJsonFile(String fileType, String storageDirectory, String content, String extension) {
        String file = storageDirectory + File.separator + getFileNamePrefix(fileType) + extension;
        File jsonFile = new File(file);
        try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(jsonFile.getAbsoluteFile()))) {
            bufferedWriter.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    /**
     * Same steps as writeJsonFile, with the prefix chosen by fileType.
     */
    public static String writeLogFile(String fileType, String storageDirectory, String content, String extension) {
        String file = storageDirectory + File.separator + getFileNamePrefix(fileType) + extension;
        File logFile = new File(file);
        try (BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(logFile.getAbsoluteFile()))) {
            bufferedWriter.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public void createVideoEntry() {
        contentResolver = context.getContentResolver();
        // initContentValues runs before setStorageLocation, so the MediaStore title and display
        // name use the name without the .mp4 suffix.
        initContentValues();
        // insert can return null, in which case no descriptor is opened and fileDescriptor stays
        // null.
        mediaUri = contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, contentValues);
        setStorageLocation(String.valueOf(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES)));
        if (mediaUri != null) {
            try {
                ContentResolver resolver = context.getContentResolver();
                // The "rw" mode lets the recorder write into the new MediaStore entry through this
                // descriptor, which is kept open until the recording service closes it.
                parcelFileDescriptor = Objects.requireNonNull(resolver.openFileDescriptor(mediaUri, "rw"));
                fileDescriptor = parcelFileDescriptor.getFileDescriptor();
            } catch (Exception e) {
                // Failures are only logged, with a fixed text when the exception message is blank,
                // and construction carries on.
                Log.e("FileLocationManager", StringUtils.isBlank(e.getMessage()) ? "Exception message is empty" : e.getMessage(), e);
            }
        }
    }

    public ContentValues getContentValues() {
        return contentValues;
    }

    public ContentResolver getContentResolver() {
        return contentResolver;
    }

    public Uri getUri() {
        return mediaUri;
    }

    public FileDescriptor getFileDescriptor() {
        return fileDescriptor;
    }

    public String getFilePath() {
        return filePath;
    }

    /**
     * The constructor calls this once; each call appends .mp4 to fileName again.
     */
    public final void setStorageLocation(String storageLocation) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            fileName = fileName + ".mp4";
            filePath = storageLocation + File.separator + "/Inkwell" + File.separator + fileName;
        } else {
            // On this branch the suffix goes into the path first, and the base name taken from it
            // equals the old name plus ".mp4".
            filePath = storageLocation + File.separator + fileName + ".mp4";
            fileName = getBaseName(filePath);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    public final void initContentValues() {
        this.contentValues = new ContentValues();
        this.contentValues.put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/Inkwell");
        this.contentValues.put(MediaStore.Video.Media.TITLE, fileName);
        this.contentValues.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
        this.contentValues.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
    }
}
