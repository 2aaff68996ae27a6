package com.androidnetworking.utils;

import okhttp3.Response;

import com.androidnetworking.common.ResponseType;
import com.androidnetworking.common.ANRequest;

public final class ResponseCloser {

    public static void closeBody(Response response, ANRequest request) {
        // Responses whose type is OK_HTTP_RESPONSE are left open here; only other types get
        // their body source closed.
        if (request.getResponseAs() == ResponseType.OK_HTTP_RESPONSE) {
            return; // don't close okhttp response
        }
        if (response == null || response.body() == null || response.body().source() == null) {
            return;
        }
        // A failure while closing is ignored.
        try {
            response.body().source().close();
        } catch (Exception e) {

        }
    }

}
