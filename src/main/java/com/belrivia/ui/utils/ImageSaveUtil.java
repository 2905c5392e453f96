package com.belrivia.ui.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSaveUtil {

    /** Saves the bitmap as a JPEG named name in the app's own picture folder; returns its path. */
    public static String saveCameraBitmap(Context context, Bitmap bitmap, String name) {
        // This is the app's own external pictures directory. The file name is used as given.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return saveCameraBitmap2(context, bitmap, new File(dir, name).getAbsolutePath());
    }

    /** Saves the bitmap as a JPEG at path; returns path, or null when it could not be written. */
    public static String saveCameraBitmap2(Context context, Bitmap bitmap, String path) {
        // The stream is closed by try-with-resources before the path is returned.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            return path;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
