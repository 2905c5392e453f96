/*
 * Stand-in of the native face SDK (not its code), which no registry serves: members that the
 * modules call only. It holds no licence: initialize always refuses, and its strategies never
 * find a face.
 */
package com.baidu.idl.face.platform;

import android.content.Context;
import android.graphics.Rect;
import android.os.SystemClock;

import com.baidu.idl.face.platform.listener.IInitCallback;

import java.util.HashMap;
import java.util.List;

public class FaceSDKManager {

    /** The code with which initialize refuses: there is no licence here. */
    public static final int LICENSE_REFUSED = -1;

    private static final FaceSDKManager INSTANCE = new FaceSDKManager();

    private FaceConfig mFaceConfig = new FaceConfig();

    public static FaceSDKManager getInstance() {
        return INSTANCE;
    }

    public FaceConfig getFaceConfig() {
        return mFaceConfig;
    }

    public void setFaceConfig(FaceConfig config) {
        mFaceConfig = config;
    }

    /** The licence check. This stand-in has no licence to check against, so it always refuses. */
    public void initialize(Context context, String licenseId, String licenseFileName, IInitCallback callback) {
        callback.initFailure(LICENSE_REFUSED, "license " + licenseFileName + " is not valid for " + licenseId);
    }

    public IDetectStrategy getDetectStrategyModule() {
        return new UnlicensedStrategy();
    }

    public ILivenessStrategy getLivenessStrategyModule(ILivenessViewCallback viewCallback) {
        return new UnlicensedStrategy();
    }

    /**
     * Unlicensed, a strategy never finds a face: each frame reports DetectRemindCodeNoFaceDetected
     * with its tip, and once the timeout has passed since the first frame, DetectRemindCodeTimeout,
     * once. reset() starts over.
     */
    private static class UnlicensedStrategy implements IDetectStrategy, ILivenessStrategy {
        private IDetectStrategyCallback mDetectCallback;
        private ILivenessStrategyCallback mLivenessCallback;
        private long mFirstFrame = -1;
        private boolean mTimedOut;

        @Override
        public void setPreviewDegree(int degree) {
        }

        @Override
        public void setDetectStrategySoundEnable(boolean enable) {
        }

        @Override
        public void setLivenessStrategySoundEnable(boolean enable) {
        }

        @Override
        public void setDetectStrategyConfig(Rect previewRect, Rect detectRect, IDetectStrategyCallback callback) {
            mDetectCallback = callback;
        }

        @Override
        public void setLivenessStrategyConfig(List<LivenessTypeEnum> livenessList, Rect previewRect, Rect detectRect,
                                              ILivenessStrategyCallback callback) {
            mLivenessCallback = callback;
        }

        @Override
        public void detectStrategy(byte[] imageData) {
            // The frame bytes are ignored, and the status depends only on time since the first
            // frame. The real strategy analyses each frame.
            FaceStatusNewEnum status = frameStatus(FaceEnvironment.TIME_DETECT_MODULE);
            mDetectCallback.onDetectCompletion(status, FaceEnvironment.getTips(status), new HashMap<>(), new HashMap<>());
        }

        @Override
        public void livenessStrategy(byte[] imageData) {
            FaceStatusNewEnum status = frameStatus(FaceEnvironment.TIME_LIVENESS_MODULE);
            mLivenessCallback.onLivenessCompletion(status, FaceEnvironment.getTips(status), new HashMap<>(), new HashMap<>(), 0);
        }

        @Override
        public void reset() {
            mFirstFrame = -1;
            mTimedOut = false;
        }

        private FaceStatusNewEnum frameStatus(long timeout) {
            long now = SystemClock.uptimeMillis();
            if (mFirstFrame < 0) {
                mFirstFrame = now;
            }
            if (!mTimedOut && now - mFirstFrame >= timeout) {
                mTimedOut = true;
                return FaceStatusNewEnum.DetectRemindCodeTimeout;
            }
            return FaceStatusNewEnum.DetectRemindCodeNoFaceDetected;
        }
    }
}
