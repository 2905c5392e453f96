/*
 * Stand-in of the native face SDK (not its code), which no registry serves: members that the
 * modules call only.
 */
package com.baidu.idl.face.platform;

import android.graphics.Rect;

/** Finds a face in the preview frames and reports through its callback. */
public interface IDetectStrategy {
    void setPreviewDegree(int degree);

    void setDetectStrategySoundEnable(boolean enable);

    void setDetectStrategyConfig(Rect previewRect, Rect detectRect, IDetectStrategyCallback callback);

    void detectStrategy(byte[] imageData);

    void reset();
}
