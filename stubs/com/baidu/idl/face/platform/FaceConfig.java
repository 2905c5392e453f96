/*
 * Stand-in of the native face SDK (not its code), which no registry serves: members that the
 * modules call only.
 */
package com.baidu.idl.face.platform;

import java.util.List;

/** The settings of detection and liveness; it keeps what is set. */
public class FaceConfig {
    private int minFaceSize, headPitchValue, headYawValue, headRollValue, cacheImageNum, cropHeight;
    private float notFaceValue, blurnessValue, brightnessValue, brightnessMaxValue, occlusionValue, eyeClosedValue,
            maskValue, scale, enlargeRatio;
    private boolean openOnline, openMask, sound = true, livenessRandom;
    private List<LivenessTypeEnum> livenessTypeList = FaceEnvironment.livenessTypeDefaultList;

    public void setMinFaceSize(int minFaceSize) { this.minFaceSize = minFaceSize; }
    public void setNotFaceValue(float notFaceValue) { this.notFaceValue = notFaceValue; }
    public void setBlurnessValue(float blurnessValue) { this.blurnessValue = blurnessValue; }
    public void setBrightnessValue(float brightnessValue) { this.brightnessValue = brightnessValue; }
    public void setBrightnessMaxValue(float brightnessMaxValue) { this.brightnessMaxValue = brightnessMaxValue; }
    public void setOcclusionValue(float occlusionValue) { this.occlusionValue = occlusionValue; }
    public void setHeadPitchValue(int headPitchValue) { this.headPitchValue = headPitchValue; }
    public void setHeadYawValue(int headYawValue) { this.headYawValue = headYawValue; }
    public void setHeadRollValue(int headRollValue) { this.headRollValue = headRollValue; }
    public void setEyeClosedValue(float eyeClosedValue) { this.eyeClosedValue = eyeClosedValue; }
    public void setCacheImageNum(int cacheImageNum) { this.cacheImageNum = cacheImageNum; }
    public void setOpenOnline(boolean openOnline) { this.openOnline = openOnline; }
    public void setOpenMask(boolean openMask) { this.openMask = openMask; }
    public void setMaskValue(float maskValue) { this.maskValue = maskValue; }
    public void setScale(float scale) { this.scale = scale; }
    public void setCropHeight(int cropHeight) { this.cropHeight = cropHeight; }
    public void setEnlargeRatio(float enlargeRatio) { this.enlargeRatio = enlargeRatio; }
    public void setSound(boolean sound) { this.sound = sound; }
    public void setLivenessTypeList(List<LivenessTypeEnum> livenessTypeList) { this.livenessTypeList = livenessTypeList; }
    public void setLivenessRandom(boolean livenessRandom) { this.livenessRandom = livenessRandom; }

    public boolean isSound() { return sound; }
    public List<LivenessTypeEnum> getLivenessTypeList() { return livenessTypeList; }
}
