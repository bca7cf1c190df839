// Stand-in for the device: the MediaStore provider that a recording is stored through. Robolectric
// has none, so this provider creates each inserted entry's file in the public directory that its
// relative path names, under its display name, and hands out descriptors to it.
package device;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps each inserted entry only as a file that openFile opens. Unlike the real MediaStore
 * provider, query and getType give null, delete removes nothing and returns 0, and update applies
 * none of its values, only returning 1 for a known id.
 */
public class MediaStoreStandIn extends ContentProvider {

    private final Map<Long, File> files = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String name = values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        String mimeType = values.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        if (!name.contains(".") && mimeType != null) {
            name = name + "." + mimeType.substring(mimeType.indexOf('/') + 1);
        }
        String relativePath = values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH);
        int slash = relativePath.indexOf('/');
        File directory = new File(Environment.getExternalStoragePublicDirectory(relativePath.substring(0, slash)),
                relativePath.substring(slash + 1));
        File file = new File(directory, name);
        try {
            directory.mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            return null;
        }
        long id = files.size() + 1;
        files.put(id, file);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = files.get(ContentUris.parseId(uri));
        if (file == null) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return files.containsKey(ContentUris.parseId(uri)) ? 1 : 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
