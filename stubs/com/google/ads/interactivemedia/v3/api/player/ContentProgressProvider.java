// Stand-in for the Google IMA SDK (v3): the content's progress, asked by the SDK.
package com.google.ads.interactivemedia.v3.api.player;

public interface ContentProgressProvider {
    VideoProgressUpdate getContentProgress();
}
