package com.belrivia.ui;

import com.baidu.idl.face.platform.FaceEnvironment;
import com.baidu.idl.face.platform.FaceStatusNewEnum;

public class FaceSDKResSettings {

    /** Registers with the SDK the tip that it shows and reports with each status. */
    public static void initializeResId() {
        // The SDK both shows these strings as tips and reports them as completion messages. Tests
        // compare against them.
        FaceEnvironment.setTips(FaceStatusNewEnum.OK, "采集成功");
        FaceEnvironment.setTips(FaceStatusNewEnum.DetectRemindCodeNoFaceDetected, "请将脸移入取景框");
        FaceEnvironment.setTips(FaceStatusNewEnum.DetectRemindCodeTimeout, "采集超时");
        FaceEnvironment.setTips(FaceStatusNewEnum.FaceLivenessActionComplete, "动作完成");
    }
}
