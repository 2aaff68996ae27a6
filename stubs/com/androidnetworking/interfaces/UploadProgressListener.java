// Stand-in for Fast Android Networking's UploadProgressListener (a working replacement on OkHttp).
package com.androidnetworking.interfaces;

public interface UploadProgressListener {

    void onProgress(long bytesUploaded, long totalBytes);
}
