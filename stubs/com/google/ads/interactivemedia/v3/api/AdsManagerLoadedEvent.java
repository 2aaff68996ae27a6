// Stand-in for the Google IMA SDK (v3): the event that hands over a loaded AdsManager.
package com.google.ads.interactivemedia.v3.api;

public interface AdsManagerLoadedEvent {
    AdsManager getAdsManager();
}
