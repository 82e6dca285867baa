/*
 * Hands a bitmap to the media store in one call, and registers an MP4 file as a video in one of
 * two ways. Before Android 10 the store is pointed at the file's own path. From Android 10 on, a
 * new entry is created under Movies and the file's bytes are copied into it.
 */
package com.dorvevex.f20ad.utilities;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import com.dorvevex.f20ad.App;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;

import timber.log.Timber;

/**
 * Puts captured photos and videos into the system's media store, where the gallery shows them.
 */
public class PhotoAlbumUtil {

    public static void saveBitmap(Bitmap bitmap, String name) {
        MediaStore.Images.Media.insertImage(App.getInstance().getContentResolver(), bitmap, name, null);
    }

    public static void insertVideo(String path, Context context) {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        // The display name is the text after the last slash; a path with no slash keeps its whole
        // text, since lastIndexOf then gives -1.
        values.put(MediaStore.Video.Media.DISPLAY_NAME, path.substring(path.lastIndexOf('/') + 1));
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // Older systems index the file where it is.
            values.put(MediaStore.Video.Media.DATA, path);
            resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            return;
        }
        values.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES);
        Uri uri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        // Read or write errors are only logged and not passed on, so the caller gets no sign of
        // them and the inserted entry stays in the store.
        try (InputStream in = new FileInputStream(path); OutputStream out = resolver.openOutputStream(uri)) {
            FileUtil.copy(in, out);
        } catch (Exception e) {
            Timber.e(e);
        }
    }
}
