package com.dorvevex.f20ad.utilities;

import android.content.ContentResolver;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.dorvevex.f20ad.App;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import timber.log.Timber;

public class FileUtil {

    /**
     * Deletes a file or a folder with all it holds; a missing file is left alone.
     */
    public static void delete(File file) throws IOException {
        if (!file.exists()) {
            return;
        }
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        if (!file.delete()) {
            throw new IOException("Cannot delete " + file);
        }
    }

    /**
     * Deletes what a folder holds and keeps the folder.
     */
    public static void clearDir(File dir) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            try {
                delete(child);
            } catch (IOException e) {
                Timber.e(e);
            }
        }
    }

    /**
     * Deletes the copies cacheFile made.
     */
    public static void clearCache() {
        clearDir(getCacheDir());
    }

    /**
     * Copies the content behind uri into the cache folder and returns the copy's path, or null
     * when it cannot be read.
     */
    public static String cacheFile(Uri uri) {
        ContentResolver resolver = App.getInstance().getContentResolver();
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
        File dir = getCacheDir();
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + (extension == null ? "" : "." + extension));
        try (InputStream in = resolver.openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            copy(in, out);
            return file.getAbsolutePath();
        } catch (Exception e) {
            Timber.e(e);
            return null;
        }
    }

    public static void fileCopy(String src, String dst) throws IOException {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
            copy(in, out);
        }
    }

    static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
    }

    private static File getCacheDir() {
        return new File(App.getInstance().getCacheDir(), "media");
    }
}
