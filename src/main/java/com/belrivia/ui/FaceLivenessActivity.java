/*
 * Feeds each preview frame to the SDK's liveness strategy and passes its completion to
 * onCompletion. The strategy is built on the first frame from the action list in the SDK's face
 * config and the base class's preview degree, sizes and sound setting.
 */
package com.belrivia.ui;

import com.baidu.idl.face.platform.FaceSDKManager;
import com.baidu.idl.face.platform.FaceStatusNewEnum;
import com.baidu.idl.face.platform.ILivenessStrategy;
import com.baidu.idl.face.platform.ILivenessStrategyCallback;
import com.baidu.idl.face.platform.ILivenessViewCallback;
import com.baidu.idl.face.platform.LivenessTypeEnum;
import com.baidu.idl.face.platform.model.ImageInfo;
import com.belrivia.ui.widget.FaceDetectRoundView;

import java.util.HashMap;

/**
 * Full-screen liveness check: the preview frames go to the SDK's liveness strategy, with the
 * configured actions, until completion.
 */
public class FaceLivenessActivity extends FaceCameraActivity implements ILivenessStrategyCallback, ILivenessViewCallback {
    protected ILivenessStrategy mILivenessStrategy;

    @Override
    protected void onFrame(byte[] imageData) {
        if (mILivenessStrategy == null) {
            FaceSDKManager manager = FaceSDKManager.getInstance();
            // This activity is also passed as the view callback, whose two methods do nothing
            // here.
            mILivenessStrategy = manager.getLivenessStrategyModule(this);
            mILivenessStrategy.setPreviewDegree(mPreviewDegree);
            mILivenessStrategy.setLivenessStrategySoundEnable(mIsEnableSound);
            // The actions are read from the SDK's face config at the moment the strategy is built.
            mILivenessStrategy.setLivenessStrategyConfig(manager.getFaceConfig().getLivenessTypeList(), mPreviewRect,
                    FaceDetectRoundView.getPreviewDetectRect(mDisplayWidth, mPreviewHight, mPreviewWidth), this);
        }
        mILivenessStrategy.livenessStrategy(imageData);
    }

    @Override
    protected void stopPreview() {
        super.stopPreview();
        // Reset on each stop, so a resume builds a fresh strategy.
        if (mILivenessStrategy != null) {
            mILivenessStrategy.reset();
            mILivenessStrategy = null;
        }
    }

    @Override
    public void onLivenessCompletion(FaceStatusNewEnum status, String message, HashMap<String, ImageInfo> base64ImageCropMap,
                                     HashMap<String, ImageInfo> base64ImageSrcMap, int currentLivenessCount) {
        // Only the images go on; currentLivenessCount is not passed to the base class.
        onCompletion(status, message, base64ImageCropMap, base64ImageSrcMap);
    }

    @Override
    public void viewReset() {
    }

    @Override
    public void setCurrentLiveType(LivenessTypeEnum livenessTypeEnum) {
    }
}
