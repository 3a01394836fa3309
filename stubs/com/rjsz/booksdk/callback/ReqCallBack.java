// Stand-in for the textbook reader SDK's request callback (the SDK is served by no registry).
package com.rjsz.booksdk.callback;

public interface ReqCallBack {
    void onReqSuccess(Object result);

    void onReqFailed(int errorCode, String errorMsg);
}
