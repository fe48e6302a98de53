// Stand-in for the Baidu face SDK (a native liveness engine that no registry serves): the liveness
// detector that preview frames are handed to.
package com.baidu.idl.face.platform;

public interface ILivenessStrategy {
    void livenessStrategy(byte[] frame);

    void setLivenessStrategySoundEnable(boolean enable);

    void reset();
}
