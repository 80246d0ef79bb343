package com.zero.xbzx.common.okhttp.result;

import io.reactivex.Observable;

/** Turns a server envelope into an Rx stream: success passes on, anything else becomes an error. */
public final class ResultUtils {
    private ResultUtils() {
    }

    /**
     * Emits the response itself when its code is success; otherwise fails with a
     * {@link ResultException} holding the server's code and message. A missing body is a
     * {@link ResultCode#DataError}.
     */
    public static <T> Observable<ResultResponse<T>> processorResult(ResultResponse<T> response) {
        if (response == null) {
            return Observable.error(new ResultException(ResultCode.DataError, "数据异常"));
        }
        if (response.isSuccess()) {
            return Observable.just(response);
        }
        return Observable.error(new ResultException(response.getCode(), response.getMessage()));
    }
}
