package com.zero.xbzx.common.mvp.databind;

import com.zero.xbzx.common.okhttp.result.ResultCode;

/**
 * Receives a failed request: the message to show and its {@link ResultCode} (the server's code, or
 * {@link ResultCode#ConnectError} when the server could not be reached).
 */
public interface ErrorCallback {
    void onError(String message, ResultCode code);
}
