// Stand-in for the Baidu face SDK (a native liveness engine that no registry serves): the liveness
// actions a detection can ask for.
package com.baidu.idl.face.platform;

public enum LivenessTypeEnum {
    Eye, Mouth, HeadUp, HeadDown, HeadLeft, HeadRight
}
