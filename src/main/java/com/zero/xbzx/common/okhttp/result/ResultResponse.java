package com.zero.xbzx.common.okhttp.result;

import java.io.Serializable;

/**
 * The envelope every server endpoint answers with:
 * {@code {"code": 200, "message": "", "result": ..., "timestamp": <server time in ms>}}.
 */
public class ResultResponse<T> implements Serializable {
    private int code;
    private String message;
    private T result;
    private Long timestamp;

    public ResultResponse() {
    }

    public ResultResponse(int code, String message, T result, Long timestamp) {
        this.code = code;
        this.message = message;
        this.result = result;
        this.timestamp = timestamp;
    }

    public ResultCode getCode() {
        return ResultCode.fromCode(code);
    }

    /** The server's message; never null (empty when the server sent none). */
    public String getMessage() {
        return message == null ? "" : message;
    }

    public T getResult() {
        return result;
    }

    /** The server's clock in milliseconds when it answered, or null. */
    public Long getTimestamp() {
        return timestamp;
    }

    public boolean isSuccess() {
        return code == ResultCode.Success.code();
    }
}
