/*
 * Disk cache for a single image, stored in the activity's cache directory as a serialized object
 * that pairs PNG bytes with a key string. save compresses a Bitmap and writes it under the given
 * file name. load reads it back and returns it only when its stored key equals the requested key.
 * A null result from load covers a missing file, a key mismatch and an unreadable file alike.
 */
package smo.smoandroid.smartorder.model;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class CachedBitmap implements Serializable {

    public static CachedBitmap load(Activity activity, String cacheFileName, String cacheKey) {

        File cacheFile = new File(activity.getCacheDir(), cacheFileName);
        if (cacheFile.exists()) {
            // The streams are closed however the read ends.
            try (FileInputStream fileinputstream = new FileInputStream(cacheFile);
                 ObjectInputStream objectinputstream = new ObjectInputStream(fileinputstream)) {

                CachedBitmap cachedBitmap = (CachedBitmap) objectinputstream.readObject();
                // A key mismatch is treated as a miss, and the file is removed so a later save
                // starts fresh.
                if (!cacheKey.equals(cachedBitmap.key)) {

                    cacheFile.delete();
                    return null;
                } else {

                    return cachedBitmap;
                }
            } catch (Exception e) {

                // Any read failure, such as a corrupt file or an incompatible class, deletes the
                // file and returns null.
                cacheFile.delete();
                return null;
            }
        } else {

            return null;
        }
    }

    public static void save(Bitmap bitmap, Activity activity, String cacheFileName, String cacheKey) {

        // Without a non-empty key nothing is written.
        if (cacheKey != null && !cacheKey.equals("")) {

            try {
                File cacheFile = new File(activity.getCacheDir(), cacheFileName);
                // createNewFile just returns false when the file exists, and the FileOutputStream
                // below truncates it, so an existing entry is overwritten.
                cacheFile.createNewFile();
                ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 9 is ignored.
                bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 9, bytearrayoutputstream);
                CachedBitmap cached = new CachedBitmap();
                cached.key = cacheKey;
                cached.bytes = bytearrayoutputstream.toByteArray();
                // The stream is closed however the write ends.
                try (ObjectOutputStream objectoutputstream = new ObjectOutputStream(new FileOutputStream(cacheFile))) {
                    objectoutputstream.writeObject(cached);
                }
            } catch (Exception e) {

                // Failures are only logged, and the caller is not told that nothing was cached.
                Log.e(TAG, e.getMessage(), e);
            }
        }
    }

    public final byte[] getImageBytes() {

        return bytes;
    }

    private static final String TAG = CachedBitmap.class.getSimpleName();
    private byte[] bytes;
    private String key;
}
