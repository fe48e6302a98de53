// Stand-in for the Baidu face SDK (a native liveness engine that no registry serves): what the
// liveness detector reports. base64ImageMap is given only with the final status "OK".
package com.baidu.idl.face.platform;

import java.util.HashMap;

public interface ILivenessStrategyCallback {
    void onLivenessCompletion(String status, String message, HashMap<String, String> base64ImageMap);
}
