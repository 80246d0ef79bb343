package com.zero.xbzx.common.okhttp.result;

/**
 * A server answer whose envelope code is not success, carried through the Rx error channel so
 * that ErrorHandler can hand its message and code to the caller's ErrorCallback.
 */
public class ResultException extends RuntimeException {
    private final ResultCode code;

    public ResultException(ResultCode code, String message) {
        super(message == null ? "" : message);
        this.code = code;
    }

    public ResultCode getCode() {
        return code;
    }
}
