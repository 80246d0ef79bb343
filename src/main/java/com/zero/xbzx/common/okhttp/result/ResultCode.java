package com.zero.xbzx.common.okhttp.result;

/**
 * The outcome of a server call: the envelope's {@code code} as the server sends it (200 = success,
 * the others are business or session errors), plus the client-side failures that never reach the
 * server (no connection, unreadable data).
 */
public enum ResultCode {
    Success(200),
    Failure(400),
    Unauthorized(401),
    Forbidden(403),
    NotFound(404),
    ServerError(500),
    ConnectError(-1),
    DataError(-2),
    Unknown(-100);

    private final int code;

    ResultCode(int code) {
        this.code = code;
    }

    public int code() {
        return code;
    }

    /** The entry for a numeric code; a code the app does not know is a plain {@link #Failure}. */
    public static ResultCode fromCode(int code) {
        for (ResultCode value : values()) {
            if (value.code == code) {
                return value;
            }
        }
        return Failure;
    }
}
