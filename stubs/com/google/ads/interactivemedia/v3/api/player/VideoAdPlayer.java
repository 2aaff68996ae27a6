// Stand-in for the Google IMA SDK (v3): the app's ad player, driven by the SDK.
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {
    VideoProgressUpdate getAdProgress();

    void loadAd(String url);

    void playAd();

    void pauseAd();

    void resumeAd();

    void stopAd();

    void addCallback(VideoAdPlayerCallback callback);

    void removeCallback(VideoAdPlayerCallback callback);

    interface VideoAdPlayerCallback {
        void onPlay();

        void onPause();

        void onEnded();

        void onError();
    }
}
