/*
 * Releases a camera; callers then drop their reference to it.
 */
package com.belrivia.ui.utils;

import android.hardware.Camera;

public class CameraUtils {

    public static void releaseCamera(Camera camera) {
        camera.release();
    }
}
