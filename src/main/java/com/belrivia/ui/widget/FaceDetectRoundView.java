package com.belrivia.ui.widget;

import android.graphics.Rect;

/** The round face frame over the camera preview. */
public class FaceDetectRoundView {

    /**
     * The rect, in the portrait preview frame (previewHeight wide, previewWidth high), of the round
     * face frame: a circle across two thirds of the width, centred a little above the middle, as
     * it shows on a screen displayWidth wide that the preview fills across.
     */
    public static Rect getPreviewDetectRect(int displayWidth, int previewHeight, int previewWidth) {
        // Worked example with a preview 640 wide and 480 high: radius 160, centre (240, 256), rect
        // (80, 96, 400, 416). Integer division rounds down.
        int radius = previewHeight / 3;
        int centerX = previewHeight / 2;
        int centerY = previewWidth * 2 / 5;
        return new Rect(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
    }
}
