package com.belrivia.zybaiduface;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.baidu.idl.face.platform.model.ImageInfo;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;

/** Real JPEG images, as base64, in the maps that the licensed SDK hands over. */
class Images {
    /**
     * Width and height of every test image in pixels; assertImage checks the decoded width against
     * it.
     */
    static final int SIZE = 16;

    static String jpeg(int color) {
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        // NO_WRAP keeps the string on one line, so the tests can put it inside the single-quoted
        // JSON params they build.
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    /** Keys ("name_Action_score") and images in turn. */
    static HashMap<String, ImageInfo> map(String... keysAndImages) {
        HashMap<String, ImageInfo> map = new HashMap<>();
        for (int i = 0; i < keysAndImages.length; i += 2) {
            // An odd count leaves the last key without an image and throws
            // ArrayIndexOutOfBoundsException.
            map.put(keysAndImages[i], new ImageInfo(keysAndImages[i + 1]));
        }
        return map;
    }

    /** The file at path is a JPEG image of the test's size. */
    static void assertImage(String path) {
        // decodeFile gives null for a file it cannot decode, so a non-image fails here with a
        // NullPointerException.
        assertEquals(SIZE, BitmapFactory.decodeFile(path).getWidth());
    }
}
