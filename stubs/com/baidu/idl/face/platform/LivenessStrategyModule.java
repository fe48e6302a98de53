// Stand-in for the Baidu face SDK (a native liveness engine that no registry serves). It cannot see
// faces: each frame prompts the next action of FaceConfig's liveness list, the frame after the last
// action ends the detection with that frame as the image, and a detection that outlasts
// FaceConfig's timeDetectModule ends with "Timeout". reset() starts over.
package com.baidu.idl.face.platform;

import android.os.SystemClock;
import android.util.Base64;

import java.util.HashMap;
import java.util.List;

class LivenessStrategyModule implements ILivenessStrategy {

    private final FaceSDKManager manager;
    private final ILivenessStrategyCallback callback;
    private int step;
    private long start = -1;
    private boolean done;

    LivenessStrategyModule(FaceSDKManager manager, ILivenessStrategyCallback callback) {
        this.manager = manager;
        this.callback = callback;
    }

    @Override
    public void livenessStrategy(byte[] frame) {
        if (done) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        if (start < 0) {
            start = now;
        }
        FaceConfig config = manager.getFaceConfig();
        List<LivenessTypeEnum> actions = config.getLivenessTypeList();
        if (now - start > config.getTimeDetectModule()) {
            done = true;
            callback.onLivenessCompletion("Timeout", "timeout", null);
        } else if (step < actions.size()) {
            LivenessTypeEnum action = actions.get(step++);
            callback.onLivenessCompletion("Liveness_" + action.name(), action.name(), null);
        } else {
            done = true;
            HashMap<String, String> images = new HashMap<>();
            images.put("bestImage0", Base64.encodeToString(frame, Base64.NO_WRAP));
            callback.onLivenessCompletion("OK", "OK", images);
        }
    }

    @Override
    public void setLivenessStrategySoundEnable(boolean enable) {
        // the stand-in has no voice prompts to play
    }

    @Override
    public void reset() {
        step = 0;
        start = -1;
        done = false;
    }
}
