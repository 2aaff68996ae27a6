// Stand-in for the networking library's progress listener type (Fast Android Networking replacement).
package com.network.listener;

public interface ProgressListener {

    void onProgress(long progress, long total, long speed, boolean done);
}
