// Stand-in for Fast Android Networking's DownloadProgressListener (a working replacement on OkHttp).
package com.androidnetworking.interfaces;

public interface DownloadProgressListener {

    void onProgress(long bytesDownloaded, long totalBytes);
}
