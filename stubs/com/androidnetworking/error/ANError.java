// Stand-in for Fast Android Networking's ANError (a working replacement on OkHttp).
package com.androidnetworking.error;

import com.network.error.ErrorInfo;

import okhttp3.Response;

public class ANError extends ErrorInfo {

    public ANError(Response response) {
        super(response);
    }

    public ANError(Throwable throwable) {
        super(throwable);
    }
}
