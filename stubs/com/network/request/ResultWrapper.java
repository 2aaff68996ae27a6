// Stand-in for the networking library's response wrapper (Fast Android Networking replacement).
package com.network.request;

import com.network.error.ErrorInfo;

public class ResultWrapper<T> {

    private final T result;
    private final ErrorInfo error;

    private ResultWrapper(T result, ErrorInfo error) {
        this.result = result;
        this.error = error;
    }

    public static <T> ResultWrapper<T> success(T result) {
        return new ResultWrapper<>(result, null);
    }

    public static <T> ResultWrapper<T> failure(ErrorInfo error) {
        return new ResultWrapper<>(null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }

    public T getResult() {
        return result;
    }

    public ErrorInfo getError() {
        return error;
    }
}
