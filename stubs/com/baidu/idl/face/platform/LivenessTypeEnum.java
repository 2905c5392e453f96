/*
 * Stand-in of the native face SDK (not its code), which no registry serves: members that the
 * modules call only.
 */
package com.baidu.idl.face.platform;

/** The actions that a liveness check asks of the face. */
public enum LivenessTypeEnum {
    Eye,
    Mouth,
    HeadUp,
    HeadDown,
    HeadLeft,
    HeadRight,
    HeadLeftOrRight
}
