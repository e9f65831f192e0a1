package com.yy.mobile.framework.revenuesdk.baseapi;

/**
 * The caller's callback for one asynchronous call.
 */
public interface IResult<T> {
    void onSuccess(T result, PayCallBackBean payCallBackBean);

    void onFail(int code, String failReason, PayCallBackBean payCallBackBean);
}
