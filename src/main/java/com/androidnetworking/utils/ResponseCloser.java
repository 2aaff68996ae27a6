package com.androidnetworking.utils;

import okhttp3.Response;

import com.network.request.ResponseSource;
import com.network.request.RequestInfo;

public final class ResponseCloser {

    public static void closeBody(Response response, RequestInfo imageRequest) {
        // Responses whose source is OK_HTTP_RESPONSE are left open here; only other sources get
        // their body source closed.
        if (imageRequest.getResponseSource() == ResponseSource.OK_HTTP_RESPONSE) {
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
