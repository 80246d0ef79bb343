package com.zero.xbzx.stub.server;

/**
 * Stand-in for the backend's refusal of a request: the server answers it as the envelope
 * {"code": code, "message": message, "result": null} (codes as in the app's ResultCode: 400 rule broken,
 * 401 not logged in, 403 not allowed, 404 unknown item).
 */
public class ApiError extends Exception {
    public final int code;

    public ApiError(int code, String message) {
        super(message);
        this.code = code;
    }

    public static ApiError badRequest(String message) {
        return new ApiError(400, message);
    }

    public static ApiError unauthorized() {
        return new ApiError(401, "请先登录");
    }

    public static ApiError notFound(String message) {
        return new ApiError(404, message);
    }
}
