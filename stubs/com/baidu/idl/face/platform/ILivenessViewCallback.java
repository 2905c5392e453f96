/*
 * Stand-in of the native face SDK (not its code), which no registry serves: members that the
 * modules call only.
 */
package com.baidu.idl.face.platform;

public interface ILivenessViewCallback {
    void viewReset();

    void setCurrentLiveType(LivenessTypeEnum livenessTypeEnum);
}
