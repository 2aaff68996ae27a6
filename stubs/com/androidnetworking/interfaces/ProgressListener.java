// Stand-in for Fast Android Networking's ProgressListener (a working replacement on OkHttp).
package com.androidnetworking.interfaces;

public interface ProgressListener {

    void onProgress(long progress, long total, long speed, boolean done);
}
