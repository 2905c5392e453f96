/*
 * Stand-in of the native face SDK (not its code), which no registry serves: members that the
 * modules call only.
 */
package com.baidu.idl.face.platform.utils;

import android.graphics.Point;
import android.hardware.Camera;

public class CameraPreviewUtils {

    /**
     * The supported preview size nearest the target (either way round, since preview sizes are
     * landscape), or the largest one when the target is -1.
     */
    public static Point getBestPreview(Camera.Parameters parameters, Point target) {
        Camera.Size best = null;
        long bestScore = Long.MAX_VALUE;
        for (Camera.Size size : parameters.getSupportedPreviewSizes()) {
            long score = target.x < 0 || target.y < 0 ? -(long) size.width * size.height
                    : Math.abs(Math.max(size.width, size.height) - Math.max(target.x, target.y))
                    + Math.abs(Math.min(size.width, size.height) - Math.min(target.x, target.y));
            if (score < bestScore) {
                best = size;
                bestScore = score;
            }
        }
        return new Point(best.width, best.height);
    }
}
