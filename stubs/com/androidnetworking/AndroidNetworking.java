// Stand-in for Fast Android Networking's AndroidNetworking (a working replacement on OkHttp 3.12).
package com.androidnetworking;

import android.content.Context;

import com.androidnetworking.common.ANRequest;
import com.androidnetworking.utils.ImageUtils;

import okhttp3.OkHttpClient;

public class AndroidNetworking {

    private static OkHttpClient okHttpClient;

    public static void initialize(Context context) {
        initialize(context, new OkHttpClient.Builder()
                .cache(ImageUtils.createDiskCache(context, 10 * 1024 * 1024, "cache_an")).build());
    }

    /**
     * Every request sent after this call goes through the given client.
     */
    public static synchronized void initialize(Context context, OkHttpClient client) {
        // This stub only keeps the client and ignores the context; the library's initialize also
        // sets up its request queue and image loader.
        okHttpClient = client;
    }

    public static synchronized OkHttpClient getClient() {
        if (okHttpClient == null) {
            okHttpClient = new OkHttpClient();
        }
        return okHttpClient;
    }

    public static ANRequest.GetRequestBuilder get(String url) {
        return new ANRequest.GetRequestBuilder(url);
    }

    public static ANRequest.PostRequestBuilder post(String url) {
        return new ANRequest.PostRequestBuilder(url, "POST");
    }

    public static ANRequest.PutRequestBuilder put(String url) {
        return new ANRequest.PutRequestBuilder(url);
    }

    public static ANRequest.MultiPartBuilder upload(String url) {
        return new ANRequest.MultiPartBuilder(url);
    }

    public static ANRequest.DownloadBuilder download(String url, String dirPath, String fileName) {
        return new ANRequest.DownloadBuilder(url, dirPath, fileName);
    }

    public static void cancel(Object tag) {
        ANRequest.cancelByTag(tag);
    }

    public static void cancelAll() {
        ANRequest.cancelAllRequests();
    }
}
