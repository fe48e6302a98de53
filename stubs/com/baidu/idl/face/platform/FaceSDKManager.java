// Stand-in for the Baidu face SDK (a native liveness engine that no registry serves). Its licence
// check stays in force: this stand-in always refuses it.
package com.baidu.idl.face.platform;

import android.content.Context;

import com.baidu.idl.face.platform.listener.IInitCallback;

public class FaceSDKManager {

    private static final FaceSDKManager INSTANCE = new FaceSDKManager();

    private FaceConfig faceConfig = new FaceConfig();

    public static FaceSDKManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, String licenseId, String licenseFileName, IInitCallback callback) {
        callback.initFailure(-1, "license check refused: " + licenseId);
    }

    public FaceConfig getFaceConfig() {
        return faceConfig;
    }

    public void setFaceConfig(FaceConfig faceConfig) {
        this.faceConfig = faceConfig;
    }

    public ILivenessStrategy getLivenessStrategyModule(ILivenessStrategyCallback callback) {
        return new LivenessStrategyModule(this, callback);
    }

    public void release() {
        faceConfig = new FaceConfig();
    }
}
