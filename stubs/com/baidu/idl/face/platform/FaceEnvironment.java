/*
 * Stand-in of the native face SDK (not its code), which no registry serves: members that the
 * modules call only.
 */
package com.baidu.idl.face.platform;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class FaceEnvironment {
    /** How long, in ms, detection goes on without a result before it reports DetectRemindCodeTimeout. */
    public static int TIME_DETECT_MODULE = 15 * 1000;
    /** The same for a liveness check. */
    public static int TIME_LIVENESS_MODULE = 15 * 1000;
    /** How often, in ms, a tip is repeated. */
    public static int TIME_TIPS_REPEAT = 5 * 1000;

    public static final List<LivenessTypeEnum> livenessTypeDefaultList =
            Arrays.asList(LivenessTypeEnum.Eye, LivenessTypeEnum.Mouth, LivenessTypeEnum.HeadLeftOrRight);

    private static final Map<FaceStatusNewEnum, String> TIPS = new EnumMap<>(FaceStatusNewEnum.class);

    /** Registers the tip that the strategies report with a status. */
    public static void setTips(FaceStatusNewEnum status, String tip) {
        TIPS.put(status, tip);
    }

    public static String getTips(FaceStatusNewEnum status) {
        return TIPS.get(status);
    }
}
