// Stand-in for the Google IMA SDK (v3): an ad event, its types and its listener.
package com.google.ads.interactivemedia.v3.api;

public interface AdEvent {
    AdEventType getType();

    enum AdEventType {
        LOADED, CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED, ALL_ADS_COMPLETED
    }

    interface AdEventListener {
        void onAdEvent(AdEvent event);
    }
}
