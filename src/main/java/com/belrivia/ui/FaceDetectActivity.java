/*
 * Feeds each preview frame to the SDK's detect strategy, which is built on the first frame from
 * the base class's preview degree, sizes and sound setting, and hands the strategy's completion to
 * onCompletion.
 */
package com.belrivia.ui;

import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.IDetectStrategy;
import com.baidu.idl.face.platform.IDetectStrategyCallback;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.belrivia.ui.widget.FaceDetectRoundView;

import java.util.HashMap;

/** Full-screen face detection: the preview frames go to the SDK's detect strategy until completion. */
public class FaceDetectActivity extends FaceCameraActivity implements IDetectStrategyCallback {
    protected IDetectStrategy mIDetectStrategy;

    @Override
    protected void onFrame(byte[] imageData) {
        // Built lazily because the preview size and degree are known only after startPreview has
        // run.
        if (mIDetectStrategy == null) {
            mIDetectStrategy = FaceSDKManager.getInstance().getDetectStrategyModule();
            mIDetectStrategy.setPreviewDegree(mPreviewDegree);
            mIDetectStrategy.setDetectStrategySoundEnable(mIsEnableSound);
            // The detect rect comes from the display width and the preview size, given in portrait
            // order with the height first.
            mIDetectStrategy.setDetectStrategyConfig(mPreviewRect,
                    FaceDetectRoundView.getPreviewDetectRect(mDisplayWidth, mPreviewHight, mPreviewWidth), this);
        }
        mIDetectStrategy.detectStrategy(imageData);
    }

    @Override
    protected void stopPreview() {
        super.stopPreview();
        // Reset and dropped on each stop, so a resume builds a new strategy with the new preview
        // settings.
        if (mIDetectStrategy != null) {
            mIDetectStrategy.reset();
            mIDetectStrategy = null;
        }
    }

    @Override
    public void onDetectCompletion(FaceStatusNewEnum status, String message, HashMap<String, ImageInfo> base64ImageCropMap,
                                   HashMap<String, ImageInfo> base64ImageSrcMap) {
        onCompletion(status, message, base64ImageCropMap, base64ImageSrcMap);
    }
}
