// Stand-in for Fast Android Networking's DownloadListener (a working replacement on OkHttp).
package com.androidnetworking.interfaces;

import com.androidnetworking.error.ANError;

public interface DownloadListener {

    void onDownloadComplete();

    void onError(ANError error);
}
