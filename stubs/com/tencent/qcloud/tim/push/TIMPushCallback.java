// Stand-in for the push SDK's result callback.
package com.tencent.qcloud.tim.push;

public interface TIMPushCallback {
    void onSuccess(Object data);

    void onError(int errCode, String errMsg, Object data);
}
