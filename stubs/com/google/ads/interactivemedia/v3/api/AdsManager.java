// Stand-in for the Google IMA SDK (v3): plays loaded ads (never made by the stand-in, which loads none).
package com.google.ads.interactivemedia.v3.api;

public interface AdsManager {
    void addAdErrorListener(AdErrorEvent.AdErrorListener listener);

    void addAdEventListener(AdEvent.AdEventListener listener);

    void init();

    void start();

    void destroy();
}
