// Stand-in for the Baidu face SDK (a native liveness engine that no registry serves): the answer of
// the licence check.
package com.baidu.idl.face.platform.listener;

public interface IInitCallback {
    void initSuccess();

    void initFailure(int errCode, String errMsg);
}
